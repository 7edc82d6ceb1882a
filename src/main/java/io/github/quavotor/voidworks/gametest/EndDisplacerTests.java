package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.VoidworksItems;
import io.github.quavotor.voidworks.displacer.EndDisplacerBlock;
import io.github.quavotor.voidworks.displacer.EndDisplacerBlockEntity;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.siphon.SiphonMode;
import io.github.quavotor.voidworks.siphon.SiphonMotes;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Game tests for the {@linkplain EndDisplacerBlock End Displacer}: harvesting into the End's air,
 *  over the open void, the dormancy it is placed in, popping off, facing where its player looks,
 *  refusing outside the End, and its recipe. The End trials run through {@link DimensionSite},
 *  each on its own pillar. */
final class EndDisplacerTests {
    private EndDisplacerTests() {}

    /**
     * Every End trial gets a distinct pillar index from 0 to 4; reusing one would put two trials
     * on the same pillar. The refusal test alone waits through succeedWhen, so it is given 40
     * where the others get 1.
     */
    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("an_end_displacer_places_a_fed_block_into_the_air_beside_it_leaving_voidstone_and_motes_until_its_zone_is_spent",
                1, helper -> inTheEnd(helper, 0, EndDisplacerTests::placesIntoTheAir));
        tests.test("an_end_displacers_harvest_over_the_open_void_grades_one_step_higher_and_its_voidstone_closes_the_column",
                1, helper -> inTheEnd(helper, 1, EndDisplacerTests::openVoid));
        tests.test("an_end_displacer_placed_dormant_harvests_nothing_until_it_has_soaked_its_cost_from_touching_voidstone",
                1, helper -> inTheEnd(helper, 2, EndDisplacerTests::dormantUntilPaid));
        tests.test("a_dormant_end_displacer_that_can_reach_no_air_pops_off_before_soaking_its_cost", 1,
                helper -> inTheEnd(helper, 3, EndDisplacerTests::popsOffBeforeSoaking));
        tests.test("an_end_displacer_grows_only_ahead_of_its_front_face_leaving_its_other_faces_open", 1,
                helper -> inTheEnd(helper, 4, EndDisplacerTests::growsOnlyAhead));
        tests.test("an_end_displacer_placed_faces_where_its_player_looks", 1,
                EndDisplacerTests::facesWhereThePlayerLooks);
        tests.test("an_end_displacer_where_the_harvest_kind_is_not_end_harvests_nothing_and_pops_off", 40,
                EndDisplacerTests::refusesOutsideTheEnd);
        tests.test("an_emptying_siphon_used_on_a_dormant_end_displacer_pays_it_and_an_empty_hand_takes_back_its_fed_blocks",
                1, EndDisplacerTests::siphonPaysAndEmptyHandTakesBack);
        tests.test("the_end_displacer_has_a_recipe", 1, EndDisplacerTests::hasARecipe);
    }

    /** Fed two copper blocks with a zone of one, it harvests the air below it first, leaves End
     *  Voidstone there and in its own place, pays one block's motes at grade 4, and drops the
     *  block it did not harvest. */
    private static void placesIntoTheAir(DimensionSite site) {
        // End stone 24 blocks down keeps the column from being open void, so the pressure here is
        // 3 rather than the 4 that openVoid sees.
        site.set(FLOOR, Blocks.END_STONE.defaultBlockState());
        EndDisplacerBlockEntity displacer = place(site, 1);
        // Two blocks against a zone of one, so one is harvested and the other is left over to be
        // dropped.
        site.feed(displacer, 2);
        site.payInFull(displacer);
        // More harvest intervals than a zone of one can use, so a wrong extra harvest would show.
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        // Null stands in for an empty harvest, so the assertion below fails with its message
        // rather than getFirst throwing.
        BlockPos first = displacer.grown().isEmpty() ? null : displacer.grown().getFirst();
        // grown() holds absolute positions, so the relative BELOW goes through site.abs first.
        site.assertTrue(site.abs(BELOW).equals(first),
                "it harvested " + first + " first, not the air below it");
        site.assertVoidstone(BELOW, HarvestKind.END);
        site.assertVoidstone(DISPLACER, HarvestKind.END);
        Map<Integer, Integer> motes = site.motes(DISPLACER);
        // The grade is the pressure plus one: 3 with a floor gives grade 4, and 4 over the open
        // void gives grade 5.
        site.assertTrue(motes.equals(Map.of(4, VoidworksConfig.motes(1))),
                "the network holds " + motes + ", not a copper block's "
                        + VoidworksConfig.motes(1) + " motes of grade 4");
        site.assertTrue(site.dropped().equals(List.of(Items.COPPER_BLOCK)),
                "it should drop only the copper block it did not harvest, dropped " + site.dropped());
    }

    /** With no floor beneath it the pressure is 4 and the harvest grades 5; the Voidstone left
     *  below then closes the column back to a pressure of 3. */
    private static void openVoid(DimensionSite site) {
        EndDisplacerBlockEntity displacer = place(site, 2);
        // No floor is set on this pillar, so nothing stands beneath the Displacer.
        site.assertTrue(site.pressure(DISPLACER) == 4,
                "the void beneath the Displacer is not open: pressure " + site.pressure(DISPLACER));
        site.feed(displacer, 1);
        site.payInFull(displacer);
        site.tick(displacer, 2 * VoidworksConfig.harvestInterval());
        site.assertVoidstone(BELOW);
        Map<Integer, Integer> motes = site.motes(BELOW);
        site.assertTrue(motes.equals(Map.of(5, VoidworksConfig.motes(1))),
                "the network holds " + motes + ", not a copper block's motes of grade 5, over the open void");
        // Back to PRESSURE, as if a floor stood beneath.
        site.assertTrue(site.pressure(DISPLACER) == PRESSURE,
                "the Voidstone below did not close the column above it: pressure " + site.pressure(DISPLACER));
    }

    /** Placed Dormant, it harvests nothing until it has soaked its cost from the Voidstone
     *  touching it; then it wakes, stops looking Dormant and harvests its one fed block. */
    private static void dormantUntilPaid(DimensionSite site) {
        site.set(FLOOR, Blocks.END_STONE.defaultBlockState());
        EndDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);
        long cost = displacer.dormancy().cost();
        site.assertTrue(cost > 0L, "the End Displacer ships no Dormant cost");
        // Ticks before anything is paid, so any harvest here means it ignored its dormancy.
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(displacer.grown().isEmpty(),
                "the Dormant Displacer harvested " + displacer.grown());
        site.assertTrue(site.dormantLook(),
                "the unpaid Displacer does not look Dormant");
        int grade = 12;
        // Energy per mote at PRESSURE, the pressure above a floor. An empty result throws and
        // fails the test.
        long each = VoidEnergy.release(grade, PRESSURE).orElseThrow();
        // Whole motes only, so the Voidstone must hold ceil(cost / each) of them.
        int owed = (int) ((cost + each - 1L) / each);
        // Voidstone blocks needed at voidstoneCapacity() motes each, rounded up. For example owed
        // 5 with capacity 4 gives 2 blocks.
        int row = (owed + VoidworksConfig.voidstoneCapacity() - 1) / VoidworksConfig.voidstoneCapacity();
        // Starts at 1 because north(0) is the Displacer itself.
        for (int i = 1; i <= row; i++) {
            site.set(DISPLACER.north(i), VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
        }
        // All owed motes go into the Voidstone touching the Displacer.
        site.insert(DISPLACER.north(), grade, owed);
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(displacer.dormancy().awake(),
                "the Displacer is still Dormant, paid " + displacer.dormancy().paid()
                        + " of " + cost);
        site.assertTrue(!site.dormantLook(),
                "the paid Displacer still looks Dormant");
        // Once it has woken, the Voidstone it soaked from is left empty.
        site.assertTrue(site.motes(DISPLACER.north()).isEmpty(),
                "the Voidstone still holds " + site.motes(DISPLACER.north()));
        site.assertTrue(displacer.grown().size() == 1,
                "the woken Displacer harvested " + displacer.grown() + ", not its one fed block");
    }

    /** Walled in by end stone on five faces and by a full Voidstone on the sixth, a Dormant
     *  Displacer pops off, dropping itself and its fed block, without soaking any motes. */
    private static void popsOffBeforeSoaking(DimensionSite site) {
        EndDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);
        // With the Displacer facing down, end stone below and on four sides and Voidstone to the
        // north leave it no air to reach.
        for (BlockPos side : new BlockPos[] {DISPLACER.above(), DISPLACER.below(), DISPLACER.south(),
                DISPLACER.east(), DISPLACER.west()}) {
            site.set(side, Blocks.END_STONE.defaultBlockState());
        }
        site.set(DISPLACER.north(), VoidworksBlocks.VOIDSTONE.get().defaultBlockState());
        // Filled to capacity, so that any soaking shows as a change in the check at the end.
        site.insert(DISPLACER.north(), 12, VoidworksConfig.voidstoneCapacity());
        // Counted in soak intervals, since soaking is what must not happen before it pops off.
        site.tick(displacer, 3 * VoidworksConfig.soakInterval());
        site.assertTrue(site.state(DISPLACER).isAir(),
                "it still stands: " + site.state(DISPLACER));
        site.assertTrue(site.dropped().contains(VoidworksBlocks.END_DISPLACER_ITEM.get())
                        && site.dropped().contains(Items.COPPER_BLOCK),
                "it should drop itself and its fed block, dropped " + site.dropped());
        site.assertTrue(site.motes(DISPLACER.north()).equals(Map.of(12, VoidworksConfig.voidstoneCapacity())),
                "it soaked motes before it popped off: the Voidstone holds " + site.motes(DISPLACER.north()));
    }

    /** Facing east, it harvests only ahead of its front face and leaves the air at its other
     *  faces open. */
    private static void growsOnlyAhead(DimensionSite site) {
        // Zone, feed and ticks leave room for all 8 blocks, so the check below expects exactly 8.
        EndDisplacerBlockEntity displacer = place(site, 8, Direction.EAST);
        site.feed(displacer, 8);
        site.payInFull(displacer);
        site.tick(displacer, 10 * VoidworksConfig.harvestInterval());
        site.assertTrue(displacer.grown().size() == 8,
                "it harvested " + displacer.grown().size() + " of its 8 fed blocks");
        site.assertTrue(site.abs(DISPLACER.east()).equals(displacer.grown().getFirst()),
                "it harvested " + displacer.grown().getFirst()
                        + " first, not the air ahead of its front face");
        for (BlockPos pos : displacer.grown()) {
            // Absolute x on both sides; every harvested block must lie east of the Displacer.
            site.assertTrue(pos.getX() > site.abs(DISPLACER).getX(),
                    "it harvested " + pos + ", not ahead of its east face");
        }
        // Every face but the front must still be air. The pillar has no floor, so below is air
        // too.
        for (BlockPos side : new BlockPos[] {DISPLACER.above(), DISPLACER.below(), DISPLACER.north(),
                DISPLACER.south(), DISPLACER.west()}) {
            site.assertTrue(site.state(side).isAir(),
                    "it walled in its face at " + side + " with " + site.state(side));
        }
    }

    /** Looking {@linkplain Direction#EAST east} along the ground faces an End Displacer east, and
     *  looking {@linkplain Direction#DOWN straight down} faces it down. */
    private static void facesWhereThePlayerLooks(GameTestHelper helper) {
        // Yaw -90 looks east and pitch 90 looks straight down, by Minecraft's rotation convention.
        assertPlacedFacing(helper, -90.0F, 0.0F, Direction.EAST);
        assertPlacedFacing(helper, 0.0F, 90.0F, Direction.DOWN);
        helper.succeed();
    }

    private static void assertPlacedFacing(GameTestHelper helper, float yaw, float pitch,
                                           Direction expected) {
        // A fresh player for each call, so no rotation carries over from the previous check.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setXRot(pitch);
        BlockPos pos = helper.absolutePos(ON_PLATFORM);
        // Clicking the top face of the block below targets pos itself.
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos.below(), false);
        BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND,
                new ItemStack(VoidworksBlocks.END_DISPLACER_ITEM.get()), hit);
        // Asks the block for its placement state without placing it in the level.
        Direction facing = VoidworksBlocks.END_DISPLACER.get().getStateForPlacement(context)
                .getValue(EndDisplacerBlock.FACING);
        helper.assertTrue(facing == expected, "placed looking " + expected + ", it faces " + facing);
    }

    /** Where the Harvest kind is not the End's, an End Displacer pops off, dropping itself and
     *  its fed block, and leaves the stone below it alone. */
    private static void refusesOutsideTheEnd(GameTestHelper helper) {
        // The plain test level, where the Harvest kind is not the End's.
        helper.setBlock(ON_PLATFORM, VoidworksBlocks.END_DISPLACER.get());
        helper.getBlockEntity(ON_PLATFORM, EndDisplacerBlockEntity.class)
                .inventory().set(0, ItemResource.of(Items.COPPER_BLOCK), 1);
        // succeedWhen retries until all four hold, which needs the longer time given at
        // registration.
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(Blocks.AIR, ON_PLATFORM);
            helper.assertBlockPresent(Blocks.STONE, ON_PLATFORM.below());
            helper.assertItemEntityPresent(VoidworksBlocks.END_DISPLACER_ITEM.get(), ON_PLATFORM, 2.0);
            helper.assertItemEntityPresent(Items.COPPER_BLOCK, ON_PLATFORM, 2.0);
        });
    }

    /** An {@linkplain SiphonMode#EMPTY emptying} Siphon used on a Dormant End Displacer pays it
     *  its five motes without taking back its fed blocks; an empty hand then takes them back. */
    private static void siphonPaysAndEmptyHandTakesBack(GameTestHelper helper) {
        helper.setBlock(ON_PLATFORM, VoidworksBlocks.END_DISPLACER.get());
        EndDisplacerBlockEntity displacer = helper
                .getBlockEntity(ON_PLATFORM, EndDisplacerBlockEntity.class);
        displacer.inventory().set(0, ItemResource.of(Items.COPPER_BLOCK), 3);
        // One grade above the pressure here, the grade a harvest at this spot would carry.
        int grade = DisplacerTests.pressure(helper, ON_PLATFORM) + 1;
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack siphon = new ItemStack(VoidworksItems.VOID_SIPHON.get());
        siphon.set(VoidworksItems.SIPHON_MODE.get(), SiphonMode.EMPTY);
        siphon.set(VoidworksItems.SIPHON_MOTES.get(), SiphonMotes.EMPTY.with(grade, 5));
        player.setItemInHand(InteractionHand.MAIN_HAND, siphon);
        helper.useBlock(ON_PLATFORM, player);
        // 500 for five motes is 100 per mote at this grade and pressure.
        helper.assertTrue(displacer.dormancy().paid() == 500L,
                "the Siphon paid " + displacer.dormancy().paid() + ", not its five motes");
        helper.assertTrue(displacer.inventory().getAmountAsInt(0) == 3,
                "using the Siphon took back the fed blocks");
        // The same player with an empty main hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        helper.useBlock(ON_PLATFORM, player);
        helper.assertTrue(player.getInventory().countItem(Items.COPPER_BLOCK) == 3,
                "the empty hand got " + player.getInventory().countItem(Items.COPPER_BLOCK)
                        + " copper blocks back, not 3");
        helper.succeed();
    }

    /** The End Displacer's recipe is loaded by the server's recipe manager. */
    private static void hasARecipe(GameTestHelper helper) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE,
                Identifier.fromNamespaceAndPath("voidworks", "end_void_displacer"));
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(key).isPresent(),
                "there is no recipe " + key.identifier());
        helper.succeed();
    }

    /**
     * The pressure at DISPLACER with a floor beneath it, used to price motes for the dormancy
     * cost.
     */
    private static final int PRESSURE = 3;
    private static final BlockPos DISPLACER = new BlockPos(8, 64, 8);
    private static final BlockPos BELOW = DISPLACER.below();
    /**
     * 24 blocks under DISPLACER, at y 40.
     */
    private static final BlockPos FLOOR = DISPLACER.below(24);

    private static final int REACH = 4;
    /**
     * Inside the test structure, with stone directly beneath it.
     */
    private static final BlockPos ON_PLATFORM = new BlockPos(4, 1, 4);

    /** Runs {@code body} in the End through a {@link DimensionSite} on the {@code index}th
     *  pillar. */
    private static void inTheEnd(GameTestHelper helper, int index,
                                            Consumer<DimensionSite> body) {
        // Pillars are 16 blocks apart along x. For example index 4 sits at x 64, z 512.
        DimensionSite.run(helper, Level.END, new BlockPos(16 * index, 0, 512),
                DISPLACER, REACH, body);
    }

    /** {@link #place(DimensionSite, int, Direction)} facing down. */
    private static EndDisplacerBlockEntity place(DimensionSite site, int zone) {
        return place(site, zone, Direction.DOWN);
    }

    private static EndDisplacerBlockEntity place(DimensionSite site, int zone,
                                                 Direction facing) {
        return site.place(VoidworksBlocks.END_DISPLACER.get().defaultBlockState()
                .setValue(EndDisplacerBlock.FACING, facing), zone, EndDisplacerBlockEntity.class);
    }
}
