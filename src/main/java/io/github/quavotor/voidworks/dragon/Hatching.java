package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/// Starts eggs soaking when a player places them by a network, and places a founder egg when an
/// Ender Dragon is killed before any dragon has hatched.
public final class Hatching {
    private Hatching() {}

    public static void register() {
        // LOWEST: after every other listener has seen the placement
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Hatching::onPlaced);
        // Listens at default priority.
        NeoForge.EVENT_BUS.addListener(Hatching::onLeft);
    }

    /// A block placed by a player on the server may start soaking.
    private static void onPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only placements by a player on the server can start a soak. Other placers and client
        // levels pass by.
        if (event.getEntity() instanceof Player player && event.getLevel() instanceof ServerLevel level) {
            startSoaking(level, event.getPos(), player);
        }
    }

    /// Turns the egg at `pos` into a soaking egg owned by `player`. False when the block is no egg
    /// kind or touches no network.
    static boolean startSoaking(ServerLevel level, BlockPos pos, Player player) {
        Optional<EggKind> kind = EggKind.of(level.getBlockState(pos));
        // Eggs placed away from any network stay as they are.
        if (kind.isEmpty() || !touchesANetwork(level, pos)) {
            return false;
        }
        // The soaking egg keeps the kind of the egg it replaces. Its block entity exists only
        // after this setBlock, so the soak starts after it.
        level.setBlock(pos, VoidworksBlocks.SOAKING_EGG.get().defaultBlockState()
                .setValue(SoakingEggBlock.EGG, kind.get()), Block.UPDATE_ALL);
        ((SoakingEggBlockEntity) level.getBlockEntity(pos)).startSoaking(level, player.getUUID());
        return true;
    }

    /// Whether any block beside `pos` belongs to a network.
    private static boolean touchesANetwork(ServerLevel level, BlockPos pos) {
        VoidNetworks networks = VoidstoneNetworks.of(level);
        // All six sides count, up and down included.
        return Arrays.stream(Direction.values()).anyMatch(direction -> networks.at(pos.relative(direction)).isPresent());
    }

    /// When a killed Ender Dragon leaves a fight that has been won, places the founder egg on top of
    /// the podium, unless a dragon has already hatched.
    private static void onLeft(EntityLeaveLevelEvent event) {
        // Only a killed dragon whose fight records a previous kill places a founder. Other
        // removals, such as unloading, pass by.
        if (event.getEntity() instanceof EnderDragon dragon
                && dragon.getRemovalReason() == Entity.RemovalReason.KILLED
                && event.getLevel() instanceof ServerLevel level
                && dragon.getDragonFight() != null && dragon.getDragonFight().hasPreviouslyKilledDragon()) {
            // Worked out now, while the dragon's fight origin is at hand.
            BlockPos podium = EndPodiumFeature.getLocation(dragon.getFightOrigin());
            MinecraftServer server = level.getServer();
            // Runs as a server task, after the removal
            server.schedule(server.wrapRunnable(() -> {
                // Read when the task runs, so a hatch between the kill and the task still blocks
                // the founder.
                if (!SavedHatchery.of(server).anyHatched()) {
                    // MOTION_BLOCKING gives the first open spot above whatever already stands on
                    // the podium column.
                    placeFounder(level, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, podium));
                }
            }));
        }
    }

    /// Places the founder egg at `top`, unless a dragon egg stands right below it. Returns whether
    /// it placed.
    public static boolean placeFounder(ServerLevel level, BlockPos top) {
        // An egg directly below means one already tops the column, so no second one is stacked.
        if (level.getBlockState(top.below()).is(Blocks.DRAGON_EGG)) {
            return false;
        }
        level.setBlockAndUpdate(top, Blocks.DRAGON_EGG.defaultBlockState());
        return true;
    }
}
