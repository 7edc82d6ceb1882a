package io.github.quavotor.voidworks.energy;

import com.google.common.math.LongMath;

import io.github.quavotor.voidworks.VoidworksCapabilities;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.network.MoteNetwork;
import io.github.quavotor.voidworks.network.VoidNetworks;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;

/**
 * The mote stores in contact with a position — the in-world, physical surface a machine draws
 * on. This consults nothing but the actual face contacts.
 */
public final class TouchingMotes {
    /** One reachable store: where a face touches, and the handle onto it. */
    public record Store(BlockPos pos, ResourceHandler<MoteResource> motes) {}

    private TouchingMotes() {}

    /** The stores one position touches, in direction order. */
    public static List<Store> at(ServerLevel level, BlockPos pos) {
        return at(level, pos, Set.of());
    }

    /**
     * Everything an installation touches, the core first and then each part: a store against a
     * part is reachable exactly as one against the core is. Positions inside the installation
     * are never counted as stores.
     */
    public static List<Store> at(ServerLevel level, BlockPos pos, java.util.Set<BlockPos> parts) {
        // Stores are not deduplicated here: one that touches both the core and a part, or two
        // parts, is listed once per contact.
        var out = new ArrayList<Store>();
        touching(level, pos, pos, parts, out);
        // Every part's neighbours are searched and checked against the same core and parts set, so
        // no block of the installation is ever listed as a store.
        for (BlockPos part : parts) touching(level, part, pos, parts, out);
        return out;
    }

    private static void touching(ServerLevel level, BlockPos from, BlockPos pos,
            java.util.Set<BlockPos> parts, List<Store> out) {
        for (Direction d : Direction.values()) {
            BlockPos nearby = from.relative(d);
            // The core, any part and positions that are not loaded are skipped, so a store must
            // sit outside the installation in a loaded position.
            if (nearby.equals(pos) || parts.contains(nearby) || !level.isLoaded(nearby)) continue;
            // The capability is asked for on the face of the neighbour that points back at the
            // block being searched from.
            var handler = level.getCapability(VoidworksCapabilities.MOTES, nearby, d.getOpposite());
            if (handler != null) out.add(new Store(nearby, handler));
        }
    }

    /**
     * What a machine at {@code pos} sees touching it: total worth priced by grade at the
     * position's own pressure. Empty when nothing is touched, never a zero.
     */
    public static Optional<Long> totalWorth(ServerLevel level, BlockPos pos) {
        return totalWorth(level, pos, java.util.Set.of());
    }

    /** The parts-aware total worth; each distinct store is counted once. */
    public static Optional<Long> totalWorth(ServerLevel level, BlockPos pos,
            java.util.Set<BlockPos> parts) {
        int pressure = VoidPressure.at(level, pos);
        var stores = distinct(at(level, pos, parts));
        // This is empty only when no store is touched at all; touched stores holding nothing still
        // give Optional.of(0).
        if (stores.isEmpty()) return Optional.empty();
        // Saturating add clamps at Long.MAX_VALUE instead of wrapping to a negative total.
        return Optional.of(stores.stream()
                .mapToLong(s -> worth(s.motes(), pressure))
                .reduce(0L, LongMath::saturatedAdd));
    }

    /**
     * The whole-network worth around a position: a touched store on a void network counts the
     * entire network it belongs to, once per network. A store off any network counts its own motes.
     */
    public static long networkWorth(ServerLevel level, BlockPos pos) {
        int pressure = VoidPressure.at(level, pos);
        var networks = VoidstoneNetworks.of(level);
        // Networks are compared by identity, so one network object reached through several stores
        // is priced once.
        var seen = Collections.<MoteNetwork>newSetFromMap(new IdentityHashMap<>());
        long worth = 0L;
        for (var s : distinct(at(level, pos))) {
            var network = networks.at(s.pos());
            if (network.isPresent()) {
                // add is false on later sightings, which keeps a network from being counted twice.
                if (seen.add(network.get()))
                    worth = LongMath.saturatedAdd(worth,
                            VoidEnergy.worth(network.get().countByGrade(), pressure));
            } else {
                worth = LongMath.saturatedAdd(worth, worth(s.motes(), pressure));
            }
        }
        return worth;
    }

    /**
     * Spend up to {@code most} from the stores touching the installation, one after another,
     * after marking the demand on their networks. Returns the amount soaked.
     */
    public static long soak(ServerLevel level, BlockPos pos, java.util.Set<BlockPos> parts,
            long most) {
        var stores = at(level, pos, parts);
        want(level, pos, stores);
        long got = 0L;
        for (var s : stores) {
            // Each store is asked only for what is still outstanding, most minus what is already
            // taken.
            if (got >= most) break;
            got += payInto(level, s.motes(), s.pos().getCenter(), pos, most - got);
        }
        return got;
    }

    /**
     * Extract greedily up to {@code most} equivalence from one store, sending the taken motes
     * flying from {@code from} to {@code pos}, and return the amount released.
     */
    public static long payInto(ServerLevel level,
            ResourceHandler<MoteResource> motes, Vec3 from, BlockPos pos, long most) {
        var paid = VoidSpender.spendUpTo(motes, level, pos, most);
        // Flights start only after take has returned; a failed take leaves an empty map, so
        // nothing flies.
        paid.motes().forEach((grade, count) -> MoteFlight.toBlock(level, from, pos, grade, count));
        return paid.released();
    }

    /**
     * Attempt a grade-aware spend across everything touching {@code pos}; on success the motes
     * leave their stores and fly from each source to the machine. All-or-nothing across every
     * touched store.
     *
     * @return false (and nothing taken, nothing flying) when the stores can't cover the cost
     */
    public static boolean spend(ServerLevel level, BlockPos pos, long required) {
        var stores = distinct(at(level, pos));
        // Before spending, mark this machine's demand on every network behind a touched store,
        // at this position's pressure.
        want(level, pos, stores);
        var taken = VoidSpender.spendTogether(stores.stream().map(Store::motes).toList(),
                level, pos, required);
        if (taken.isEmpty()) return false;
        // The taken list is index-aligned with stores, so each flight starts at the store that
        // gave those motes.
        for (int i = 0; i < stores.size(); i++) {
            Vec3 from = stores.get(i).pos().getCenter();
            taken.get().get(i).forEach((grade, count) ->
                    MoteFlight.toBlock(level, from, pos, grade, count));
        }
        return true;
    }

    /** Mark demand, at this position's pressure, on the networks behind the given stores. */
    public static void want(ServerLevel level, BlockPos pos, List<Store> stores) {
        var networks = VoidstoneNetworks.of(level);
        int pressure = VoidPressure.at(level, pos);
        stores.forEach(s -> networks.want(s.pos(), pressure));
    }

    /**
     * Mark demand behind every given store: the same act as
     * {@link #want(ServerLevel, BlockPos, List)}, minus the pressure.
     */
    public static void want(ServerLevel level, List<Store> stores) {
        var networks = VoidstoneNetworks.of(level);
        stores.forEach(s -> networks.want(s.pos()));
    }

    /** The compact tooltip line's text. */
    public static Component describe(Optional<Long> worth) {
        return worth
                .map(w -> Component.translatable("voidworks.motes.touching", w))
                .orElseGet(() -> Component.translatable("voidworks.motes.none_touching"));
    }

    private static long worth(ResourceHandler<MoteResource> motes, int pressure) {
        return VoidEnergy.worth(VoidSpender.countByGrade(motes), pressure);
    }

    private static List<Store> distinct(List<Store> stores) {
        // Handlers are deduplicated by identity. The first Store seen for a handler is kept, so
        // its position is where that handler's flights start.
        var seen = Collections.newSetFromMap(new IdentityHashMap<ResourceHandler<MoteResource>, Boolean>());
        var out = new ArrayList<Store>();
        for (var s : stores) if (seen.add(s.motes())) out.add(s);
        return out;
    }
}
