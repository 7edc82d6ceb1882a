package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.TouchingMotes;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.mutation.ChamberReport;
import io.github.quavotor.voidworks.mutation.MutationChamberBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** The Mutation Chamber, from needing its cost paid to upgrading items. */
final class MutationChamberTests {

    /** Motes that pay the Chamber's shipped cost of 1600. */
    private static final int DORMANT_MOTES = 16;
    /** A brick costs three motes at the test's grade. */
    private static final int BRICK_MOTES = 3;
    private static final BlockPos CHAMBER = new BlockPos(4, 1, 4);
    private static final BlockPos BESIDE = CHAMBER.east();
    /**
     * Room for the wake and several mutation intervals; tests with no waits use a single tick
     * instead.
     */
    private static final int TICKS = 300;

    private MutationChamberTests() {}

    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("mutation_chamber_stays_dormant_until_its_shipped_cost_is_paid", TICKS,
                MutationChamberTests::staysDormantUntilPaid);
        tests.test("mutation_chamber_upgrades_by_the_rungs_count_and_cost", TICKS,
                MutationChamberTests::upgradesByCountAndCost);
        tests.test("mutation_chamber_keeps_the_items_and_spends_the_motes_on_a_failed_roll", TICKS,
                MutationChamberTests::failedRoll);
        tests.test("mutation_chamber_without_motes_enough_for_the_rung_spends_nothing", TICKS,
                MutationChamberTests::cannotAfford);
        tests.test("mutation_chamber_pays_an_upgrade_from_the_stores_touching_it_together", TICKS,
                MutationChamberTests::paysFromStoresTogether);
        tests.test("mutation_chamber_with_an_output_that_cannot_take_the_result_spends_nothing",
                TICKS, MutationChamberTests::outputCannotTakeTheResult);
        tests.test("mutation_chamber_awake_with_no_mote_store_touching_it_says_so_and_upgrades_once"
                + "_one_does", TICKS, MutationChamberTests::noMoteStore);
        tests.test("touching_mote_stores_add_up_and_a_network_on_two_faces_counts_once", 1,
                MutationChamberTests::touchingStoresWorth);
        tests.test("mutation_chamber_item_face_takes_only_upgradable_items_"
                + "and_gives_only_the_output", 1, MutationChamberTests::itemFace);
        tests.test("mutation_chamber_takes_items_from_a_hand_and_gives_the_result_to_an_empty_one",
                1, MutationChamberTests::byHand);
        tests.test("mutation_chamber_broken_drops_itself_and_what_it_holds", 20,
                MutationChamberTests::breakingDrops);
        tests.test("mutation_chamber_has_a_recipe", 1, MutationChamberTests::hasARecipe);
    }

    /** Placed Dormant, it stays Dormant while paid less than its cost, though items wait in it. */
    private static void staysDormantUntilPaid(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        // Every mote count in these tests assumes this cost of 16 motes at 100 each. A changed
        // config fails here first, not as a puzzling shortfall later.
        helper.assertTrue(chamber.dormancy().cost() == 1600L,
                "the Chamber's cost is " + chamber.dormancy().cost() + ", not the shipped 1600");
        helper.assertTrue(dormantLook(helper), "a newly placed Chamber does not look Dormant");

        insert(chamber, Items.CLAY_BALL, 4);
        // No store touches it yet.
        helper.assertTrue(TouchingMotes.totalWorth(helper.getLevel(),
                helper.absolutePos(CHAMBER)).isEmpty(),
                "a store is worth something beside a Chamber no store touches");

        MoteStore store = new MoteStore().add(grade(helper), 10);
        SpendTests.placeStore(helper, BESIDE, store);
        // Ten motes are worth 1000, short of the 1600 cost.
        helper.assertTrue(TouchingMotes.totalWorth(helper.getLevel(), helper.absolutePos(CHAMBER))
                .equals(Optional.of(1000L)),
                "the store beside it is not worth its ten motes' 1000");

        // Payment while Dormant runs on the soak interval, not the mutation one; four soaks give
        // it several chances to wake wrongly.
        helper.startSequence().thenIdle(4 * VoidworksConfig.soakInterval()).thenExecute(() -> {
            helper.assertTrue(!chamber.dormancy().awake() && dormantLook(helper),
                    "the Chamber woke paid " + chamber.dormancy().paid());
            // Paid climbs to the store's whole 1000 and stops there, still short of 1600.
            helper.assertTrue(chamber.dormancy().paid() == 1000L,
                    "the Chamber was paid " + chamber.dormancy().paid());
            assertHolds(helper, chamber, Items.CLAY_BALL, 4, ItemStack.EMPTY);
            // A Dormant Chamber reports no stall: it waits on its payment, not on its stores.
            ChamberReport report = report(helper, chamber);
            // While Dormant, the report's stall is empty even though clay waits in it and a store
            // touches it.
            helper.assertTrue(!report.awake() && report.stall().isEmpty(),
                    "a Dormant Chamber reports " + report + ", not that its stores are its"
                    + " payment's to show");
        }).thenSucceed();
    }

    /**
     * Woken and paid, it upgrades by the rung's count and cost: four clay balls make one brick
     * for three motes.
     */
    private static void upgradesByCountAndCost(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.CLAY_BALL, 9);

        int grade = grade(helper);
        // 25 = 16 to wake + 2 bricks × 3, leaving 3. Nine clay balls at four a brick make two
        // bricks and leave one.
        MoteStore store = new MoteStore().add(grade, 25); // wake, two bricks and three left over
        SpendTests.placeStore(helper, BESIDE, store);

        // Waiting for the two bricks, then idling three mutation intervals, shows that no third
        // brick or further spend follows once the input is short.
        helper.startSequence()
                .thenWaitUntil(() -> assertHolds(helper, chamber, Items.CLAY_BALL, 1,
                        new ItemStack(Items.BRICK, 2)))
                .thenIdle(3 * VoidworksConfig.mutationInterval())
                .thenExecute(() -> {
                    helper.assertTrue(!dormantLook(helper), "the working Chamber still looks Dormant");
                    assertHolds(helper, chamber, Items.CLAY_BALL, 1, new ItemStack(Items.BRICK, 2));
                    // The one clay ball left is too few for a third brick.
                    assertStall(helper, chamber, MutationChamberBlockEntity.Stall.TOO_FEW);
                    helper.assertTrue(VoidSpender.countByGrade(store)
                            .equals(Map.of(grade, BRICK_MOTES)),
                            "the store holds " + VoidSpender.countByGrade(store)
                            + ", not the 3 left after its cost and two bricks'");
                }).thenSucceed();
    }

    /** A roll that fails keeps the items and spends the motes. */
    private static void failedRoll(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.WHEAT_SEEDS, 1);
        // 19 = 16 to wake + 3 for the roll, so an emptied store shows both were paid whatever the
        // roll's outcome.
        MoteStore store = new MoteStore().add(grade(helper), 19);
        SpendTests.placeStore(helper, BESIDE, store);

        helper.startSequence()
                .thenWaitUntil(() -> {
                    // An empty store means the wake and the roll were paid.
                    helper.assertTrue(VoidSpender.countByGrade(store).isEmpty(),
                            "the store still holds " + VoidSpender.countByGrade(store));
                })
                .thenExecute(() -> assertHolds(helper, chamber, Items.WHEAT_SEEDS, 1, ItemStack.EMPTY))
                .thenSucceed();
    }

    /** One mote short of the rung's cost spends nothing and fills nothing, whatever the odds. */
    private static void cannotAfford(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.CLAY_BALL, 4);

        int grade = grade(helper);
        // Two motes of this grade left after the wake, one short of a brick's three.
        MoteStore store = new MoteStore().add(grade, 18).add(grade - 1, 50);
        SpendTests.placeStore(helper, BESIDE, store);

        awakeThenIdle(helper, chamber, () -> {
            assertHolds(helper, chamber, Items.CLAY_BALL, 4, ItemStack.EMPTY);
            assertStall(helper, chamber, MutationChamberBlockEntity.Stall.CANNOT_AFFORD);
            // Expecting the fifty lower motes unchanged shows that the stall spent nothing, not
            // even from a grade that could add up to the price.
            helper.assertTrue(VoidSpender.countByGrade(store).equals(Map.of(grade - 1, 50,
                    grade, BRICK_MOTES - 1)), "the store holds " + VoidSpender.countByGrade(store));
        });
    }

    /** The upgrade price is paid from every store touching the Chamber together. */
    private static void paysFromStoresTogether(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.CLAY_BALL, 4);

        int grade = grade(helper);
        // Twenty motes between them: sixteen wake it, three pay a brick, one is left.
        MoteStore north = new MoteStore().add(grade, BRICK_MOTES * 6);
        MoteStore east = new MoteStore().add(grade, BRICK_MOTES - 1);
        SpendTests.placeStore(helper, BESIDE, east);
        SpendTests.placeStore(helper, CHAMBER.north(), north);

        helper.startSequence().thenWaitUntil(() -> assertHolds(helper, chamber, Items.CLAY_BALL, 0,
                new ItemStack(Items.BRICK))).thenExecute(() -> {
                    // Which store pays first does not matter; one mote is left in either.
                    List<SortedMap<Integer, Integer>> left =
                            List.of(VoidSpender.countByGrade(north), VoidSpender.countByGrade(east));
                    // Both orders are accepted because the spend order across touching stores is
                    // not fixed here.
                    helper.assertTrue(left.equals(List.of(Map.of(),
                            Map.of(grade, 1))) || left.equals(List.of(Map.of(grade, 1),
                            Map.of())), "the stores hold " + left + ", not the one mote left after"
                            + " a brick's three");
                }).thenSucceed();
    }

    /** A full output stalls the roll before it is even spent. */
    private static void outputCannotTakeTheResult(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.CLAY_BALL, 4);
        // The stick in the output blocks a brick from stacking there, so the roll must stall
        // before any motes are taken.
        chamber.inventory().set(1, ItemResource.of(Items.STICK), 1);

        int grade = grade(helper);
        // Three motes left after the wake: enough for a brick the output cannot take.
        MoteStore store = new MoteStore().add(grade, 19);
        SpendTests.placeStore(helper, BESIDE, store);

        awakeThenIdle(helper, chamber, () -> {
            assertHolds(helper, chamber, Items.CLAY_BALL, 4, new ItemStack(Items.STICK));
            assertStall(helper, chamber, MutationChamberBlockEntity.Stall.OUTPUT_FULL);
            helper.assertTrue(VoidSpender.countByGrade(store).equals(Map.of(grade, BRICK_MOTES)),
                    "the store holds " + VoidSpender.countByGrade(store));
        });
    }

    /** Awake with no store touching it, it says so, and upgrades once one does. */
    private static void noMoteStore(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        int grade = grade(helper);
        // Motes enough to wake it, and no more.
        SpendTests.placeStore(helper, BESIDE, new MoteStore().add(grade, DORMANT_MOTES));

        helper.startSequence().thenWaitUntil(
                () -> helper.assertTrue(chamber.dormancy().awake(), "the Chamber has not woken"))
                .thenExecute(() -> {
                    // With the store gone and nothing inside, there is nothing to stall.
                    helper.setBlock(BESIDE, Blocks.AIR);
                    // An awake Chamber with nothing in it reports no stall, even with no store
                    // touching.
                    helper.assertTrue(report(helper, chamber).stall().isEmpty(),
                            "an empty Chamber reports a stall");

                    insert(chamber, Items.CLAY_BALL, 4);
                    assertStall(helper, chamber, MutationChamberBlockEntity.Stall.NO_MOTE_STORE);
                    // The last line says no store touches it, in red.
                    List<Component> lines = report(helper, chamber).lines();
                    helper.assertTrue(lines.getLast().equals(
                            Component.translatable("voidworks.motes.none_touching")
                                    .withStyle(ChatFormatting.RED)),
                            "the Chamber's last line is " + lines.getLast()
                                    + ", not that no store touches it, in red");

                    // A store on another face holds a brick's price.
                    SpendTests.placeStore(helper, CHAMBER.north(),
                            new MoteStore().add(grade, BRICK_MOTES));
                    helper.assertTrue(report(helper, chamber).stall().isEmpty(),
                            "the Chamber still reports " + report(helper, chamber).stall());
                    // The last line now says it is upgrading, in green.
                    Component ready = report(helper, chamber).lines().getLast();
                    helper.assertTrue(ready.equals(Component.translatable(
                            "voidworks.jade.chamber.upgrading").withStyle(ChatFormatting.GREEN)),
                            "the ready Chamber's last line is " + ready + ", not that it is"
                                    + " upgrading, in green");
                })
                .thenWaitUntil(() -> assertHolds(helper, chamber, Items.CLAY_BALL, 0,
                        new ItemStack(Items.BRICK)))
                .thenSucceed();
    }

    /** Stores touching the Chamber add up, and a network touching two of its faces counts once. */
    private static void touchingStoresWorth(GameTestHelper helper) {
        place(helper);
        int grade = grade(helper);
        // Five motes in a store beside it.
        SpendTests.placeStore(helper, BESIDE, new MoteStore().add(grade, 5));
        // A voidstone network touching the north and west faces, holding three motes.
        for (BlockPos voidstone : new BlockPos[]{CHAMBER.north(), CHAMBER.north().west(),
                CHAMBER.west()}) {
            helper.setBlock(voidstone, VoidworksBlocks.VOIDSTONE.get());
        }
        VoidstoneTests.insert(helper, CHAMBER.north(), grade, BRICK_MOTES);

        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(CHAMBER);
        // Five motes beside it and three in the network make eight, at 100 apiece. The network
        // touches both the north and west faces, so counting it per face would give 1100 instead
        // of 800.
        helper.assertTrue(TouchingMotes.totalWorth(level, pos)
                        .equals(Optional.of(800L)),
                "the stores touching it are worth " + TouchingMotes.totalWorth(level, pos)
                        + " together, not eight motes'");
        // A price above the total spends nothing; the whole total empties them.
        helper.assertTrue(!TouchingMotes.spend(level, pos, 900L),
                "nine motes were spent from stores holding eight");
        helper.assertTrue(TouchingMotes.spend(level, pos, 800L),
                "the eight motes touching it were not spent");
        // Spending everything leaves the stores still touching, so the total is present and zero
        // rather than empty.
        helper.assertTrue(TouchingMotes.totalWorth(level, pos).equals(Optional.of(0L)),
                "the stores are worth " + TouchingMotes.totalWorth(level, pos)
                        + " after spending all they held");
        helper.succeed();
    }

    /**
     * The Chamber has one item face whatever the side: it takes only upgradable items into its
     * input, and gives only from its output.
     */
    private static void itemFace(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        // Any face would do; the loop below checks that every side returns this same instance by
        // identity.
        ResourceHandler<ItemResource> face = helper.getLevel().getCapability(Capabilities.Item.BLOCK,
                helper.absolutePos(CHAMBER), Direction.UP);
        helper.assertTrue(face != null, "the Chamber has no item capability");
        for (Direction side : Direction.values()) {
            helper.assertTrue(helper.getLevel().getCapability(Capabilities.Item.BLOCK,
                    helper.absolutePos(CHAMBER), side) == face,
                    "the Chamber's item face differs on its " + side + " side");
        }

        // Neither a stick, which has no upgrade, nor a brick goes into any slot.
        chamber.inventory().set(1, ItemResource.of(Items.BRICK), 2);
        // These inserts are all expected to move nothing; committing changes nothing.
        try (Transaction transaction = Transaction.openRoot()) {
            for (int slot = 0; slot < face.size(); slot++) {
                helper.assertTrue(face.insert(slot, ItemResource.of(Items.STICK), 1, transaction) == 0,
                        "the face took a stick, which has no upgrade");
                helper.assertTrue(face.insert(slot, ItemResource.of(Items.BRICK), 1, transaction) == 0,
                        "the face took a brick into slot " + slot);
            }
            transaction.commit();
        }

        // Committed, so the four clay balls stay in the input and the two bricks leave the output,
        // as assertHolds checks below.
        try (Transaction transaction = Transaction.openRoot()) {
            helper.assertTrue(face.insert(1, ItemResource.of(Items.CLAY_BALL), 4, transaction) == 0,
                    "the face put clay balls into its output");
            helper.assertTrue(face.insert(0, ItemResource.of(Items.CLAY_BALL), 4, transaction) == 4,
                    "the face did not take four clay balls");
            helper.assertTrue(face.extract(0, ItemResource.of(Items.CLAY_BALL), 4, transaction) == 0,
                    "the face gave from its input");
            helper.assertTrue(face.extract(1, ItemResource.of(Items.BRICK), 2, transaction) == 2,
                    "the face did not give its output's two bricks");
            transaction.commit();
        }
        assertHolds(helper, chamber, Items.CLAY_BALL, 4, ItemStack.EMPTY);
        helper.succeed();
    }

    /**
     * Items by hand, on a survival player: an upgradable held stack goes in whole, and an empty
     * hand is given the output, then the input.
     */
    private static void byHand(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(CHAMBER);
        // A hit on the top face at the block's centre; useItemOn and useWithoutItem are called on
        // the state directly, with no real click.
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        BlockState state = level.getBlockState(pos);

        // An item with no upgrade is turned away: the stack stays in the hand and the slot
        // stays empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK, 3));
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().getCount() == 3 && chamber.input().isEmpty(),
                "the Chamber took a stick, which has no upgrade");

        // Clay balls with empty slots: the whole stack lands, the hand is clean.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLAY_BALL, 5));
        // Five clay balls all go in, more than one brick's four: the whole held stack lands, not
        // just a rung's count.
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().isEmpty(),
                "the hand still holds " + player.getMainHandItem());
        assertHolds(helper, chamber, Items.CLAY_BALL, 5, ItemStack.EMPTY);

        // The output's bricks are given to the empty hand, and the input stays as it was.
        chamber.inventory().set(1, ItemResource.of(Items.BRICK), 2);
        // The output is given first, while the input stays.
        state.useWithoutItem(level, player, hit);
        helper.assertTrue(player.getInventory().countItem(Items.BRICK) == 2,
                "the empty hand was not given the two bricks");
        assertHolds(helper, chamber, Items.CLAY_BALL, 5, ItemStack.EMPTY);

        // With the output empty, the input is given back.
        player.getInventory().clearContent();
        state.useWithoutItem(level, player, hit);
        helper.assertTrue(player.getInventory().countItem(Items.CLAY_BALL) == 5,
                "the empty hand was not given back the clay balls");
        helper.assertTrue(chamber.input().isEmpty(), "the input still holds " + chamber.input());
        helper.succeed();
    }

    /** Breaking drops the Chamber and both its stacks. */
    private static void breakingDrops(GameTestHelper helper) {
        MutationChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.CLAY_BALL, 3);
        chamber.inventory().set(1, ItemResource.of(Items.BRICK), 1);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        BlockPos pos = helper.absolutePos(CHAMBER);
        // The breaking player must be able to harvest the block, or it drops nothing.
        float progress = helper.getLevel().getBlockState(pos).getDestroyProgress(player,
                helper.getLevel(), pos);
        helper.assertTrue(progress > 0, "a survival player with a pickaxe makes no progress"
                + " breaking the Chamber");
        helper.getLevel().destroyBlock(pos, true, player);
        // Drops spawn as item entities; waiting a tick lets them exist. The box is inflated by 2
        // because they scatter from the block.
        helper.runAfterDelay(1, () -> {
            for (Item expected : new Item[]{VoidworksBlocks.MUTATION_CHAMBER_ITEM.get(),
                    Items.CLAY_BALL, Items.BRICK}) {
                List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(pos).inflate(2), item -> item.getItem().is(expected));
                helper.assertTrue(!dropped.isEmpty(), "breaking the Chamber did not drop " + expected);
            }
            helper.succeed();
        });
    }

    /** The Chamber has a recipe. */
    private static void hasARecipe(GameTestHelper helper) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE,
                Identifier.fromNamespaceAndPath("voidworks", "mutation_chamber"));
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(key).isPresent(),
                "there is no recipe " + key.identifier());
        helper.succeed();
    }

    private static MutationChamberBlockEntity place(GameTestHelper helper) {
        helper.setBlock(CHAMBER, VoidworksBlocks.MUTATION_CHAMBER.get());
        return helper.getBlockEntity(CHAMBER, MutationChamberBlockEntity.class);
    }

    private static ChamberReport report(GameTestHelper helper, MutationChamberBlockEntity chamber) {
        return ChamberReport.of(chamber, helper.getLevel());
    }

    private static void assertStall(GameTestHelper helper, MutationChamberBlockEntity chamber,
            MutationChamberBlockEntity.Stall expected) {
        ChamberReport report = report(helper, chamber);
        helper.assertTrue(report.stall().equals(Optional.of(expected)),
                "the Chamber reports " + report.stall() + ", not stalled by " + expected);
    }

    private static void insert(MutationChamberBlockEntity chamber, Item item, int count) {
        chamber.inventory().set(0, ItemResource.of(item), count);
    }

    /** Once awake, three mutation intervals pass before the check. */
    private static void awakeThenIdle(GameTestHelper helper, MutationChamberBlockEntity chamber,
            Runnable check) {
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(chamber.dormancy().awake(),
                        "the Chamber has not woken"))
                .thenIdle(3 * VoidworksConfig.mutationInterval())
                .thenExecute(check)
                .thenSucceed();
    }

    private static void assertHolds(GameTestHelper helper, MutationChamberBlockEntity chamber,
            Item input, int count, ItemStack output) {
        ItemStack held = chamber.input();
        // With a count of zero only emptiness is checked, since an empty stack's item says
        // nothing.
        helper.assertTrue(count == 0 ? held.isEmpty()
                        : held.is(input) && held.getCount() == count,
                "the input holds " + held + ", not " + count + " " + input);
        // ItemStack.matches compares item, count and components, so an extra or missing brick
        // fails.
        helper.assertTrue(ItemStack.matches(chamber.output(), output),
                "the output holds " + chamber.output() + ", not " + output);
    }

    private static boolean dormantLook(GameTestHelper helper) {
        // This is the block state's DORMANT property, which the tests check alongside the block
        // entity's awake flag, so the look and the state must agree.
        return helper.getBlockState(CHAMBER).getValue(Dormancy.DORMANT);
    }

    /** One grade above the Displacer pressure at the Chamber. */
    private static int grade(GameTestHelper helper) {
        // One above the Displacer pressure at the Chamber. At this grade a mote is worth 100, as
        // the 1000 for ten motes in staysDormantUntilPaid shows.
        return DisplacerTests.pressure(helper, CHAMBER) + 1;
    }
}
