package io.github.quavotor.voidworks.gametest;

import com.google.common.collect.Maps;
import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksCapabilities;
import io.github.quavotor.voidworks.displacer.DisplacerBlockEntity;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * A test site in another dimension, addressed relative to {@code corner}, with a Displacer at {@code displacer}.
 *
 * <p>Item entities that join the site's level while a test runs are recorded in {@code dropped} and kept out of the
 * world; every block the test sets is remembered in {@code touched} so it can be cleared afterwards.
 */
record DimensionSite(
        GameTestHelper helper,
        ServerLevel level,
        BlockPos corner,
        BlockPos displacer,
        int reach,
        List<Item> dropped,
        Set<BlockPos> touched)
{
    /** Runs {@code body} against a site in {@code dimension}, then clears the site and lets the test succeed. */
    static void run(
            GameTestHelper helper, ResourceKey<Level> dimension, BlockPos corner, BlockPos displacer, int reach, Consumer<DimensionSite> body)
    {
        // The dimension must be loaded here, or level is null and the site fails at its first use.
        ServerLevel level = helper.getLevel().getServer().getLevel(dimension);
        DimensionSite site = new DimensionSite(helper, level, corner, displacer, reach, new ArrayList<>(), new HashSet<>());
        // The shift is floor division by 16, so negative coordinates also work: x = -1 is chunk -1
        // and x = 35 is chunk 2. Only the corner's chunk is forced.
        int chunkX = corner.getX() >> 4;
        int chunkZ = corner.getZ() >> 4;

        // Records items dropped in the site's level and cancels their spawning.
        Consumer<EntityJoinLevelEvent> drops = event -> {
            // Matching by identity leaves drops in every other level alone.
            if (event.getLevel() == level
                    && event.getEntity() instanceof ItemEntity item)
            {
                // Only the item type is kept, so a stack of three counts as one entry.
                site.dropped().add(item.getItem().getItem());
                event.setCanceled(true);
            }
        };

        // Keeps the site's chunk loaded while the body runs.
        level.setChunkForced(chunkX, chunkZ, true);
        NeoForge.EVENT_BUS.addListener(drops);
        try {
            // The finally block removes the listener and unforces the chunk even when an assertion
            // throws. Otherwise later tests would keep losing their drops.
            body.accept(site);
        } finally {
            // The listener is removed before clear(), so items spilled while clearing are neither
            // recorded nor cancelled.
            NeoForge.EVENT_BUS.unregister(drops);
            site.clear();
            level.setChunkForced(chunkX, chunkZ, false);
        }
        // This is reached only if the body returns normally. A thrown assertion fails the test
        // instead.
        helper.succeed();
    }

    /** The absolute position of a position given relative to the site's corner. */
    BlockPos abs(BlockPos pos) {
        // For example, corner (100, 64, -20) and pos (2, 0, 1) give (102, 64, -19).
        return corner.offset(pos);
    }

    BlockState state(BlockPos pos) {
        return level.getBlockState(abs(pos));
    }

    /** Places a block in the site and remembers its position, so that {@link #clear()} removes it. */
    void set(BlockPos pos, BlockState state) {
        touched.add(abs(pos));
        level.setBlockAndUpdate(abs(pos), state);
    }

    /** Places the Displacer at {@link #displacer} and sets its zone. */
    <T extends DisplacerBlockEntity> T place(BlockState state, int zone, Class<T> type) {
        set(displacer, state);
        // type must match the block entity that the state creates, or the cast throws.
        T entity = type.cast(level.getBlockEntity(abs(displacer)));
        entity.setZone(zone);
        return entity;
    }

    /** Puts {@code count} Copper Blocks into the Displacer's first slot. */
    void feed(DisplacerBlockEntity entity, int count) {
        entity.inventory().set(0, ItemResource.of(Items.COPPER_BLOCK), count);
    }

    /**
     * Pays the machine's full dormancy cost out of a store of motes, and checks that it was paid exactly.
     */
    void payInFull(Dormancy.Holder machine) {
        int local = pressure(displacer);
        // Motes three grades above the local pressure.
        int grade = local + 3;
        Dormancy dormancy = machine.dormancy();
        // Integer division drops the remainder, and the extra mote covers it. With cost 100 and a
        // release of 8, that is 12 + 1 = 13 motes, worth 104.
        int count = (int) (dormancy.cost() / VoidEnergy.release(grade, local).orElseThrow()) + 1;
        MoteStore store = new MoteStore().add(grade, count);
        dormancy.payFrom(level, store, abs(displacer).getCenter());
        // The check is exact equality, so both overpaying and underpaying fail.
        assertTrue(dormancy.paid() == dormancy.cost(), "the Displacer was paid " + dormancy.paid());
    }

    void tick(DisplacerBlockEntity entity, int ticks) {
        // Ticking stops early once the entity has been removed.
        for (int i = 0; i < ticks && !entity.isRemoved(); i++) {
            entity.serverTick(level);
        }
    }

    /** Whether the Displacer's block state shows it as dormant. */
    boolean dormantLook() {
        BlockState state = state(displacer);
        // The hasProperty check makes any other block read as not dormant instead of throwing.
        return state.hasProperty(Dormancy.DORMANT) && state.getValue(Dormancy.DORMANT);
    }

    /** The void pressure at {@code pos} in the site. */
    int pressure(BlockPos pos) {
        return VoidPressure.at(level, abs(pos));
    }

    /** Puts {@code count} motes of {@code grade} into the network at {@code pos}, and insists on every one of them. */
    void insert(BlockPos pos, int grade, int count) {
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = VoidstoneNetworks.of(level).deposit(abs(pos), MoteResource.of(grade), count, transaction);
            assertTrue(inserted == count, "the network at " + pos + " took " + inserted + " of " + count + " motes");
            // If the assertion throws, the transaction closes without a commit and the insertion
            // is undone.
            transaction.commit();
        }
    }

    /** The motes on offer in the network at {@code pos}, by grade. */
    Map<Integer, Integer> motes(BlockPos pos) {
        var network = VoidstoneNetworks.of(level).at(abs(pos));
        // A missing network reads as no motes rather than failing.
        return network.isEmpty() ? Map.of() : Maps.transformValues(network.get().countByGrade(), Long::intValue);
    }

    void assertVoidstone(BlockPos pos) {
        assertTrue(state(pos).is(VoidworksBlocks.VOIDSTONE.get()), "there is " + state(pos) + " at " + pos + ", not Voidstone");
    }

    void assertVoidstone(BlockPos pos, HarvestKind kind) {
        assertVoidstone(pos);
        HarvestKind look = state(pos).getValue(VoidstoneBlock.KIND);
        assertTrue(look == kind, "the Voidstone at " + pos + " looks like " + look + ", not " + kind);
    }

    void assertTrue(boolean condition, String message) {
        helper.assertTrue(condition, message);
    }

    /**
     * Sets every touched block, and every block within {@code reach} of the Displacer, to air.
     */
    void clear() {
        BlockPos around = abs(displacer);
        for (BlockPos pos : BlockPos.betweenClosed(around.offset(-reach, -reach, -reach), around.offset(reach, reach, reach))) {
            // betweenClosed reuses one mutable position, so each position is copied. With reach 2,
            // the cube is 5 × 5 × 5 = 125 blocks.
            touched.add(pos.immutable());
        }
        for (BlockPos pos : touched) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        }
    }
}
