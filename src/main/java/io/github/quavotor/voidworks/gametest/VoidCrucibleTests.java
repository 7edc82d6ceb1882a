package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.mutation.CrucibleReport;
import io.github.quavotor.voidworks.mutation.CrucibleTime;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlock;
import io.github.quavotor.voidworks.mutation.VoidCrucibleBlockEntity;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The Void Crucible, run in a real world: these drive placed Crucibles, wait their time, and read what is held.
 */
final class VoidCrucibleTests {

    private VoidCrucibleTests() {}

    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("void_crucible_works_at_once_with_no_motes_and_never_fails", TICKS,
            VoidCrucibleTests::worksAtOnce);
        tests.test("void_crucible_upgrades_after_the_rungs_cost_times_the_configured_ticks", TICKS,
            VoidCrucibleTests::upgradesInTime);
        // This test waits about twice a lone Crucible's time, so it gets twice the others'
        // timeout.
        tests.test("two_working_void_crucibles_near_each_other_each_take_twice_as_long", 800,
            VoidCrucibleTests::sharesItsRate);
        tests.test("a_stalled_or_empty_void_crucible_beside_one_does_not_slow_it", TICKS,
            VoidCrucibleTests::idleNeighboursDoNotShare);
        tests.test("void_crucible_starts_again_when_emptied_or_given_another_item", TICKS,
            VoidCrucibleTests::startsAgain);
        tests.test("void_crucible_with_a_full_output_waits_done", TICKS,
            VoidCrucibleTests::fullOutputHoldsItDone);
        tests.test("void_crucible_looks_lit_only_while_it_upgrades", TICKS,
            VoidCrucibleTests::litWhileWorking);
        tests.test("void_crucible_keeps_its_progress_across_a_save", TICKS,
            VoidCrucibleTests::keepsProgress);
        tests.test("void_crucible_shows_its_watchers_the_result_it_works_on", TICKS,
            VoidCrucibleTests::showsTheResult);
        // Tests with a timeout of 1 check everything at once and succeed in the same tick.
        tests.test("void_crucible_item_face_takes_only_upgradable_items_and_gives_only_the_output", 1,
            VoidCrucibleTests::itemFace);
        tests.test("void_crucible_takes_items_from_a_hand_and_gives_the_result_to_an_empty_one", 1,
            VoidCrucibleTests::byHand);
        // Breaking waits one tick for the drops, so a short timeout is enough.
        tests.test("void_crucible_broken_drops_itself_and_what_it_holds", 20,
            VoidCrucibleTests::breakingDrops);
        tests.test("void_crucible_has_a_recipe", 1,
            VoidCrucibleTests::hasARecipe);
    }

    /**
     * The three neighbours sit three blocks east, west and north, each at the same distance.
     */
    private static final BlockPos CRUCIBLE = new BlockPos(4, 1, 4);
    private static final BlockPos NEAR = CRUCIBLE.east(3);
    private static final BlockPos ALSO_NEAR = CRUCIBLE.west(3);
    private static final BlockPos STILL_NEAR = CRUCIBLE.north(3);
    /** Twenty seconds, in ticks. */
    private static final int TICKS = 400;
    /**
     * This is the tolerance in ticks either side of a timing check. The checks step just short of
     * or just past an expected finish by this much.
     */
    private static final int SLACK = 5;

    /** Four snowballs become two snow blocks within the test's time. */
    private static void worksAtOnce(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        insert(crucible, Items.SNOWBALL, 4);
        // succeedWhen retries every tick until the condition holds or the timeout ends. Four
        // snowballs make two snow blocks, two snowballs each.
        helper.succeedWhen(() -> assertHolds(helper, crucible, Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK, 2)));
    }

    /** The Crucible's time is the rung's cost times the configured ticks — halfway there, halfway done. */
    private static void upgradesInTime(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        insert(crucible, Items.SNOWBALL, 3);
        int ticks = soloTicks(helper);
        // With ticks = 100: the report is read at 50, the not-yet-finished check runs at 95 and
        // the finished check at 105. For odd ticks the halves round down, which SLACK absorbs. Two
        // of the three snowballs make the snow block and one is left over.
        helper.startSequence()
            .thenIdle(ticks / 2)
            .thenExecute(() -> {
                CrucibleReport report = report(helper, crucible);
                helper.assertTrue(report.next().isPresent()
                        && report.next().get().result().is(Items.SNOW_BLOCK)
                        && report.next().get().count() == 2,
                    "the Crucible reports " + report.next() + ", not two snowballs to a snow block");
                helper.assertTrue(report.progress() > 0.3 && report.progress() < 0.7,
                    "halfway, the Crucible is " + report.progress() + " done");
                // ticksLeft counts down from ticks, so halfway it should be about ticks / 2, give
                // or take SLACK.
                helper.assertTrue(Math.abs(report.ticksLeft() - ticks / 2) <= SLACK,
                    "halfway, the Crucible has " + report.ticksLeft() + " ticks left of " + ticks);
                // A lone working Crucible counts only itself and has no stall.
                helper.assertTrue(report.sharing() == 1 && report.stall().isEmpty(),
                    "a lone Crucible reports " + report);
            })
            .thenIdle(ticks / 2 - SLACK)
            .thenExecute(() -> assertHolds(helper, crucible, Items.SNOWBALL, 3, ItemStack.EMPTY))
            .thenExecuteAfter(10, () -> {
                assertHolds(helper, crucible, Items.SNOWBALL, 1, new ItemStack(Items.SNOW_BLOCK));
                CrucibleReport report = report(helper, crucible);
                // After one snow block, the last snowball is one short of the two it needs.
                helper.assertTrue(report.stall().equals(Optional.of(VoidCrucibleBlockEntity.Stall.TOO_FEW)),
                    "with one snowball left the Crucible reports " + report.stall() + ", not too few");
            })
            .thenSucceed();
    }

    /**
     * Two working Crucibles three blocks apart share one rate: each takes twice the time it would alone, and the
     * report says so.
     */
    private static void sharesItsRate(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        VoidCrucibleBlockEntity near = place(helper, NEAR);
        insert(crucible, Items.SNOWBALL, 2);
        insert(near, Items.SNOWBALL, 2);
        int ticks = soloTicks(helper);
        // With ticks = 100: at 105 a lone Crucible would be done, but both shared ones must still
        // be empty; at 195 they must still be unfinished; at 205, past twice the lone time, both
        // must hold a snow block.
        helper.startSequence()
            .thenIdle(ticks + SLACK)
            .thenExecute(() -> {
                helper.assertTrue(crucible.output().isEmpty() && near.output().isEmpty(),
                    "two Crucibles near each other took one's time");
                CrucibleReport report = report(helper, crucible);
                // sharing counts the Crucible itself, so two working near each other report 2.
                helper.assertTrue(report.sharing() == 2,
                    "the Crucible reports " + report.sharing() + " sharing its rate, not 2");
            })
            .thenIdle(ticks - 2 * SLACK)
            .thenExecute(() -> helper.assertTrue(crucible.output().isEmpty(),
                "two Crucibles near each other finished early"))
            .thenExecuteAfter(10, () -> {
                assertHolds(helper, crucible, Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK));
                assertHolds(helper, near, Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK));
            })
            .thenSucceed();
    }

    /**
     * Only a Crucible that is <em>working</em> divides the rate: one with too few snowballs, an empty one and one
     * holding sticks it cannot upgrade, all within reach of the working one, do not split it.
     */
    private static void idleNeighboursDoNotShare(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        // Two snowballs make one snow block, so a single snowball cannot start.
        insert(place(helper, NEAR), Items.SNOWBALL, 1); // one item: too few
        place(helper, ALSO_NEAR);                       // nothing at all
        VoidCrucibleBlockEntity stalled = place(helper, STILL_NEAR);
        // The sticks are written straight into slot 0, because the item face refuses them. A stack
        // with no upgrade is the stalled case.
        stalled.inventory().set(0, ItemResource.of(Items.STICK), 4);
        insert(crucible, Items.SNOWBALL, 2);
        helper.startSequence()
            .thenExecuteAfter(1, () -> helper.assertTrue(report(helper, crucible).sharing() == 1,
                "stalled and empty Crucibles share its rate: " + report(helper, crucible).sharing()))
            .thenIdle(soloTicks(helper) + SLACK)
            .thenExecute(() -> assertHolds(helper, crucible, Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK)))
            .thenSucceed();
    }

    /** What a Crucible works on, and the emptiness of its input, are exactly what hold its progress. */
    private static void startsAgain(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        insert(crucible, Items.SNOWBALL, 2);
        int ticks = soloTicks(helper);
        // With ticks = 100: at 50 the input is topped up to three snowballs, which keeps the
        // progress. A tick later clay balls replace them, which loses it. After another 50 ticks
        // the input is emptied, which must read exactly 0.0. Refilled, it must still be unfinished
        // 90 ticks later, which shows it started over rather than finishing on the old progress.
        helper.startSequence()
            .thenIdle(ticks / 2)
            .thenExecute(() -> {
                double before = crucible.progress();
                // Progress is read before the top-up. Three snowballs are the same upgrade, so the
                // check a tick later expects the progress kept.
                crucible.inventory().set(0, ItemResource.of(Items.SNOWBALL), 3);
                helper.assertTrue(before > 0.0, "the Crucible made no progress");
            })
            .thenExecuteAfter(1, () -> helper.assertTrue(crucible.progress() > 0.4,
                "one more snowball started it again"))
            // A different item is a different upgrade: nearly all of the old progress is gone.
            .thenExecute(() -> crucible.inventory().set(0, ItemResource.of(Items.CLAY_BALL), 4))
            .thenExecuteAfter(1, () -> helper.assertTrue(crucible.progress() < 0.1,
                "given clay balls, it kept " + crucible.progress()))
            // ...and emptying it starts at nothing, whatever half-done meant a tick ago.
            .thenIdle(ticks / 2)
            .thenExecute(() -> crucible.inventory().set(0, ItemResource.EMPTY, 0))
            .thenExecuteAfter(1, () -> helper.assertTrue(crucible.progress() == 0.0,
                "emptied, it kept " + crucible.progress()))
            // Refilled, it finishes on what it held when it was refilled, not on the snowballs' progress.
            .thenExecute(() -> insert(crucible, Items.SNOWBALL, 2))
            .thenIdle(ticks - 2 * SLACK)
            .thenExecute(() -> helper.assertTrue(crucible.output().isEmpty(),
                "refilled, it finished on the old snowballs' progress"))
            .thenSucceed();
    }

    /** No room for the result is not paid for: the Crucible parks done, and finishing waits for the output to empty. */
    private static void fullOutputHoldsItDone(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        // A full stack of dirt in the output leaves no room for a snow block, so finished work
        // cannot be paid out.
        crucible.inventory().set(1, ItemResource.of(Items.DIRT), 64);
        insert(crucible, Items.SNOWBALL, 2);
        helper.startSequence()
            .thenIdle(soloTicks(helper) + SLACK)
            .thenExecute(() -> {
                // Progress reaches 1.0 and stops there, and the input is not consumed while the
                // output has no room.
                helper.assertTrue(crucible.progress() >= 1.0,
                    "with its output full it is " + crucible.progress() + " done, not done");
                assertHolds(helper, crucible, Items.SNOWBALL, 2, new ItemStack(Items.DIRT, 64));
                CrucibleReport report = report(helper, crucible);
                helper.assertTrue(report.stall().equals(Optional.of(VoidCrucibleBlockEntity.Stall.OUTPUT_FULL)),
                    "the Crucible reports " + report.stall() + ", not a full output");
                // A parked, finished Crucible has nothing left to count down.
                helper.assertTrue(report.ticksLeft() == 0, "done, it has " + report.ticksLeft() + " ticks left");
                // Emptying the output lets the parked Crucible pay out; two ticks later the
                // snowballs must be used and the snow block present.
                crucible.inventory().set(1, ItemResource.EMPTY, 0);
            })
            .thenExecuteAfter(2, () -> assertHolds(helper, crucible, Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK)))
            .thenSucceed();
    }

    /** A save must keep half an upgrade, and the reloaded Crucible finishes it. */
    private static void keepsProgress(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        insert(crucible, Items.SNOWBALL, 2);
        int ticks = soloTicks(helper);
        helper.startSequence()
            .thenIdle(ticks / 2)
            .thenExecute(() -> {
                double before = crucible.progress();
                // reload replaces the block entity, so later steps read the Crucible from the
                // world again rather than through this reference.
                VoidCrucibleBlockEntity reloaded = reload(helper);
                helper.assertTrue(Math.abs(reloaded.progress() - before) < 0.05,
                    "reloaded, the Crucible is " + reloaded.progress() + " done, not the " + before + " saved");
                assertHolds(helper, reloaded, Items.SNOWBALL, 2, ItemStack.EMPTY);
            })
            .thenIdle(ticks / 2 + SLACK)
            .thenExecute(() -> assertHolds(helper, crucible(helper, CRUCIBLE), Items.SNOWBALL, 0, new ItemStack(Items.SNOW_BLOCK)))
            .thenSucceed();
    }

    /**
     * The result floated over the block: nothing while the Crucible is empty, has too few items or holds items
     * with no upgrade; the result, moving, while it works; the same result standing still once it is done; and
     * nothing again once its input is emptied. Watchers must be sent the same.
     */
    private static void showsTheResult(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        // An output already waiting must not show: the result floats over the input, never the output.
        crucible.inventory().set(1, ItemResource.of(Items.DIRT), 64);
        // Each insert replaces slot 0 rather than adding to it, so the sticks replace the lone
        // snowball and the two snowballs replace the sticks. Every check waits a tick so the
        // Crucible has updated what it shows.
        helper.startSequence()
            .thenExecuteAfter(1, () -> {
                assertFloating(helper, crucible, ItemStack.EMPTY, "an empty Crucible");
                helper.assertTrue(!crucible.glimmers(), "an empty Crucible glimmers");
            })
            .thenExecute(() -> insert(crucible, Items.SNOWBALL, 1))
            .thenExecuteAfter(1, () -> {
                assertFloating(helper, crucible, ItemStack.EMPTY, "a Crucible with too few snowballs");
                helper.assertTrue(!crucible.glimmers(), "a Crucible with too few snowballs glimmers");
            })
            .thenExecute(() -> insert(crucible, Items.STICK, 4))
            .thenExecuteAfter(1, () -> {
                assertFloating(helper, crucible, ItemStack.EMPTY, "a Crucible holding sticks");
                helper.assertTrue(!crucible.glimmers(), "a Crucible holding sticks glimmers");
            })
            .thenExecute(() -> insert(crucible, Items.SNOWBALL, 2))
            .thenExecuteAfter(1, () -> {
                assertFloating(helper, crucible, new ItemStack(Items.SNOW_BLOCK), "a working Crucible");
                helper.assertTrue(!crucible.floatingStill(), "a working Crucible holds its result still");
                helper.assertTrue(crucible.glimmers(), "a working Crucible does not glimmer");
                assertWatcherSees(helper, crucible, new ItemStack(Items.SNOW_BLOCK), false);
            })
            .thenIdle(soloTicks(helper) + SLACK)
            .thenExecute(() -> {
                assertFloating(helper, crucible, new ItemStack(Items.SNOW_BLOCK), "a Crucible waiting, done,");
                helper.assertTrue(crucible.floatingStill(), "a Crucible waiting, done, does not hold its result still");
                helper.assertTrue(!crucible.glimmers(), "a Crucible waiting, done, glimmers");
                assertWatcherSees(helper, crucible, new ItemStack(Items.SNOW_BLOCK), true);
            })
            // With its input emptied, it shows nothing again.
            .thenExecute(() -> crucible.inventory().set(0, ItemResource.EMPTY, 0))
            .thenExecuteAfter(1, () -> assertFloating(helper, crucible, ItemStack.EMPTY, "an emptied Crucible"))
            .thenSucceed();
    }

    /**
     * A watcher learns what the Crucible works on only from its update tag: a Crucible loaded from that tag must
     * show the same floating result, the same stillness and the matching glimmer.
     */
    private static void assertWatcherSees(GameTestHelper helper, VoidCrucibleBlockEntity crucible, ItemStack expected,
            boolean still) {
        CompoundTag sent = crucible.getUpdateTag(helper.getLevel().registryAccess());
        // The copy is built off the level from the same position and state, so only what the
        // update tag carries can reach it.
        VoidCrucibleBlockEntity watched = new VoidCrucibleBlockEntity(crucible.getBlockPos(), crucible.getBlockState());
        watched.handleUpdateTag(TagValueInput.create(ProblemReporter.DISCARDING, helper.getLevel().registryAccess(), sent));
        // The glimmer shows only while a result is shown moving.
        boolean glimmers = !expected.isEmpty() && !still;
        helper.assertTrue(watched.glimmers() == glimmers,
            glimmers ? "a watcher sees no glimmer over a working Crucible" : "a watcher sees a glimmer over a Crucible with nothing working");
        helper.assertTrue(watched.floatingStill() == still && ItemStack.matches(watched.floating(), expected),
            "a watcher is sent " + watched.floating() + (watched.floatingStill() ? " still" : " moving") + ", not " + expected + (still ? " still" : " moving"));
    }

    private static void assertFloating(GameTestHelper helper, VoidCrucibleBlockEntity crucible, ItemStack expected,
            String which) {
        helper.assertTrue(ItemStack.matches(crucible.floating(), expected),
            which + " shows " + crucible.floating() + " floating, not " + expected);
    }

    /** The item face is the same on every side, takes only upgradable items, and gives only from the output. */
    private static void itemFace(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        ResourceHandler<ItemResource> face = helper.getLevel().getCapability(
            Capabilities.Item.BLOCK, helper.absolutePos(CRUCIBLE), Direction.UP);
        helper.assertTrue(face != null, "the Crucible has no item capability");
        // Every side must return the very same handler object, compared by identity.
        for (Direction side : Direction.values()) {
            helper.assertTrue(helper.getLevel().getCapability(
                Capabilities.Item.BLOCK, helper.absolutePos(CRUCIBLE), side) == face,
                "the Crucible's item face differs on its " + side + " side");
        }
        crucible.inventory().set(1, ItemResource.of(Items.SNOW_BLOCK), 2);
        // All five moves run in one root transaction and are committed together. If an assertion
        // throws first, the transaction closes uncommitted and nothing is kept. Snow blocks were
        // put in the output beforehand so there is something to extract.
        try (Transaction transaction = Transaction.openRoot()) {
            helper.assertTrue(face.insert(0, ItemResource.of(Items.STICK), 1, transaction) == 0,
                "the face took a stick, which has no upgrade");
            helper.assertTrue(face.insert(1, ItemResource.of(Items.SNOWBALL), 1, transaction) == 0,
                "the face put a snowball into its output");
            helper.assertTrue(face.insert(0, ItemResource.of(Items.SNOWBALL), 4, transaction) == 4,
                "the face did not take four snowballs");
            helper.assertTrue(face.extract(0, ItemResource.of(Items.SNOWBALL), 4, transaction) == 0,
                "the face gave from its input");
            helper.assertTrue(face.extract(1, ItemResource.of(Items.SNOW_BLOCK), 2, transaction) == 2,
                "the face did not give its output's two snow blocks");
            transaction.commit();
        }
        // After the commit the input holds the four snowballs and the output's two snow blocks are
        // gone.
        assertHolds(helper, crucible, Items.SNOWBALL, 4, ItemStack.EMPTY);
        helper.succeed();
    }

    /** A hand feeds upgradable items in, and an empty hand takes the finished work out. */
    private static void byHand(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(CRUCIBLE);
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        BlockState state = level.getBlockState(pos);

        // A stick is nothing to the Crucible, so the hand keeps it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK, 3));
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().getCount() == 3 && crucible.input().isEmpty(),
            "the Crucible took a stick, which has no upgrade");

        // All five snowballs must go in, leaving the hand empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SNOWBALL, 5));
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().isEmpty(), "the hand still holds " + player.getMainHandItem());
        assertHolds(helper, crucible, Items.SNOWBALL, 5, ItemStack.EMPTY);

        // Finished work comes to an empty hand.
        crucible.inventory().set(1, ItemResource.of(Items.SNOW_BLOCK), 2);
        // With something in the output, an empty hand takes the output and the input stays.
        state.useWithoutItem(level, player, hit);
        helper.assertTrue(player.getInventory().countItem(Items.SNOW_BLOCK) == 2,
            "the empty hand was not given the two snow blocks");
        // With the output empty, an empty hand is given the input back.
        player.getInventory().clearContent();
        state.useWithoutItem(level, player, hit);
        helper.assertTrue(player.getInventory().countItem(Items.SNOWBALL) == 5,
            "the empty hand was not given back the snowballs");
        helper.assertTrue(crucible.input().isEmpty(), "the input still holds " + crucible.input());
        helper.succeed();
    }

    /** Breaking the Crucible drops it along with its input and its output. */
    private static void breakingDrops(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        insert(crucible, Items.SNOWBALL, 3);
        crucible.inventory().set(1, ItemResource.of(Items.SNOW_BLOCK), 1);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        BlockPos pos = helper.absolutePos(CRUCIBLE);
        // Passing true drops the block's loot, with the survival player holding a pickaxe as the
        // breaker.
        helper.getLevel().destroyBlock(pos, true, player);
        // Drops are looked for one tick after the break, within two blocks of the position.
        helper.runAfterDelay(1, () -> {
            for (Item expected : new Item[]{VoidworksBlocks.VOID_CRUCIBLE_ITEM.get(), Items.SNOWBALL, Items.SNOW_BLOCK}) {
                List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(
                    ItemEntity.class, new AABB(pos).inflate(2.0), item -> item.getItem().is(expected));
                helper.assertTrue(!dropped.isEmpty(), "breaking the Crucible did not drop " + expected);
            }
            helper.succeed();
        });
    }

    /** The Crucible's crafting recipe is loaded. */
    private static void hasARecipe(GameTestHelper helper) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE,
            Identifier.fromNamespaceAndPath("voidworks", "void_crucible"));
        // This fails unless the voidworks:void_crucible recipe is loaded into the server's recipe
        // manager.
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(key).isPresent(),
            "there is no recipe " + key.identifier());
        helper.succeed();
    }

    /** The block looks lit exactly while the Crucible is upgrading, and not while it waits done on a full output. */
    private static void litWhileWorking(GameTestHelper helper) {
        VoidCrucibleBlockEntity crucible = place(helper, CRUCIBLE);
        crucible.inventory().set(1, ItemResource.of(Items.DIRT), 64); // no room for the result: it parks once done
        // The Crucible starts empty and is given two snowballs after two ticks. It must look lit
        // two ticks later. Once its progress reaches 1.0 with the output full it parks, and two
        // ticks after that it must no longer look lit.
        helper.startSequence()
            .thenExecuteAfter(2, () -> {
                helper.assertTrue(!lit(helper), "an empty Crucible looks lit");
                insert(crucible, Items.SNOWBALL, 2);
            })
            .thenExecuteAfter(2, () -> helper.assertTrue(lit(helper), "a Crucible upgrading snowballs does not look lit"))
            // A full output stops it, and a Crucible waiting for its reward is not working either.
            .thenWaitUntil(() -> helper.assertTrue(crucible.progress() >= 1.0, "it is " + crucible.progress() + " done"))
            .thenExecuteAfter(2, () -> helper.assertTrue(!lit(helper), "a Crucible waiting, done, on a full output looks lit"))
            .thenSucceed();
    }

    private static boolean lit(GameTestHelper helper) {
        // The block state's WORKING property is what makes the block look lit.
        return helper.getBlockState(CRUCIBLE).getValue(VoidCrucibleBlock.WORKING);
    }

    // --- helpers ---

    private static VoidCrucibleBlockEntity place(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, VoidworksBlocks.VOID_CRUCIBLE.get());
        // Positions given to the helper are relative to the test structure; the level needs
        // absolutePos.
        return crucible(helper, pos);
    }

    private static VoidCrucibleBlockEntity crucible(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockEntity(pos, VoidCrucibleBlockEntity.class);
    }

    /** Round-trip the Crucible through its own save serialization and return the reloaded one. */
    private static VoidCrucibleBlockEntity reload(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(CRUCIBLE);
        BlockState state = level.getBlockState(pos);
        VoidCrucibleBlockEntity crucible = crucible(helper, CRUCIBLE);
        CompoundTag saved = crucible.saveWithFullMetadata(level.registryAccess());
        // Empty the input before the block is removed.
        crucible.inventory().set(0, ItemResource.EMPTY, 0);
        // Removing the block and setting the same state gives a fresh block entity at the
        // position, and the saved tag is then loaded into it.
        level.removeBlock(pos, false);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        VoidCrucibleBlockEntity reloaded = crucible(helper, CRUCIBLE);
        reloaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        return reloaded;
    }

    /** The report for the Crucible, read from the world. */
    private static CrucibleReport report(GameTestHelper helper, VoidCrucibleBlockEntity crucible) {
        return CrucibleReport.of(crucible, helper.getLevel());
    }

    /** The ticks its work takes held entirely alone, by its own time model — never a restated magic number. */
    private static int soloTicks(GameTestHelper helper) {
        // Rounded up to whole ticks.
        int pressure = VoidPressure.at(helper.getLevel(), helper.absolutePos(CRUCIBLE));
        // The time comes from CrucibleTime with the configured ticks and the pressure at the test
        // position, so every wait follows the config. Math.ceil turns a fractional time into whole
        // ticks, e.g. 99.2 becomes 100, so a wait built on it is never shorter than the work.
        return (int) Math.ceil(new CrucibleTime(VoidworksConfig.crucibleTicks()).ticks(1, pressure, 1));
    }

    private static void insert(VoidCrucibleBlockEntity crucible, Item item, int count) {
        // This replaces slot 0 with exactly this stack instead of adding to it, and it goes past
        // the item face's checks.
        crucible.inventory().set(0, ItemResource.of(item), count);
    }

    private static void assertHolds(GameTestHelper helper, VoidCrucibleBlockEntity crucible,
            Item input, int count, ItemStack output) {
        ItemStack held = crucible.input();
        // A count of 0 means an empty input, whatever item is named.
        helper.assertTrue(count == 0 ? held.isEmpty() : held.is(input) && held.getCount() == count,
            "the input holds " + held + ", not " + count + " " + input);
        // ItemStack.matches compares item, count and components, so the output must equal the
        // expected stack exactly, and EMPTY matches only an empty output.
        helper.assertTrue(ItemStack.matches(crucible.output(), output),
            "the output holds " + crucible.output() + ", not " + output);
    }
}
