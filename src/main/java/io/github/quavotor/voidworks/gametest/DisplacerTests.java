/*
 * Registers game tests that place an Overworld Displacer in a test structure, set it up directly
 * through its block entity, and then check the world, its inventory, its Voidstone network's motes
 * and its report. Most tests share three helpers: place sets the block and its zone, feed
 * overwrites input slot 0, and output sums the output slots. Harvest tests poll with succeedWhen,
 * so they pass on the first tick all assertions hold before their timeout. The stall tests instead
 * check once after three harvest intervals, and the item-face, hand and Nether tests act within a
 * single tick.
 */
package io.github.quavotor.voidworks.gametest;

import com.google.common.collect.Maps;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.displacer.DisplacerBlockEntity;
import io.github.quavotor.voidworks.displacer.DisplacerReport;
import io.github.quavotor.voidworks.displacer.OverworldDisplacerBlockEntity;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Game tests for the Overworld Displacer: its harvests, the Voidstone and Motes it leaves, its item face,
 * its stalls, its report, and that it refuses to work where the harvest kind is not the Overworld's.
 */
final class DisplacerTests {

    /** Where most tests place the Displacer. */
    private static final BlockPos DISPLACER = new BlockPos(4, 1, 4);
    /**
     * The floor block under the Displacer. The stall tests assert it is stone when nothing has
     * been harvested, so tests that need other terrain replace it first.
     */
    private static final BlockPos BELOW = DISPLACER.below();
    /**
     * Timeout for the harvest tests. succeedWhen keeps retrying its assertions until this many
     * ticks have passed, so any expected harvest or stall must happen well inside it.
     */
    private static final int TICKS = 400;

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private DisplacerTests() {}

    /**
     * Each entry pairs a test name with its timeout in ticks and its method. Tests that finish in
     * the same tick get 1, and the piston test gets 40 to cover its 10-tick wait.
     */
    static void register(VoidworksGameTests.Registrar tests) {
        tests.test("a_displacer_swaps_a_fed_block_for_the_terrain_beside_it_leaving_voidstone_and_motes",
                TICKS, DisplacerTests::firstHarvest);
        tests.test("a_displacer_harvests_nearest_first_and_its_spent_zone_becomes_voidstone_keeping_its_motes",
                TICKS, DisplacerTests::nearestFirstUntilSpent);
        tests.test("a_displacer_on_grass_harvests_the_grass", TICKS, DisplacerTests::harvestsGrass);
        tests.test("a_displacer_that_can_reach_no_terrain_before_its_first_harvest_pops_off",
                TICKS, DisplacerTests::popsOffNeverHarvested);
        tests.test("a_displacer_that_can_reach_no_more_terrain_becomes_voidstone_keeping_its_motes",
                TICKS, DisplacerTests::exhausted);
        tests.test("a_displacers_item_face_takes_only_a_density_above_0_and_gives_only_its_output",
                1, DisplacerTests::itemFace);
        tests.test("a_displacer_whose_output_is_full_stalls", TICKS, DisplacerTests::fullOutputStalls);
        tests.test("a_displacer_whose_network_cannot_take_the_harvest_stalls", TICKS, DisplacerTests::fullNetworkStalls);
        tests.test("a_displacer_and_voidstone_cannot_be_broken_or_moved", 40, DisplacerTests::cannotBeBrokenOrMoved);
        tests.test("a_displacers_output_gets_what_the_displacement_table_gives_for_the_terrain_and_density",
                TICKS, DisplacerTests::displacementTable);
        tests.test("a_displacers_output_gets_the_terrain_block_for_a_density_the_table_does_not_name",
                TICKS, DisplacerTests::displacementTableDefault);
        tests.test("a_displacer_where_the_harvest_kind_is_not_overworld_harvests_nothing_and_pops_off",
                1, DisplacerTests::refusesOutsideTheOverworldKind);
        tests.test("an_empty_hand_takes_back_a_displacers_fed_blocks", 1, DisplacerTests::givesBackFed);
        tests.test("a_displacers_report_names_its_fed_block_and_the_harvests_left_in_its_zone",
                TICKS, DisplacerTests::report);
    }

    private static void firstHarvest(GameTestHelper helper) {
        var displacer = place(helper, DISPLACER, 2);
        feed(displacer, Items.COPPER_BLOCK, 1);
        // Read once, before any harvest, so the expected grade comes from the pressure under the
        // Displacer before the swap. The motes are expected one grade above it.
        int grade = pressure(helper, BELOW) + 1;

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), BELOW);
            helper.assertTrue(displacer.inventory().getAmountAsInt(0) == 0,
                    "the fed copper block was not taken");
            helper.assertTrue(output(displacer, Items.STONE) == 1,
                    "the output holds " + output(displacer, Items.STONE) + " stone, not the 1 swapped out");
            var motes = motes(helper, BELOW);
            // Map.equals demands exactly one grade key holding exactly one copper block's motes.
            // Motes at any other grade, or left over from elsewhere, fail the test.
            helper.assertTrue(motes.equals(Map.of(grade, VoidworksConfig.motes(1))),
                    "the network holds " + motes + ", not a copper block's "
                            + VoidworksConfig.motes(1) + " motes of grade " + grade);
            helper.assertBlockPresent(VoidworksBlocks.OVERWORLD_DISPLACER.get(), DISPLACER);
            helper.assertBlockProperty(BELOW, VoidstoneBlock.KIND, HarvestKind.OVERWORLD);
        });
    }

    private static void nearestFirstUntilSpent(GameTestHelper helper) {
        // A zone of 5 with six blocks fed means the zone runs out while one copper block is still
        // left.
        var displacer = place(helper, DISPLACER, 5);
        feed(displacer, Items.COPPER_BLOCK, 6);
        int grade = pressure(helper, BELOW) + 1;
        // The five blocks nearest the Displacer: the block below and its four horizontal
        // neighbours. The test expects exactly these to turn to Voidstone.
        BlockPos[] floor = {
                BELOW,
                BELOW.north(), BELOW.south(), BELOW.east(), BELOW.west() };
        // A survival mock player, used only as the hand that empties the output.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.succeedWhen(() -> {
            // A spent Displacer turns to Voidstone only with its output empty, so a hand takes it.
            displacer.giveOutput(player);
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), DISPLACER);
            for (BlockPos pos : floor) {
                helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), pos);
            }
            // The block two below and the diagonal neighbour must stay untouched, which shows the
            // five harvests stopped at the nearest five.
            helper.assertBlockNotPresent(VoidworksBlocks.VOIDSTONE.get(), BELOW.below());
            helper.assertBlockPresent(Blocks.STONE, BELOW.north().east());

            // grown() holds absolute positions, so the relative BELOW is converted before the
            // comparison.
            helper.assertTrue(displacer.grown().getFirst().equals(helper.absolutePos(BELOW)),
                    "it harvested " + displacer.grown().getFirst() + " first, not the position below it");
            var motes = motes(helper, DISPLACER);
            // Five harvests of one copper block each, all at the same grade. For example, a grade
            // of 3 is expected as {3 = 5 × motes(1)}.
            helper.assertTrue(motes.equals(Map.of(grade, 5 * VoidworksConfig.motes(1))),
                    "the network holds " + motes + ", not five harvests' motes of grade " + grade);
            // Six are fed but only five are spent, so one copper block remains to be dropped once
            // the zone is spent. The harvested stone went to the hand.
            helper.assertItemEntityPresent(Items.COPPER_BLOCK, DISPLACER, 2.0);
            helper.assertTrue(player.getInventory().countItem(Items.STONE) == 5, "the hand did not get the 5 stone");
        });
    }

    private static void harvestsGrass(GameTestHelper helper) {
        // The grass sits one block above the structure's usual floor, and the Displacer goes
        // directly on it, so the grass is the block below it.
        BlockPos grass = new BlockPos(4, 2, 4);
        BlockPos above = grass.above();
        helper.setBlock(grass, Blocks.GRASS_BLOCK);
        var displacer = place(helper, above, 2);
        feed(displacer, Items.COPPER_BLOCK, 1);

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), grass);
            // The harvested grass is expected as a grass block in its output.
            helper.assertTrue(output(displacer, Items.GRASS_BLOCK) == 1, "the output holds no grass block");
        });
    }

    private static void popsOffNeverHarvested(GameTestHelper helper) {
        // Placed at y = 3 so that it stands in the air, with a zone of 64 so that reach does not
        // limit it. The test expects it to remove itself rather than harvest.
        BlockPos floating = new BlockPos(4, 3, 4);
        var displacer = place(helper, floating, 64);
        feed(displacer, Items.COPPER_BLOCK, 1);

        helper.succeedWhen(() -> {
            // Air where it stood, plus both item entities within 2 blocks, shows that it dropped
            // itself and its fed block.
            helper.assertBlockPresent(Blocks.AIR, floating);
            helper.assertItemEntityPresent(VoidworksBlocks.OVERWORLD_DISPLACER_ITEM.get(), floating, 2.0);
            helper.assertItemEntityPresent(Items.COPPER_BLOCK, floating, 2.0);
        });
    }

    private static void exhausted(GameTestHelper helper) {
        // A single stone block under a Displacer with a zone of 64 and two fed blocks. Only one
        // harvest is expected, leaving one copper block to drop.
        BlockPos stone = new BlockPos(4, 2, 4);
        BlockPos above = stone.above();
        helper.setBlock(stone, Blocks.STONE);
        var displacer = place(helper, above, 64);
        feed(displacer, Items.COPPER_BLOCK, 2);
        int grade = pressure(helper, stone) + 1;
        var player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.succeedWhen(() -> {
            // It turns to Voidstone only with its output empty, so a hand takes the stone.
            displacer.giveOutput(player);
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), stone);
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), above);
            // One harvest's motes at the stone's grade. A second harvest would double the count
            // and fail.
            var motes = motes(helper, above);
            helper.assertTrue(motes.equals(Map.of(grade, VoidworksConfig.motes(1))),
                    "the network holds " + motes + " after its one harvest");
            helper.assertItemEntityPresent(Items.COPPER_BLOCK, above, 2.0);
        });
    }

    private static void itemFace(GameTestHelper helper) {
        // The whole test runs in one tick (timeout 1), so nothing here waits on a harvest.
        var displacer = place(helper, DISPLACER, 1);
        // Queries the block's item capability from the top face. The assertions treat slot 0 as
        // the input and the output slots as extract-only.
        var face = helper.getLevel().getCapability(Capabilities.Item.BLOCK,
                helper.absolutePos(DISPLACER), Direction.UP);
        helper.assertTrue(face != null, "the Displacer has no item capability");

        // Puts 2 dirt in the first output slot so there is something to extract later.
        displacer.inventory().set(1, ItemResource.of(Items.DIRT), 2);
        // Each transaction is committed. Closing it without commit would roll back the inserts,
        // and the later check for 4 iron blocks in slot 0 would fail.
        try (Transaction tx = Transaction.openRoot()) {
            helper.assertTrue(face.insert(ItemResource.of(Items.COBBLESTONE), 4, tx) == 0,
                    "the input took cobblestone, of Density 0");
            helper.assertTrue(face.insert(ItemResource.of(Items.STONE), 4, tx) == 0,
                    "the input took stone, of Density 0");
            helper.assertTrue(face.insert(ItemResource.of(Items.DIRT), 4, tx) == 0,
                    "the output took dirt in");
            // The full 4 must be accepted, not just part of them.
            helper.assertTrue(face.insert(ItemResource.of(Items.IRON_BLOCK), 4, tx) == 4,
                    "the input refused iron blocks");
            tx.commit();
        }
        try (Transaction tx = Transaction.openRoot()) {
            // Fed blocks must not come back out through the capability. Only the output gives
            // items, as the dirt check that follows shows.
            helper.assertTrue(face.extract(ItemResource.of(Items.IRON_BLOCK), 4, tx) == 0,
                    "the input gave back what was fed");
            helper.assertTrue(face.extract(ItemResource.of(Items.DIRT), 4, tx) == 2,
                    "the output did not give its dirt");
            tx.commit();
        }
        // Reads slot 0 after both commits, which confirms the inserted iron stayed and was not
        // extracted.
        helper.assertTrue(displacer.inventory().getAmountAsInt(0) == 4,
                "the input does not hold the 4 iron blocks");
        helper.succeed();
    }

    private static void fullOutputStalls(GameTestHelper helper) {
        var displacer = place(helper, DISPLACER, 2);
        // Fills every output slot with a full stack of dirt, so a harvest has nowhere to put its
        // item.
        for (int slot = 1; slot <= DisplacerBlockEntity.OUTPUT_SLOTS; slot++) {
            displacer.inventory().set(slot, ItemResource.of(Items.DIRT), 64);
        }
        feed(displacer, Items.COPPER_BLOCK, 1);
        assertStalled(helper, displacer, Items.COPPER_BLOCK, DisplacerBlockEntity.Stall.OUTPUT_FULL);
    }

    private static void fullNetworkStalls(GameTestHelper helper) {
        int motes = VoidworksConfig.motes(4);
        // Guards the test's premise. If the config let one Voidstone hold a diamond block's motes,
        // a network-full stall could never happen and the test would prove nothing.
        helper.assertTrue(motes > VoidworksConfig.voidstoneCapacity(),
                "this test needs a diamond block's " + motes + " motes to be more than a Voidstone holds, "
                        + VoidworksConfig.voidstoneCapacity());
        var displacer = place(helper, DISPLACER, 2);
        feed(displacer, Items.DIAMOND_BLOCK, 1);
        assertStalled(helper, displacer, Items.DIAMOND_BLOCK, DisplacerBlockEntity.Stall.NETWORK_FULL);
    }

    /**
     * After three harvest intervals, checks that the Displacer harvested nothing, still holds its one fed
     * block and reports the given stall.
     */
    private static void assertStalled(GameTestHelper helper, OverworldDisplacerBlockEntity displacer, Item fed,
                                       DisplacerBlockEntity.Stall stall) {
        // Computed as a long so the multiplication cannot overflow int. The extra 5 ticks give a
        // margin past the third interval. TICKS must exceed this total, or the test times out
        // before checking.
        long threeIntervals = 3L * VoidworksConfig.harvestInterval();
        helper.runAfterDelay(threeIntervals + 5, () -> {
            // Stone still below and the Displacer still standing show that no harvest happened.
            helper.assertBlockPresent(Blocks.STONE, BELOW);
            helper.assertBlockPresent(VoidworksBlocks.OVERWORLD_DISPLACER.get(), DISPLACER);
            helper.assertTrue(displacer.inventory().getResource(0).is(fed)
                            && displacer.inventory().getAmountAsInt(0) == 1,
                    "the fed block was taken");

            var report = DisplacerReport.of(displacer, helper.getLevel());
            // stall() is an Optional. A stall of a different kind, or no stall, both fail.
            helper.assertTrue(report.stall().equals(Optional.of(stall)),
                    "it reports " + report.stall() + ", not stalled by " + stall);
            helper.succeed();
        });
    }

    /**
     * A survival player makes no progress breaking a Displacer or Voidstone, and a powered piston behind
     * either does not push it.
     */
    private static void cannotBeBrokenOrMoved(GameTestHelper helper) {
        // Three blocks north of the Displacer, so each block's piston and redstone row stays
        // separate from the other's.
        BlockPos voidstone = new BlockPos(4, 1, 1);
        place(helper, DISPLACER, 64);
        helper.setBlock(voidstone, VoidworksBlocks.VOIDSTONE.get());
        var player = helper.makeMockPlayer(GameType.SURVIVAL);

        for (BlockPos pos : new BlockPos[] { DISPLACER, voidstone }) {
            BlockPos absolute = helper.absolutePos(pos);
            // Destroy progress is per tick. Zero means a survival player can never finish breaking
            // the block.
            float progress = helper.getLevel().getBlockState(absolute)
                    .getDestroyProgress(player, helper.getLevel(), absolute);
            helper.assertTrue(progress == 0, "a survival player makes " + progress
                    + " progress a tick breaking " + helper.getLevel().getBlockState(absolute));

            // A piston west of the block, facing east into it, powered by a redstone block behind
            // it. After 10 ticks, the target still in place with air east of it shows it was not
            // pushed.
            helper.setBlock(pos.west(), Blocks.PISTON.defaultBlockState()
                    .setValue(PistonBaseBlock.FACING, Direction.EAST));
            helper.setBlock(pos.west(2), Blocks.REDSTONE_BLOCK);
        }
        helper.runAfterDelay(10, () -> {
            helper.assertBlockPresent(VoidworksBlocks.OVERWORLD_DISPLACER.get(), DISPLACER);
            helper.assertBlockPresent(Blocks.AIR, DISPLACER.east());
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), voidstone);
            helper.assertBlockPresent(Blocks.AIR, voidstone.east());
            helper.succeed();
        });
    }

    /** Tuff harvested with a copper block fed gives the table's flint, not the tuff itself. */
    private static void displacementTable(GameTestHelper helper) {
        // Tuff replaces the floor below, so it becomes the harvested terrain.
        helper.setBlock(BELOW, Blocks.TUFF);
        var displacer = place(helper, DISPLACER, 1);
        feed(displacer, Items.COPPER_BLOCK, 1);

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), BELOW);
            helper.assertTrue(output(displacer, Items.FLINT) == 2,
                    "the output holds " + output(displacer, Items.FLINT) + " flint, not the table's 2");
            helper.assertTrue(output(displacer, Items.TUFF) == 0,
                    "the output holds the tuff itself");
        });
    }

    /** With an iron block fed, the table names nothing for tuff, so the tuff itself is given. */
    private static void displacementTableDefault(GameTestHelper helper) {
        helper.setBlock(BELOW, Blocks.TUFF);
        var displacer = place(helper, DISPLACER, 1);
        feed(displacer, Items.IRON_BLOCK, 1);

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), BELOW);
            helper.assertTrue(output(displacer, Items.TUFF) == 1,
                    "the output holds " + output(displacer, Items.TUFF) + " tuff, not the 1 swapped out");
            helper.assertTrue(output(displacer, Items.FLINT) == 0,
                    "the output holds the table's flint for another Density");
        });
    }

    /**
     * Placed in the Nether over stone, a fed Displacer ticks once, leaves the stone standing and drops
     * itself and its fed block.
     */
    private static void refusesOutsideTheOverworldKind(GameTestHelper helper) {
        // Uses the server's real Nether level with absolute coordinates outside the test
        // structure. Everything placed there must be cleared by this test.
        ServerLevel nether = helper.getLevel().getServer().getLevel(Level.NETHER);
        BlockPos pos = new BlockPos(8, 100, 8);
        BlockPos stone = pos.below();
        var dropped = new ArrayList<Item>();
        // Records each item entity joining the Nether and cancels it. The assertions then check
        // the recorded items instead of entities in the world.
        Consumer<EntityJoinLevelEvent> drops = event -> {
            if (event.getLevel() == nether && event.getEntity() instanceof ItemEntity item) {
                dropped.add(item.getItem().getItem());
                event.setCanceled(true); // record the drops instead of spawning them in the Nether
            }
        };
        // Registered before the block is placed and ticked, so any drop during setup or the tick
        // is caught.
        NeoForge.EVENT_BUS.addListener(drops);
        nether.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        nether.setBlockAndUpdate(pos, VoidworksBlocks.OVERWORLD_DISPLACER.get().defaultBlockState());
        try {
            var displacer = (OverworldDisplacerBlockEntity) nether.getBlockEntity(pos);
            displacer.setZone(2);
            displacer.inventory().set(0, ItemResource.of(Items.COPPER_BLOCK), 1);

            // Ticks the block entity once directly, so the checks that follow see the result of
            // exactly one server tick.
            displacer.serverTick(nether);
            helper.assertTrue(nether.getBlockState(pos).isAir(),
                    "it still stands in the Nether: " + nether.getBlockState(pos));
            helper.assertTrue(nether.getBlockState(stone).is(Blocks.STONE),
                    "it harvested the stone below it: " + nether.getBlockState(stone));
            helper.assertTrue(dropped.contains(VoidworksBlocks.OVERWORLD_DISPLACER_ITEM.get())
                            && dropped.contains(Items.COPPER_BLOCK),
                    "it should drop itself and its fed block, dropped " + dropped);
        } finally {
            // The finally block runs even if an assertion throws, so the Nether positions are
            // always set back to air.
            NeoForge.EVENT_BUS.unregister(drops);
            nether.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            nether.setBlockAndUpdate(stone, Blocks.AIR.defaultBlockState());
        }
        helper.succeed();
    }

    /** An empty hand takes back what it was fed — all of it, not one block. */
    private static void givesBackFed(GameTestHelper helper) {
        var displacer = place(helper, DISPLACER, 2);
        // Three blocks fed, so the test can tell taking all of them from taking one.
        feed(displacer, Items.DIAMOND_BLOCK, 3);

        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A fresh mock player has an empty hand, which is what triggers giving back the fed
        // blocks.
        helper.useBlock(DISPLACER, player);

        helper.assertTrue(displacer.inventory().getAmountAsInt(0) == 0,
                "the input still holds its fed blocks");
        helper.assertTrue(player.getInventory().countItem(Items.DIAMOND_BLOCK) == 3,
                "the player got " + player.getInventory().countItem(Items.DIAMOND_BLOCK) + " diamond blocks back, not 3");
        helper.succeed();
    }

    /** Its report names what is fed and how much zone it has left to spend. */
    private static void report(GameTestHelper helper) {
        var displacer = place(helper, DISPLACER, 5);
        feed(displacer, Items.COPPER_BLOCK, 3);

        // Taken before any tick. With a zone of 5, it should report 5 harvests left.
        var before = DisplacerReport.of(displacer, helper.getLevel());
        helper.assertTrue(before.harvestsLeft() == 5,
                "it reports " + before.harvestsLeft() + " harvests left before its first, not 5");

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(VoidworksBlocks.VOIDSTONE.get(), BELOW);
            var report = DisplacerReport.of(displacer, helper.getLevel());
            // Three copper blocks minus the one spent on the first harvest leaves 2 fed. Four
            // harvests left are expected after that harvest.
            helper.assertTrue(report.fed().is(Items.COPPER_BLOCK) && report.fed().getCount() == 2,
                    "it reports " + report.fed() + " fed, not the 2 copper blocks left");
            helper.assertTrue(report.harvestsLeft() == 4,
                    "it reports " + report.harvestsLeft() + " harvests left, not 4");
            helper.assertTrue(report.stall().isEmpty(), "it reports stalled by " + report.stall());
        });
    }

    // ---------------------------------------------------------------- shared

    private static OverworldDisplacerBlockEntity place(GameTestHelper helper, BlockPos pos, int zone) {
        // Sets the block, fetches its typed block entity and applies the zone. Callers then change
        // its inventory directly through the returned entity.
        helper.setBlock(pos, VoidworksBlocks.OVERWORLD_DISPLACER.get());
        var displacer = helper.getBlockEntity(pos, OverworldDisplacerBlockEntity.class);
        displacer.setZone(zone);
        return displacer;
    }

    private static void feed(OverworldDisplacerBlockEntity displacer, Item item, int count) {
        // Overwrites input slot 0 rather than adding to it, so it replaces whatever was there.
        displacer.inventory().set(0, ItemResource.of(item), count);
    }

    /** What its nine-slot Output holds of {@code item}. */
    private static int output(OverworldDisplacerBlockEntity displacer, Item item) {
        // Sums slots 1 to OUTPUT_SLOTS inclusive and skips slot 0, the input. For example, two
        // slots holding 1 flint each give 2.
        int count = 0;
        for (int slot = 1; slot <= DisplacerBlockEntity.OUTPUT_SLOTS; slot++) {
            if (displacer.inventory().getResource(slot).is(item)) {
                count += displacer.inventory().getAmountAsInt(slot);
            }
        }
        return count;
    }

    /** The Void pressure at {@code pos}. */
    static int pressure(GameTestHelper helper, BlockPos pos) {
        // Converts the test-relative position to absolute before asking for the level's pressure.
        return VoidPressure.at(helper.getLevel(), helper.absolutePos(pos));
    }

    /** What the network reachable from {@code pos} holds, by grade. */
    static Map<Integer, Integer> motes(GameTestHelper helper, BlockPos pos) {
        // Looks up the network through the Voidstone at the absolute position. No network there
        // gives an empty map, so an equality check against an expected grade fails with a readable
        // message.
        var network = VoidstoneNetworks.of(helper.getLevel()).at(helper.absolutePos(pos));
        // transformValues gives a view that narrows each long count to int. Map.equals compares
        // entries, so the view can be compared directly with Map.of.
        return network.isEmpty() ? Map.of() : Maps.transformValues(network.get().countByGrade(), Long::intValue);
    }
}
