/*
 * Game tests for the Nether Displacer. Five lava-harvest tests run through DimensionSite in the
 * vanilla Nether, and four run in the ordinary test structure against the fluid face, bucket use,
 * the dimension gate and the recipe. A harvest test lays out lava around a fixed Displacer
 * position, places the block with place and feeds it. It usually pays the dormant cost, then ticks
 * a multiple of VoidworksConfig.harvestInterval() and checks what it grew, its tank, its motes and
 * the blocks left behind. Tank contents are read from slot 0 and checked with assertLava, which
 * compares both fluid and amount.
 */
package io.github.quavotor.voidworks.gametest;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.displacer.DisplacerBlockEntity;
import io.github.quavotor.voidworks.displacer.NetherDisplacerBlock;
import io.github.quavotor.voidworks.displacer.NetherDisplacerBlockEntity;
import io.github.quavotor.voidworks.pressure.HarvestKind;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The Nether Displacer driven for real.
 *
 * <p>The harvest tests run in the vanilla Nether, each in its own zone far from the others, so one test's
 * harvested cells and motes never reach another's counts.
 */
final class NetherDisplacerTests {
    /**
     * Value passed to the registrar for the fluid face, bucket and recipe tests.
     */
    private static final int ONE_TICK = 1;

    /**
     * Displacer position handed to DimensionSite.run for every Nether zone; each lava layout is
     * built relative to it, mostly through BELOW.
     */
    private static final BlockPos DISPLACER = new BlockPos(8, 160, 8);
    /** The block the Displacer sits on. */
    private static final BlockPos BELOW = DISPLACER.below();
    /**
     * Passed unchanged to DimensionSite.run for every Nether zone.
     */
    private static final int REACH = 4;
    /**
     * Position inside the ordinary test structure for the tests that do not use the Nether; the
     * gate test expects stone directly below it.
     */
    private static final BlockPos ON_PLATFORM = new BlockPos(4, 1, 4);
    /**
     * The default lava state is a source block at level 0; growsAlongLava sets a nonzero level to
     * get flowing lava.
     */
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();

    private NetherDisplacerTests() {}

    static void register(VoidworksGameTests.Registrar tests) {
        tests.test(
                "a_nether_displacer_displaces_a_lava_source_touching_it_into_its_tank_for_a_fed_block_leaving_voidstone_and_motes",
                1,
                helper -> inTheNether(helper, 0, NetherDisplacerTests::displacesIntoItsTank));
        tests.test(
                "a_nether_displacer_grows_along_the_lava_sources_its_voidstone_touches_nearest_first_and_not_through_flowing_lava",
                1,
                helper -> inTheNether(helper, 1, NetherDisplacerTests::growsAlongLava));

        tests.test(
                "a_nether_displacers_full_tank_stalls_it_until_its_fluid_face_is_drained",
                1,
                helper -> inTheNether(helper, 2, NetherDisplacerTests::fullTankStalls));

        tests.test(
                "a_nether_displacer_placed_dormant_harvests_nothing_until_it_has_soaked_its_cost",
                1,
                helper -> inTheNether(helper, 3, NetherDisplacerTests::dormantUntilPaid));

        tests.test(
                "a_nether_displacer_that_can_reach_no_lava_source_pops_off",
                1,
                helper -> inTheNether(helper, 4, NetherDisplacerTests::popsOffWithNoLava));

        tests.test(
                "a_nether_displacers_fluid_face_gives_its_lava_and_takes_none",
                ONE_TICK,
                NetherDisplacerTests::fluidFace);

        tests.test(
                "an_empty_bucket_used_on_a_nether_displacer_takes_a_bucket_of_its_lava",
                ONE_TICK,
                NetherDisplacerTests::bucketDrains);

        tests.test(
                "a_nether_displacer_where_the_harvest_kind_is_not_nether_harvests_nothing_and_pops_off",
                40,
                NetherDisplacerTests::refusesOutsideTheNether);

        tests.test("the_nether_displacer_has_a_recipe", ONE_TICK, NetherDisplacerTests::hasARecipe);
    }

    // -- The lava harvest itself ----------------------------------------------------------------

    private static void displacesIntoItsTank(DimensionSite site) {
        site.set(BELOW, LAVA);
        // A second source further down, which the one fed block must not pay for.
        site.set(BELOW.below(), LAVA);

        NetherDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);
        site.payInFull(displacer);

        // Three intervals give it time to take more than one source, so the checks below show that
        // the single fed block, not time, is what limits it.
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        // It took exactly the one source it was fed for.
        site.assertTrue(
                displacer.grown().equals(List.of(site.abs(BELOW))),
                "it harvested " + displacer.grown() + ", not the lava below it alone");
        site.assertVoidstone(BELOW, HarvestKind.NETHER);
        site.assertTrue(
                site.state(BELOW.below()).is(Blocks.LAVA), "it harvested the lava it had no fed block for: "
                        + site.state(BELOW.below()));
        // Fed block in, Void Stone out, one for one.
        site.assertTrue(displacer.fed().isEmpty(), "it still holds " + displacer.fed());

        // The lava is in its tank and its motes in the local network.
        assertLava(site, displacer, 1000);
        // Motes are keyed by grade and read from the network at BELOW: one fed block must yield
        // VoidworksConfig.motes(1) of grade 2 and nothing else.
        Map<Integer, Integer> motes = site.motes(BELOW);
        site.assertTrue(
                motes.equals(Map.of(2, VoidworksConfig.motes(1))),
                "the network holds " + motes + ", not a copper block's " + VoidworksConfig.motes(1)
                        + " motes of grade 2");
    }

    private static void growsAlongLava(DimensionSite site) {
        // A three-long row of sources, lava cut off behind netherrack, and flowing lava beside the Displacer,
        // which must be refused.
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 fills BELOW and the two cells east of it, a connected row starting under
            // the Displacer.
            site.set(BELOW.east(i), LAVA);
        }
        // Netherrack at west 1 cuts the source at west 2 off from every harvested cell.
        site.set(BELOW.west(), Blocks.NETHERRACK.defaultBlockState());
        site.set(BELOW.west(2), LAVA);
        site.set(DISPLACER.north(), LAVA.setValue(LiquidBlock.LEVEL, 2));

        NetherDisplacerBlockEntity displacer = place(site, 8);
        // Eight fed blocks but only three reachable sources, so the run stops for lack of lava,
        // not fed blocks, and the tank should reach 3 × 1000 = 3000 mB.
        site.feed(displacer, 8);
        site.payInFull(displacer);

        // Every reachable source, nearest first.
        site.tick(displacer, 10 * VoidworksConfig.harvestInterval());
        // Expected order: the source under it first, then east 1, then east 2, each one step
        // further out.
        List<BlockPos> harvested = List.of(
                site.abs(BELOW),
                site.abs(BELOW.east()),
                site.abs(BELOW.east(2)));
        site.assertTrue(
                displacer.grown().equals(harvested),
                "it harvested " + displacer.grown() + ", not the row " + harvested + " in order");
        // ...and reached neither past the netherrack nor into the flowing lava.
        site.assertTrue(
                site.state(BELOW.west(2)).is(Blocks.LAVA),
                "it reached the lava past the netherrack");
        site.assertTrue(
                site.state(DISPLACER.north()).is(Blocks.LAVA),
                "it harvested the flowing lava");

        assertLava(site, displacer, 3000);
        site.assertVoidstone(DISPLACER, HarvestKind.NETHER);
    }

    /** A Displacer with a full tank stalls, and harvests again once its fluid face is drained. */
    private static void fullTankStalls(DimensionSite site) {
        site.set(BELOW, LAVA);
        site.set(BELOW.below(), LAVA);

        NetherDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);
        site.payInFull(displacer);

        // Filling slot 0 to TANK_CAPACITY before any harvest leaves no room for the 1000 mB one
        // source would add.
        displacer.tank().set(0, FluidResource.of(Fluids.LAVA), NetherDisplacerBlockEntity.TANK_CAPACITY);
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(displacer.grown().isEmpty(), "with a full tank it harvested " + displacer.grown());
        // The reason for not harvesting is read back through stall and must be exactly TANK_FULL.
        Optional<DisplacerBlockEntity.Stall> stall = displacer.stall(site.level());
        site.assertTrue(
                stall.equals(Optional.of(DisplacerBlockEntity.Stall.TANK_FULL)),
                "it says it is stalled by " + stall + ", not a full tank");

        // Drained at the face, as a pipe would, it harvests again.
        ResourceHandler<FluidResource> face =
                site.level().getCapability(Capabilities.Fluid.BLOCK, site.abs(DISPLACER), Direction.UP);
        site.assertTrue(face != null, "it has no fluid face");
        try (Transaction giving = Transaction.openRoot()) {
            // Taking one bucket leaves TANK_CAPACITY − 1000 mB, exactly the room one more source
            // needs.
            int gave = face.extract(FluidResource.of(Fluids.LAVA), 1_000, giving);
            site.assertTrue(gave == 1_000, "its fluid face gave " + gave + " mB, not a bucket's worth");
            giving.commit();
        }
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(
                displacer.grown().size() == 1,
                "drained, it harvested " + displacer.grown() + ", not its one fed block");
        // (TANK_CAPACITY − 1000) + 1000 from the one fed source brings the tank back to full.
        assertLava(site, displacer, NetherDisplacerBlockEntity.TANK_CAPACITY);
    }

    /** An unpaid Displacer grows nothing; once its cost is paid it runs. */
    private static void dormantUntilPaid(DimensionSite site) {
        site.set(BELOW, LAVA);
        site.set(BELOW.below(), LAVA);

        NetherDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);

        // The rest of this test presumes a cost is owed.
        site.assertTrue(displacer.dormancy().cost() > 0, "the Nether Displacer ships no Dormant cost");

        // Three intervals while unpaid must grow nothing and leave it looking Dormant.
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(displacer.grown().isEmpty(), "the Dormant Displacer harvested " + displacer.grown());
        site.assertTrue(site.dormantLook(), "the unpaid Displacer does not look Dormant");

        // Paying and ticking the same three intervals wakes it, and its single fed block limits it
        // to one cell.
        site.payInFull(displacer);
        site.tick(displacer, 3 * VoidworksConfig.harvestInterval());
        site.assertTrue(!site.dormantLook(), "the paid Displacer still looks Dormant");
        site.assertTrue(
                displacer.grown().size() == 1,
                "the woken Displacer harvested " + displacer.grown() + ", not its one fed block");
    }

    /** With no lava source in reach the Displacer breaks, dropping itself and its fed block. */
    private static void popsOffWithNoLava(DimensionSite site) {
        // No lava is placed anywhere in this test; netherrack fills the cell under it.
        site.set(BELOW, Blocks.NETHERRACK.defaultBlockState());
        NetherDisplacerBlockEntity displacer = place(site, 2);
        site.feed(displacer, 1);

        // One tick is enough for it to break; it is never paid, so it is expected to pop off while
        // still unpaid.
        site.tick(displacer, 1);
        site.assertTrue(site.state(DISPLACER).isAir(), "it still stands: " + site.state(DISPLACER));
        site.assertTrue(
                site.dropped().contains(VoidworksBlocks.NETHER_DISPLACER_ITEM.get())
                        && site.dropped().contains(Items.COPPER_BLOCK),
                "it should drop itself and its fed block, dropped " + site.dropped());
    }

    // -- The face --------------------------------------------------------------------------------

    /** Every side gives its lava and none takes any. */
    private static void fluidFace(GameTestHelper helper) {
        // Placed in the test structure rather than the Nether; every check below runs in the same
        // call, before the block has ticked.
        helper.setBlock(ON_PLATFORM, VoidworksBlocks.NETHER_DISPLACER.get());
        NetherDisplacerBlockEntity displacer =
                helper.getBlockEntity(ON_PLATFORM, NetherDisplacerBlockEntity.class);
        // 2000 mB, so a full bucket can be taken from any side.
        displacer.tank().set(0, FluidResource.of(Fluids.LAVA), 2000);

        FluidResource lava = FluidResource.of(Fluids.LAVA);
        // Each of the six sides is tried in turn against the same block.
        for (Direction side : Direction.values()) {
            ResourceHandler<FluidResource> face =
                    helper.getLevel().getCapability(Capabilities.Fluid.BLOCK, helper.absolutePos(ON_PLATFORM), side);
            helper.assertTrue(face != null, "it has no fluid face on its " + side + " side");
            // The transaction is never committed, so closing it rolls back the extract and every
            // side starts again from 2000 mB.
            try (Transaction giving = Transaction.openRoot()) {
                helper.assertTrue(face.insert(lava, 1000, giving) == 0, "its " + side + " face took lava");
                helper.assertTrue(
                        face.extract(lava, 1000, giving) == 1000, "its " + side + " face gave no bucket of lava");
            }
        }
        helper.succeed();
    }

    /** A player holding an empty bucket can fill it from the tank. */
    private static void bucketDrains(GameTestHelper helper) {
        helper.setBlock(ON_PLATFORM, VoidworksBlocks.NETHER_DISPLACER.get());
        NetherDisplacerBlockEntity displacer =
                helper.getBlockEntity(ON_PLATFORM, NetherDisplacerBlockEntity.class);
        // 2000 mB, so one bucket taken leaves 1000 mB behind.
        displacer.tank().set(0, FluidResource.of(Fluids.LAVA), 2000);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // One empty bucket in the main hand; a full exchange leaves one lava bucket and no empty
        // bucket.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        helper.useBlock(ON_PLATFORM, player);

        helper.assertTrue(
                player.getInventory().countItem(Items.LAVA_BUCKET) == 1, "the player has no lava bucket");
        helper.assertTrue(
                player.getInventory().countItem(Items.BUCKET) == 0,
                "the player still has an empty bucket");
        // Consumed from the tank or it could hand out lava twice over.
        int left = displacer.tank().getAmountAsInt(0);
        helper.assertTrue(left == 1000, "its tank holds " + left + " mB, not one bucket's worth");
        helper.succeed();
    }

    // -- The gate ------------------------------------------------------------------------------

    /**
     * Placed outside the Nether it does not stand: both it and its fed block are given back as items,
     * and the block below is left untouched.
     */
    private static void refusesOutsideTheNether(GameTestHelper helper) {
        helper.setBlock(ON_PLATFORM, VoidworksBlocks.NETHER_DISPLACER.get());
        NetherDisplacerBlockEntity displacer =
                helper.getBlockEntity(ON_PLATFORM, NetherDisplacerBlockEntity.class);
        // The fed block is put straight into inventory slot 0 rather than fed through a site.
        displacer.inventory().set(0, ItemResource.of(Items.COPPER_BLOCK), 1);

        // succeedWhen repeats these checks each tick until they all pass or the test times out, so
        // the break may happen on any tick in that window.
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(Blocks.AIR, ON_PLATFORM);
            helper.assertBlockPresent(Blocks.STONE, ON_PLATFORM.below());
            // Both item entities must lie within two blocks of the position.
            helper.assertItemEntityPresent(VoidworksBlocks.NETHER_DISPLACER_ITEM.get(), ON_PLATFORM, 2);
            helper.assertItemEntityPresent(Items.COPPER_BLOCK, ON_PLATFORM, 2);
        });
    }

    // -- The recipe ----------------------------------------------------------------------------

    /** The recipe is registered on the server. */
    private static void hasARecipe(GameTestHelper helper) {
        // The key voidworks:nether_void_displacer is looked up in the server's recipe manager, so
        // the test passes only if that recipe was loaded.
        ResourceKey<Recipe<?>> key =
                ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("voidworks", "nether_void_displacer"));
        helper.assertTrue(
                helper.getLevel().getServer().getRecipeManager().byKey(key).isPresent(),
                "there is no recipe " + key.identifier());
        helper.succeed();
    }

    // -- Helpers -------------------------------------------------------------------------------

    /** A site zoned apart from every other test's, in the vanilla Nether. */
    private static void inTheNether(GameTestHelper helper, int zone, Consumer<DimensionSite> body) {
        // Zone n puts the site origin at x = 16 × n, y = 0, z = 512, so zones 0 to 4 start 16
        // blocks apart; zone 3, for example, starts at (48, 0, 512).
        DimensionSite.run(helper, Level.NETHER, new BlockPos(16 * zone, 0, 512), DISPLACER, REACH, body);
    }

    /**
     * zone is handed straight to site.place together with the block's default state; callers pass
     * 2 or 8.
     */
    private static NetherDisplacerBlockEntity place(DimensionSite site, int zone) {
        return site.place(
                VoidworksBlocks.NETHER_DISPLACER.get().defaultBlockState(),
                zone,
                NetherDisplacerBlockEntity.class);
    }

    /** Lava in its tank at exactly {@code amount} mB. */
    private static void assertLava(DimensionSite site, NetherDisplacerBlockEntity displacer, int amount) {
        // Fluid and amount must both match, so lava at the wrong amount fails, and so does another
        // fluid at the right amount.
        FluidResource held = displacer.tank().getResource(0);
        int count = displacer.tank().getAmountAsInt(0);
        site.assertTrue(
                held.equals(FluidResource.of(Fluids.LAVA)) && count == amount,
                "its tank holds " + count + " mB of " + held + ", not " + amount + " mB of lava");
    }
}
