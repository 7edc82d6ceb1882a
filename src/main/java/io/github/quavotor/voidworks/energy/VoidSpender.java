package io.github.quavotor.voidworks.energy;

import com.google.common.primitives.Ints;

import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Spend VOID grade-aware: a plan from {@link VoidEnergy#plan} is carried out by EXTRACTING
 * from the store's own slot handlers. Remainders stay exactly where they are.
 */
public final class VoidSpender {
    private VoidSpender() {}

    /**
     * Attempt to spend {@code required} void equivalence from the store. All-or-nothing:
     * on success extractions are committed; on failure NOTHING is taken.
     *
     * @return the Spend performed, or empty when the store can't cover the cost
     */
    public static Optional<VoidEnergy.Spend> spend(
            ResourceHandler<MoteResource> motes, ServerLevel level, BlockPos pos, long required) {
        return spend(motes, VoidPressure.at(level, pos), required);
    }

    // The core, for callers that supply the pressure themselves.
    static Optional<VoidEnergy.Spend> spend(
            ResourceHandler<MoteResource> motes, int pressure, long required) {
        var plan = VoidEnergy.plan(countByGrade(motes), pressure, required);
        if (plan.isEmpty()) return Optional.empty();
        // A plan that fits the counts can still fail at extraction, so the result rests on take,
        // not on the plan alone.
        return take(List.of(motes), plan.get()).isEmpty() ? Optional.empty() : plan;
    }

    /**
     * Drain UP TO {@code most} equivalence from the store. Never fails: when the planned
     * motes can't all be taken, nothing is taken and an empty Spend is returned.
     *
     * @return the Spend performed (possibly empty)
     */
    public static VoidEnergy.Spend spendUpTo(
            ResourceHandler<MoteResource> motes, ServerLevel level, BlockPos pos, long most) {
        var spend = VoidEnergy.planUpTo(countByGrade(motes), VoidPressure.at(level, pos), most);
        // After a failed take the zero Spend is returned instead of the plan, so the caller never
        // reports motes that stayed put.
        return take(List.of(motes), spend).isPresent() ? spend : new VoidEnergy.Spend(Map.of(), 0L);
    }

    /**
     * Spend from several stores TOGETHER as one pool: pool counts, plan once, then draw each
     * grade across the stores in order. All-or-nothing across every store.
     *
     * @return a per-store list (aligned with {@code stores}) of what each gave, or empty
     */
    public static Optional<List<Map<Integer, Integer>>> spendTogether(
            List<? extends ResourceHandler<MoteResource>> stores, ServerLevel level, BlockPos pos,
            long required) {
        var pool = new TreeMap<Integer, Integer>();
        for (var s : stores) countByGrade(s).forEach((grade, count) ->
                pool.merge(grade, count, (a, b) -> Ints.saturatedCast((long) a + b)));
        return VoidEnergy.plan(pool, VoidPressure.at(level, pos), required)
                .flatMap(spend -> take(stores, spend));
    }

    // Commits nothing and returns empty if any grade comes up short.
    private static Optional<List<Map<Integer, Integer>>> take(
            List<? extends ResourceHandler<MoteResource>> stores, VoidEnergy.Spend spend) {
        // This copy is drawn down as slots give motes, which leaves spend.motes() itself
        // unchanged.
        var owed = new HashMap<Integer, Integer>(spend.motes());
        var report = new ArrayList<Map<Integer, Integer>>();
        // One root transaction spans every store, and closing it without a commit rolls back every
        // extraction.
        try (var tx = Transaction.openRoot()) {
            for (var motes : stores) {
                var taken = new TreeMap<Integer, Integer>();
                for (int slot = 0; slot < motes.size(); slot++) {
                    var mote = motes.getResource(slot);
                    // Empty slots have no grade, and grades already paid in full are skipped.
                    int need = mote.isEmpty() ? 0 : owed.getOrDefault(mote.grade(), 0);
                    if (need <= 0) continue;
                    int got = motes.extract(slot, mote, need, tx);
                    // The shortfall carries forward. If 10 of a grade are owed and this slot gives
                    // 6, then 4 are owed from later slots and stores.
                    owed.put(mote.grade(), need - got);
                    if (got > 0) taken.merge(mote.grade(), got, Integer::sum);
                }
                // Every store gets an entry, even an empty one, so report indices line up with
                // stores.
                report.add(taken);
            }
            // Any grade still owed aborts the whole take; the commit is reached only when
            // every grade was fully taken.
            if (owed.values().stream().anyMatch(v -> v > 0)) return Optional.empty();
            tx.commit();
        }
        return Optional.of(report);
    }

    /** The store's standing totals by grade (only grades present). */
    public static SortedMap<Integer, Integer> countByGrade(ResourceHandler<MoteResource> motes) {
        var out = new TreeMap<Integer, Integer>();
        for (int slot = 0; slot < motes.size(); slot++) {
            var mote = motes.getResource(slot);
            long amount = motes.getAmountAsLong(slot);
            // Empty resources and zero amounts are ignored, so only grades actually held appear.
            if (mote.isEmpty() || amount <= 0) continue;
            // Per-slot amounts and running totals are each clamped to Integer.MAX_VALUE.
            out.merge(mote.grade(), Ints.saturatedCast(amount),
                    (a, b) -> Ints.saturatedCast((long) a + b));
        }
        return out;
    }
}
