/*
 * Runs the Void Siphon loop for each player on the server. A post-tick handler filters players,
 * then runs one step that first moves motes between each Siphon in the inventory and the voidstone
 * under the player and its neighboring stores, then charges FE items. In Charge mode motes flow
 * into the Siphon and the voidstone networks are asked for more while it has room. In any other
 * mode motes flow out of the Siphon. Each Siphon's rate caps how many motes it moves per step,
 * across all grades and positions.
 */
package io.github.quavotor.voidworks.siphon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.energy.VoidSpender;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneMotes;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.PlayerInventoryWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/// Each interval, Siphons in a player's inventory exchange motes with the
/// voidstone the player stands on, then charge worn and held FE items.
public final class SiphonCharging {

    private SiphonCharging() {}

    /**
     * Runs only on the server, skips spectators, and fires on ticks that are a multiple of the
     * configured interval.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) return;
        if (player.isSpectator()) return;
        if (player.tickCount % VoidworksConfig.siphonInterval() != 0) return;
        step(level, player);
    }

    /// One beat of the loop: mote exchange, then FE charging.
    public static void step(ServerLevel level, Player player) {
        // Exchange comes first so motes just pulled in can be turned into FE in the same step.
        exchange(level, player);
        FeCharging.charge(level, player);
    }

    /// Moves motes between each Siphon and the voidstone below and beside the
    /// player: into the Siphon in Charge mode, out of it otherwise, highest grade
    /// first down to grade two, up to the Siphon's rate. Returns the motes moved.
    public static int exchange(ServerLevel level, Player player) {
        // The block the player stands on decides everything. If it is not voidstone, nothing
        // moves, neighboring stores included.
        BlockPos below = player.getOnPos();
        if (!level.getBlockState(below).is(VoidworksBlocks.VOIDSTONE.get())) return 0;
        List<BlockPos> reach = reach(level, below);
        PlayerInventoryWrapper inventory = PlayerInventoryWrapper.of(player);
        int total = 0;
        for (int slot = 0; slot < inventory.size(); slot++) {
            ItemResource stack = inventory.getResource(slot);
            if (!(stack.getItem() instanceof VoidSiphonItem siphon)) continue;
            SiphonMoteHandler store = VoidSiphonItem.moteStore(ItemAccess.forPlayerSlot(player, slot));
            boolean charging = VoidSiphonItem.mode(player.getInventory().getItem(slot)) == SiphonMode.CHARGE;
            if (charging) {
                // Counts every mote in the Siphon across all grades. While that total is below
                // capacity, every reached position asks the voidstone networks for motes.
                long held = VoidSpender.countByGrade(store).values().stream()
                        .mapToLong(Integer::longValue).sum();
                if (held < siphon.capacity()) reach.forEach(VoidstoneNetworks.of(level)::want);
            }
            // The budget belongs to one Siphon and is shared by all grades and positions. Example:
            // with rate 8, grade 5 takes 3 motes from below and 5 from a neighbor, and then the
            // budget is 0, so no lower grade is touched.
            int budget = siphon.rate();
            // The loop goes from the highest grade down to `LOWEST_GRADE`, and it stops as soon as
            // the budget runs out.
            for (int grade = VoidEnergy.HIGHEST_GRADE; grade >= VoidEnergy.LOWEST_GRADE && budget > 0; grade--) {
                for (BlockPos pos : reach) {
                    if (budget == 0) break;
                    ResourceHandler<MoteResource> voidstone = VoidstoneMotes.at(level, pos);
                    int moved = charging
                            ? move(voidstone, store, grade, budget)
                            : move(store, voidstone, grade, budget);
                    if (moved > 0) {
                        budget -= moved;
                        total += moved;
                        // Show the motes flying toward where they went.
                        if (charging) MoteFlight.toEntity(level, pos.getCenter(), player, grade, moved);
                        else MoteFlight.toBlock(level, MoteFlight.aimAt(player), pos, grade, moved);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Positions to trade with, in order: the block below first, then each of its six neighbors
     * that belongs to a store. Neighbors are not checked for being voidstone.
     */
    private static List<BlockPos> reach(ServerLevel level, BlockPos below) {
        // The voidstone below plus each neighbor that belongs to a store.
        VoidNetworks networks = VoidstoneNetworks.of(level);
        List<BlockPos> reach = new ArrayList<>();
        reach.add(below.immutable());
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = below.relative(direction);
            if (networks.store(neighbor).isPresent()) reach.add(neighbor);
        }
        return reach;
    }

    /**
     * Each move opens and commits its own root transaction, so motes moved earlier stay moved
     * whatever later moves do. It moves at most `most` motes of exactly this grade.
     */
    private static int move(
            ResourceHandler<MoteResource> from, ResourceHandler<MoteResource> to, int grade, int most) {
        MoteResource mote = MoteResource.of(grade);
        try (var transaction = Transaction.openRoot()) {
            int moved = ResourceHandlerUtil.move(from, to, mote::equals, most, transaction);
            transaction.commit();
            return moved;
        }
    }
}
