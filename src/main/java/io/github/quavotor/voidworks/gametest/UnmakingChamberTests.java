/*
 * Game tests for the Unmaking Chamber. Each test places a fresh Chamber at one fixed spot in the
 * test structure and fills its input slot directly or through its item face or a player's hand.
 * Most tests also put a mote store on its east side and then check what it spends, what lands in
 * its outputs, and whether it stays Dormant or reports a stall. The timed tests use a GameTest
 * sequence: they wait on the Chamber's state, idle a few mutation or soak intervals so a wrong
 * extra breakdown would show, then assert. Slot 0 of the Chamber's inventory is the input, and
 * every later slot is an output; the shared helpers rely on that layout.
 */
package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.mutation.Breakdown;
import io.github.quavotor.voidworks.mutation.UnmakingChamberBlockEntity;
import io.github.quavotor.voidworks.mutation.UnmakingRecipes;
import io.github.quavotor.voidworks.mutation.UnmakingReport;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Game tests for the Unmaking Chamber. */
final class UnmakingChamberTests {
    private static final int DORMANT_MOTES = 16;

    /**
     * Every test places its Chamber here, relative to the test structure, so the helpers that read
     * its block state and block entity all use this one position.
     */
    private static final BlockPos CHAMBER = new BlockPos(4, 1, 4);
    /**
     * The mote store goes in the block east of the Chamber, where the Chamber must find it to pay
     * its cost and its breakdowns.
     */
    private static final BlockPos BESIDE = CHAMBER.east();

    /**
     * Tick budget for the tests that run a sequence. It must cover waking plus several soak and
     * mutation intervals. Tests that finish at once are given 1 instead.
     */
    private static final int TICKS = 300;

    private UnmakingChamberTests() {}

    /**
     * Registers each test with its name, its tick budget and its method. Only the tests that wait
     * on the Chamber get TICKS.
     */
    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("unmaking_chamber_stays_dormant_until_its_shipped_cost_is_paid",
                TICKS, UnmakingChamberTests::staysDormantUntilPaid);
        tests.test("unmaking_chamber_reads_a_crafting_recipe_in_reverse", 1, UnmakingChamberTests::readsRecipes);
        tests.test("unmaking_chamber_breaks_down_by_the_recipes_count_and_spends_per_ingredient_item",
                TICKS, UnmakingChamberTests::breaksDownByCountAndCost);
        tests.test("unmaking_chamber_breaks_down_a_worn_enchanted_item",
                TICKS, UnmakingChamberTests::wornAndEnchanted);
        tests.test("unmaking_chamber_without_motes_enough_spends_nothing", TICKS, UnmakingChamberTests::cannotAfford);
        tests.test("unmaking_chamber_with_outputs_that_cannot_take_a_full_return_spends_nothing",
                TICKS, UnmakingChamberTests::outputsFull);
        tests.test("unmaking_chamber_forgets_its_yield_when_broken", TICKS, UnmakingChamberTests::forgetsWhenBroken);
        tests.test("unmaking_chamber_item_face_takes_only_items_with_a_breakdown_and_gives_from_every_output",
                1, UnmakingChamberTests::itemFace);
        tests.test("unmaking_chamber_takes_items_from_a_hand_and_gives_the_outputs_to_an_empty_one",
                1, UnmakingChamberTests::byHand);
        tests.test("unmaking_chamber_has_a_recipe", 1, UnmakingChamberTests::hasARecipe);
    }

    /** Too few motes for the shipped cost leave it Dormant, breaking nothing down. */
    private static void staysDormantUntilPaid(GameTestHelper helper) {
        // place replaces whatever block was at CHAMBER, so each test starts from a Chamber that
        // has spent nothing and is freshly Dormant.
        UnmakingChamberBlockEntity chamber = place(helper);
        helper.assertTrue(chamber.dormancy().cost() == 1600L, "the Chamber's cost is "
                + chamber.dormancy().cost() + ", not the shipped 1600");
        helper.assertTrue(dormantLook(helper), "a newly placed Chamber does not look Dormant");
        insert(chamber, Items.IRON_BLOCK, 1);
        // Ten motes of the Chamber's grade are too few for its cost. The asserted figures in the
        // other tests show sixteen motes paying the 1600 cost.
        SpendTests.placeStore(helper, BESIDE, new MoteStore().add(grade(helper), 10));
        // Idles four soak intervals so the Chamber has had several chances to take motes. If ten
        // motes ever woke it, the Dormant flag, the untouched iron block or a non-zero spent count
        // would show it.
        helper.startSequence().thenIdle(4 * VoidworksConfig.soakInterval()).thenExecute(() -> {
            helper.assertTrue(!chamber.dormancy().awake() && dormantLook(helper), "the Chamber woke paid "
                    + chamber.dormancy().paid());
            helper.assertTrue(chamber.input().is(Items.IRON_BLOCK) && outputs(chamber) == 0,
                    "the Dormant Chamber broke its iron block down");
            helper.assertTrue(chamber.spent() == 0L, "the Dormant Chamber counts " + chamber.spent()
                    + " spent on breakdowns");
        }).thenSucceed();
    }

    private static void readsRecipes(GameTestHelper helper) {
        // Each expected Breakdown pairs how many of the item one recipe makes with the ingredients
        // it used. Glass panes come sixteen from six glass, so one breakdown takes sixteen panes
        // and returns six glass.
        assertBreakdown(helper, Items.IRON_BLOCK,
                Optional.of(new Breakdown<>(1, Map.of(Items.IRON_INGOT, 9))));
        assertBreakdown(helper, Items.GLASS_PANE, Optional.of(new Breakdown<>(16, Map.of(Items.GLASS, 6))));
        assertBreakdown(helper, Items.CHEST, Optional.of(new Breakdown<>(1, Map.of(Items.OAK_PLANKS, 8))));
        assertBreakdown(helper, Items.CAKE, Optional.of(new Breakdown<>(1,
                Map.of(Items.SUGAR, 2, Items.EGG, 1, Items.WHEAT, 3))));
        // These items are expected to have no breakdown at all, so UnmakingRecipes.of must return
        // empty for them. The item face and the hand rely on that same answer when they refuse
        // items.
        assertBreakdown(helper, Items.LIGHT_GRAY_DYE, Optional.empty());
        assertBreakdown(helper, Items.FLINT, Optional.empty());
        assertBreakdown(helper, Items.FIREWORK_ROCKET, Optional.empty());
        assertBreakdown(helper, Items.FIREWORK_STAR, Optional.empty());
        assertBreakdown(helper, Items.WHITE_BANNER, Optional.empty());
        // Sticks have a breakdown here, which itemFace also relies on when it inserts four sticks.
        assertBreakdown(helper, Items.STICK, Optional.of(new Breakdown<>(4, Map.of(Items.OAK_PLANKS, 2))));
        assertBreakdown(helper, Items.GOLD_BLOCK, Optional.empty());
        helper.succeed();
    }

    /** Thirty-three panes make two breakdowns of sixteen, leaving one pane. */
    private static void breaksDownByCountAndCost(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        // Thirty-three panes make two breakdowns of sixteen, and the one pane left cannot make a
        // third.
        insert(chamber, Items.GLASS_PANE, 33);
        int grade = grade(helper);
        // Thirty-four motes: sixteen pay the cost and six pay each of two breakdowns, twelve in
        // all. That leaves the six the store is later asserted to hold. Each breakdown spends 600,
        // which is 100 for each of its six glass.
        MoteStore store = new MoteStore().add(grade, 34);
        SpendTests.placeStore(helper, BESIDE, store);
        // thenWaitUntil retries the assertion every tick until it passes, so the sequence moves on
        // once both breakdowns have run. Idling three mutation intervals then shows that the last
        // pane is not broken down.
        helper.startSequence().thenWaitUntil(() -> helper.assertTrue(chamber.input().getCount() == 1,
                        "the input holds " + chamber.input()))
                .thenIdle(3 * VoidworksConfig.mutationInterval()).thenExecute(() -> {
                    helper.assertTrue(!dormantLook(helper), "the working Chamber still looks Dormant");
                    helper.assertTrue(chamber.input().getCount() == 1,
                            "the input holds " + chamber.input() + ", not the one pane left");
                    // Only an upper bound is asserted on the output count. Two breakdowns put in
                    // twelve glass, and nothing else may appear.
                    helper.assertTrue(outputs(chamber) <= 12 && onlyHolds(chamber, Items.GLASS),
                            "the outputs hold " + outputs(chamber)
                                    + " items, more than the twelve glass two breakdowns put in, or other "
                                    + "than glass");
                    helper.assertTrue(chamber.spent() == 1200L, "the Chamber counts " + chamber.spent()
                            + " spent, not two breakdowns' 1200");
                    // The yield is only asserted to sit strictly between 0.25 and 0.75 after two
                    // breakdowns, not at an exact value.
                    helper.assertTrue(chamber.currentYield() > 0.25 && chamber.currentYield() < 0.75,
                            "the Chamber's yield is " + chamber.currentYield());
                    helper.assertTrue(VoidSpender.countByGrade(store).equals(Map.of(grade, 6)),
                            "the store holds " + VoidSpender.countByGrade(store)
                                    + ", not the six left after its cost and two breakdowns");
                    // With one pane left and sixteen needed, the report's last line must be the
                    // red "too few" stall naming fifteen more.
                    List<Component> lines = report(helper, chamber).lines();
                    helper.assertTrue(lines.getLast().equals(Component.translatable("voidworks.jade"
                                            + ".upgrade.stall.too_few", 15)
                                    .withStyle(ChatFormatting.RED)),
                            "the Chamber's last line is " + lines.getLast()
                                    + ", not that it waits for fifteen more, in red");
                }).thenSucceed();
    }

    /**
     * Breaking down is the recipe undone: the item's present state is not its
     * recipe's state, so what it yields is plain.
     */
    private static void wornAndEnchanted(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        // The sword is damaged, named and enchanted, so the test can check that none of that state
        // carries into the outputs.
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(100);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Old Faithful"));
        sword.enchant(helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS), 3);
        // Goes through insertFromHand rather than insert, so the breakdown check must accept a
        // stack whose components differ from the recipe's result.
        helper.assertTrue(chamber.items().insertFromHand(sword) == 1,
                "the Chamber did not take a worn, enchanted sword");
        // Nineteen motes: sixteen for the cost and three for the sword's breakdown. The store is
        // therefore asserted empty once the input has gone.
        MoteStore store = new MoteStore().add(grade(helper), 19);
        SpendTests.placeStore(helper, BESIDE, store);
        helper.startSequence().thenWaitUntil(() -> helper.assertTrue(chamber.input().isEmpty(),
                        "the input still holds " + chamber.input()))
                .thenExecute(() -> {
                    helper.assertTrue(VoidSpender.countByGrade(store).isEmpty(),
                            "the store holds " + VoidSpender.countByGrade(store));
                    // Starts at slot 1 to skip the input. Because && binds tighter than ||, each
                    // output must be empty or be a plain iron ingot or stick with no component
                    // changes.
                    for (int slot = 1; slot < chamber.inventory().size(); slot++) {
                        ItemStack held = chamber.items().held(slot);
                        helper.assertTrue(held.isEmpty() || held.isComponentsPatchEmpty()
                                        && (held.is(Items.IRON_INGOT) || held.is(Items.STICK)),
                                "an output holds " + held + ", not a plain ingot or stick");
                    }
                }).thenSucceed();
    }

    /** Too few motes of its grade is a stall, and a stall breaks nothing down. */
    private static void cannotAfford(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.IRON_BLOCK, 1);
        int grade = grade(helper);
        // The fifty motes one grade below the Chamber's are expected to stay untouched. Only motes
        // of its own grade count toward what it can afford.
        MoteStore store = new MoteStore().add(grade, 24).add(grade - 1, 50);
        SpendTests.placeStore(helper, BESIDE, store);
        // After the cost takes sixteen of the twenty-four, eight remain. The iron block breaks
        // into nine ingots, so the breakdown cannot be paid, and the store must still hold those
        // eight with the lower grade at fifty.
        awakeThenIdle(helper, chamber, () -> {
            helper.assertTrue(chamber.input().is(Items.IRON_BLOCK) && outputs(chamber) == 0,
                    "the Chamber broke down what it could not afford");
            assertStall(helper, chamber, UnmakingChamberBlockEntity.Stall.CANNOT_AFFORD);
            helper.assertTrue(VoidSpender.countByGrade(store).equals(
                            Map.of(grade - 1, 50, grade, 8)),
                    "the store holds " + VoidSpender.countByGrade(store));
        });
    }

    private static void outputsFull(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.GLASS_PANE, 16);
        // Fills every output but the last with a full stack of stone. No output apart from the
        // last then has room for glass.
        for (int slot = 1; slot < chamber.inventory().size() - 1; slot++) {
            chamber.inventory().set(slot, ItemResource.of(Items.STONE), 64);
        }
        // Leaves the last output four short of a full stack, too little for the six glass one
        // breakdown of sixteen panes returns.
        chamber.inventory().set(chamber.inventory().size() - 1, ItemResource.of(Items.GLASS), 60);
        int grade = grade(helper);
        // Twenty-two motes cover the sixteen for the cost plus exactly the six a pane breakdown
        // costs. So the stall is caused by the full outputs, not by motes. The six remaining
        // afterwards show that nothing was spent on the breakdown.
        MoteStore store = new MoteStore().add(grade, 22);
        SpendTests.placeStore(helper, BESIDE, store);
        awakeThenIdle(helper, chamber, () -> {
            helper.assertTrue(chamber.input().getCount() == 16, "the input holds " + chamber.input());
            assertStall(helper, chamber, UnmakingChamberBlockEntity.Stall.OUTPUT_FULL);
            helper.assertTrue(VoidSpender.countByGrade(store).equals(Map.of(grade, 6)),
                    "the store holds " + VoidSpender.countByGrade(store));
        });
    }

    /** Mining the Chamber keeps nothing of the work done on it. */
    private static void forgetsWhenBroken(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        insert(chamber, Items.IRON_BLOCK, 1);
        // Twenty-five motes pay the sixteen for the cost plus nine for the iron block's nine
        // ingots, matching the 900 spent the sequence waits for.
        SpendTests.placeStore(helper, BESIDE, new MoteStore().add(grade(helper), 25));
        // A new Chamber's yield must equal the configured start before any work. It must rise
        // above that start after one breakdown.
        double start = VoidworksConfig.unmakingYield().start();
        helper.assertTrue(chamber.currentYield() == start,
                "a new Chamber's yield is " + chamber.currentYield() + ", not " + start);
        helper.startSequence().thenWaitUntil(() -> helper.assertTrue(chamber.spent() == 900L,
                "the Chamber counts " + chamber.spent() + " spent"))
                .thenExecute(() -> {
                    helper.assertTrue(chamber.currentYield() > start,
                            "the yield did not rise from " + start);
                    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                    // Mines the Chamber as a survival player holding a pickaxe, with drops on.
                    // Then place puts a new Chamber in its spot, which must start again from zero
                    // spent and the start yield.
                    helper.getLevel().destroyBlock(helper.absolutePos(CHAMBER), true, player);
                    UnmakingChamberBlockEntity again = place(helper);
                    helper.assertTrue(again.spent() == 0L && again.currentYield() == start,
                            "the Chamber placed again counts " + again.spent() + " spent");
                }).thenSucceed();
    }

    /**
     * The item face takes into the input only items with a breakdown, takes
     * nothing into an output, and gives from every output.
     */
    private static void itemFace(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        // Asks the level for the Chamber's item handler on its top face. The test asserts it is
        // present before using it.
        ResourceHandler<ItemResource> face = helper.getLevel().getCapability(Capabilities.Item.BLOCK,
                helper.absolutePos(CHAMBER), Direction.UP);
        helper.assertTrue(face != null, "the Chamber has no item capability");
        // The checks below rely on ten slots: the input at 0 and nine outputs at 1 through 9.
        helper.assertTrue(chamber.inventory().size() == 10, "the Chamber has no nine outputs");
        // Puts two ingots straight into the last output so the face can be checked to give from
        // it.
        chamber.inventory().set(9, ItemResource.of(Items.IRON_INGOT), 2);
        // All inserts and the extract happen in one root transaction. Committing it keeps their
        // effects; closing it without commit would undo them, and the input would not hold the
        // sticks checked afterwards.
        try (Transaction transaction = Transaction.openRoot()) {
            for (Item refused : new Item[]{Items.FLINT, Items.LIGHT_GRAY_DYE, Items.GOLD_BLOCK}) {
                helper.assertTrue(face.insert(0, ItemResource.of(refused), 1, transaction) == 0,
                        "the face took " + refused + ", which has no breakdown");
            }
            // Slot 1 is an output, so the face must refuse an iron block there even though iron
            // blocks have a breakdown.
            helper.assertTrue(face.insert(1, ItemResource.of(Items.IRON_BLOCK), 1, transaction) == 0,
                    "the face put an iron block into an output");
            helper.assertTrue(face.insert(0, ItemResource.of(Items.STICK), 4, transaction) == 4,
                    "the face did not take four sticks, which the pack gives a breakdown");
            helper.assertTrue(face.extract(9, ItemResource.of(Items.IRON_INGOT), 2, transaction) == 2,
                    "the face did not give its last output's two ingots");
            transaction.commit();
        }
        helper.assertTrue(chamber.input().is(Items.STICK) && chamber.input().getCount() == 4,
                "the input holds " + chamber.input());
        helper.succeed();
    }

    /** The hand takes by the same rule, and an empty one takes every output. */
    private static void byHand(GameTestHelper helper) {
        UnmakingChamberBlockEntity chamber = place(helper);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(CHAMBER);
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        BlockState state = level.getBlockState(pos);
        // Three flint go in the main hand first. Flint has no breakdown, so using them on the
        // Chamber must leave all three in the hand and the input empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT, 3));
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().getCount() == 3 && chamber.input().isEmpty(),
                "the Chamber took flint, which has no breakdown");
        // Two chests have a breakdown, so using them on the Chamber must move the whole stack into
        // the input and leave the hand empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST, 2));
        state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(player.getMainHandItem().isEmpty() && chamber.input().is(Items.CHEST),
                "the hand still holds " + player.getMainHandItem());
        chamber.inventory().set(1, ItemResource.of(Items.OAK_PLANKS), 5);
        chamber.inventory().set(5, ItemResource.of(Items.OAK_PLANKS), 3);
        // With an empty hand the Chamber gives out its outputs. Five planks in slot 1 and three in
        // slot 5 must both reach the player, eight in all, while the two chests stay in the input.
        state.useWithoutItem(level, player, hit);
        helper.assertTrue(player.getInventory().countItem(Items.OAK_PLANKS) == 8,
                "the empty hand was not given every output's planks");
        helper.assertTrue(chamber.input().getCount() == 2, "the input holds " + chamber.input());
        helper.succeed();
    }

    private static void hasARecipe(GameTestHelper helper) {
        // Looks up a recipe in the voidworks namespace named unmaking_chamber and fails if the
        // server's recipe manager has none by that key.
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE,
                Identifier.fromNamespaceAndPath("voidworks", "unmaking_chamber"));
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(key).isPresent(),
                "there is no recipe " + key.identifier());
        helper.succeed();
    }

    /**
     * Sets the Chamber block and returns its block entity as the Chamber type. The getBlockEntity
     * call fails the test if the entity is missing or of another type.
     */
    private static UnmakingChamberBlockEntity place(GameTestHelper helper) {
        helper.setBlock(CHAMBER, VoidworksBlocks.UNMAKING_CHAMBER.get());
        return helper.getBlockEntity(CHAMBER, UnmakingChamberBlockEntity.class);
    }

    /**
     * Builds the same report a player would read for this Chamber in this level; the tests assert
     * on its last line.
     */
    private static UnmakingReport report(GameTestHelper helper, UnmakingChamberBlockEntity chamber) {
        return UnmakingReport.of(chamber, helper.getLevel());
    }

    /**
     * Compares the whole Optional, so both an unexpected empty and a Breakdown with a different
     * count or ingredient map fail.
     */
    private static void assertBreakdown(GameTestHelper helper, Item item,
            Optional<Breakdown<Item>> expected) {
        Optional<Breakdown<Item>> breakdown = UnmakingRecipes.of(new ItemStack(item));
        helper.assertTrue(breakdown.equals(expected),
                item + " breaks down as " + breakdown + ", not " + expected);
    }

    /**
     * Expects exactly the given stall. An empty Optional, meaning not stalled, fails as well as a
     * different stall.
     */
    private static void assertStall(GameTestHelper helper, UnmakingChamberBlockEntity chamber,
            UnmakingChamberBlockEntity.Stall expected) {
        Optional<UnmakingChamberBlockEntity.Stall> stall = chamber.stall(helper.getLevel());
        helper.assertTrue(stall.equals(Optional.of(expected)),
                "the Chamber reports " + stall + ", not stalled by " + expected);
    }

    /**
     * Writes the stack straight into slot 0, replacing anything there. This skips the breakdown
     * check that the item face and hand apply.
     */
    private static void insert(UnmakingChamberBlockEntity chamber, Item item, int count) {
        chamber.inventory().set(0, ItemResource.of(item), count);
    }

    /**
     * Sums the item amounts in every output slot, from 1 to the last, without regard to item type.
     */
    private static int outputs(UnmakingChamberBlockEntity chamber) {
        int held = 0;
        for (int slot = 1; slot < chamber.inventory().size(); slot++) {
            held += chamber.inventory().getAmountAsInt(slot);
        }
        return held;
    }

    /**
     * Returns false at the first non-empty output holding another item. Empty outputs are allowed,
     * so a Chamber with no outputs at all also passes.
     */
    private static boolean onlyHolds(UnmakingChamberBlockEntity chamber, Item item) {
        for (int slot = 1; slot < chamber.inventory().size(); slot++) {
            ItemStack held = chamber.items().held(slot);
            if (!held.isEmpty() && !held.is(item)) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the Chamber wakes, then idles three mutation intervals before the check. */
    private static void awakeThenIdle(GameTestHelper helper, UnmakingChamberBlockEntity chamber,
            Runnable check) {
        // Waiting for awake first means the idle is counted from when the cost is paid, not from
        // placement. Three mutation intervals then give a breakdown that should not happen time to
        // appear.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(chamber.dormancy().awake(), "the Chamber has not woken"))
                .thenIdle(3 * VoidworksConfig.mutationInterval())
                .thenExecute(check).thenSucceed();
    }

    /**
     * Reads the DORMANT property from the Chamber's block state. staysDormantUntilPaid checks this
     * and the block entity's own dormancy separately.
     */
    private static boolean dormantLook(GameTestHelper helper) {
        return helper.getBlockState(CHAMBER).getValue(Dormancy.DORMANT);
    }

    /** The grade one above the pressure measured at the Chamber. */
    private static int grade(GameTestHelper helper) {
        // The motes the tests place are of this grade. In cannotAfford, motes one grade lower are
        // not spent at all.
        return DisplacerTests.pressure(helper, CHAMBER) + 1;
    }
}
