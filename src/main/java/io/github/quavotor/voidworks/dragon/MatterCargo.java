/*
 * Moves items between the hatches on a stop's wells and charges a mote toll for each leg. A shared
 * plan step serves offer, planning and take. It ranks what the destination lacks, less what bound
 * trips carry, by stacks, then draws from the source's providing hatches. It skips counts that
 * loading trips already claim and is limited by the stack allowance and by a Budget of the
 * source's motes. take draws the planned wares and spends the toll, while put and shed pour a load
 * into hatches through fill, with Seen noting the first stack that reaches each hatch on the
 * handled well.
 */
package io.github.quavotor.voidworks.dragon;

import com.google.common.math.LongMath;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

/** Cargo of items, moved from providing hatches to requesting hatches and paid for in motes. */
final class MatterCargo implements Cargo {
    private final Hatches hatches;
    private final Wells wells;
    private final long load;
    private final Toll toll;

    MatterCargo(Hatches hatches, Wells wells, long load, Toll toll) {
        this.hatches = hatches;
        this.wells = wells;
        this.load = load;
        this.toll = toll;
    }

    @Override
    public long load() {
        return load;
    }

    @Override
    public long shortfall(Stop stop, List<Trip> bound) {
        // Sums the stacks still lacking once bound trips are deducted, so a stop with no open
        // requests gives 0.
        return lacking(stop, bound).values().stream().mapToLong(Lack::stacks).sum();
    }

    @Override
    public long room(Stop stop) {
        // Only providing hatches' empty slots count here, and requesting hatches add nothing.
        return providers(stop).stream().mapToLong(Hatches.Hatch::emptySlots).sum();
    }

    @Override
    public long offer(Stop from, Stop to, List<Trip> loading, List<Trip> bound) {
        // Long.MAX_VALUE leaves the stack allowance unbounded, so the offer is limited only by
        // what is lacking, held, unclaimed and affordable.
        return plan(from, to, Long.MAX_VALUE, loading, bound).values().stream().mapToLong(Lack::stacks).sum();
    }

    @Override
    public Comparator<Stop> sources(Stop to) {
        // Sorts sources ascending by how many stacks of the destination's current lack their
        // providers hold, with no trips deducted on either side.
        var lacking = lacking(to, List.of());
        return Comparator.comparingLong(from -> covered(lacking, held(from, List.of())));
    }

    @Override
    public boolean wants(Stop stop, Load load) {
        var carried = load.items();
        // True only when some hatch at the stop requests an item the load carries and still lacks
        // more than zero of it.
        return hatches(stop).stream()
                .anyMatch(hatch -> hatch.request().filter(asked -> carried.containsKey(asked.item())).isPresent()
                        && hatch.lacks() > 0);
    }

    @Override
    public Trip planning(Trip trip, Stop from, Stop to, long most, List<Trip> loading, List<Trip> bound) {
        var plan = plan(from, to, most, loading, bound);
        // The trip claims the plan's total stacks together with the planned count of each item.
        return trip.claiming(plan.values().stream().mapToLong(Lack::stacks).sum(), counts(plan));
    }

    @Override
    public Handled take(Stop from, Place place, Stop to, long most, List<Trip> loading, List<Trip> bound) {
        var matter = MatterLoad.NONE;
        var seen = seenAt(place);
        var providers = providers(from);
        // One budget spans every planned item, so motes spent lifting earlier items leave less for
        // later ones.
        var budget = new Budget(from, to.pressure());
        for (var item : plan(from, to, most, loading, bound).entrySet()) {
            var left = item.getValue().count();
            for (var hatch : providers) {
                for (var ware : hatch.contents()) {
                    if (!ware.item().equals(item.getKey())) continue;
                    // Each draw is capped by what remains planned for the item, by what this ware
                    // holds and by what still fits in most stacks beside the matter already taken,
                    // and only then by what the budget can pay.
                    var count = budget.lift(ware.withCount(Math.min(left, Math.min(ware.count(), matter.room(ware, most)))));
                    if (count <= 0) continue;
                    var took = hatches.take(hatch.place(), ware.withCount(count));
                    // The hatch may hand over less than was lifted, and the difference goes back
                    // to the budget: lifting 40 but drawing 25 returns toll(40) minus toll(25).
                    budget.refund(ware, count, took);
                    matter = matter.adding(ware.withCount(took));
                    seen.moved(hatch.place(), ware.withCount(took));
                    left -= took;
                }
            }
        }
        // The toll charged is computed again on everything actually taken, not summed from the
        // budget's lifts. It is then spent from the source's motes grade by grade, and when spend
        // gives nothing, no motes leave the wells.
        var paid = toll.of(matter.wares(), from.pressure(), to.pressure());
        Toll.spend(from.motes(), from.pressure(), paid)
                .ifPresent(spend -> spend.motes().forEach((grade, count) -> wells.take(place, grade, count.intValue())));
        return new Handled(matter.paid(paid), seen.passing());
    }

    /** What the providing hatch at {@code place} holds, and how many stacks of it the motes at {@code from} can pay for. */
    Optional<Payable> payable(Place place, Stop from, List<Stop> stops) {
        // Empty when no providing hatch at from sits at place.
        return providers(from).stream().filter(hatch -> hatch.place().equals(place)).findFirst()
                .map(hatch -> payable(hatch, from, stops));
    }

    private Payable payable(Hatches.Hatch hatch, Stop from, List<Stop> stops) {
        var held = hatch.contents().stream().map(Ware::item).toList();
        // Lowest pressure among the other stops that lack something this hatch holds.
        var to = stops.stream()
                .filter(stop -> !stop.equals(from)
                        && lacking(stop, List.of()).keySet().stream().anyMatch(held::contains))
                .mapToInt(Stop::pressure).min().orElse(from.pressure());
        var budget = new Budget(from, to);
        var payable = 0L;
        for (var ware : hatch.contents()) {
            var count = budget.lift(ware);
            payable += Ware.stacks(count, ware.stackSize());
            // The loop ends at the first ware the budget cannot fully pay for. For example, if the
            // budget covers all of the first ware but only part of the second, the second's
            // partial stacks are added and later wares never count.
            if (count < ware.count()) break;
        }
        // Pairs the stacks of the hatch's whole contents with the stacks the motes can pay for.
        return new Payable(new MatterLoad(hatch.contents()).amount(), payable);
    }

    @Override
    public Handled put(Load load, Place place, Stop to, long most, boolean stow) {
        var seen = seenAt(place);
        // Stowing pours only into providing hatches, and delivering pours only into requesting
        // hatches, so matter nobody asked for stays in the returned load.
        var left = stow
                ? fill(matter(load), List.of(), providers(to), most, seen)
                : fill(matter(load), requesters(to), List.of(), most, seen);
        return new Handled(left, seen.passing());
    }

    @Override
    public Optional<Load> shed(Load load, Place place, Stop at, long keep, long healing) {
        var carried = matter(load);
        // The leading keep stacks stay aboard, and only the rest is shed.
        var kept = carried.upTo(keep);
        var rest = carried.less(kept);
        var requesters = requesters(at);
        var providers = providers(at);
        // All or nothing: if the rest would not fit, no hatch is touched and empty is returned.
        if (!fits(rest, requesters, providers)) return Optional.empty();
        // Pours without a stack limit and without watching hatches, and any remainder fill still
        // returns is added back to what is kept.
        return Optional.of(kept.plus(fill(rest, requesters, providers, Long.MAX_VALUE, Seen.UNSEEN)));
    }

    /**
     * Pour a cargo into hatches: requesters first, then providers, up to
     * {@code most} stacks. Whatever does not go in is returned.
     *
     * @param seen records what was moved into watched hatches.
     */
    private MatterLoad fill(MatterLoad load, List<Hatches.Hatch> requesters, List<Hatches.Hatch> providers,
            long most, Seen seen) {
        var left = load;
        var stacks = most;
        for (var hatch : requesters) {
            var asked = hatch.request();
            var lacks = hatch.lacks();
            // The for-each reads left.wares() once, so reassigning left inside the loop does not
            // change which wares are visited.
            for (var ware : left.wares()) {
                if (asked.isEmpty() || !ware.item().equals(asked.get().item())) continue;
                // Each put is capped by the hatch's remaining lack and by how much of the ware
                // fits in the remaining stacks. hatches.put reports what actually went in, and
                // only that is removed and counted.
                var put = hatches.put(hatch.place(), ware.withCount(Math.min(lacks, ware.within(stacks))));
                var before = left.amount();
                left = left.less(ware.withCount(put));
                seen.moved(hatch.place(), ware.withCount(put));
                lacks -= put;
                // Stacks are charged for what went in, not for what was offered: by the stacks the
                // load drops, so requesters sharing one stack's need are charged it once.
                stacks -= before - left.amount();
            }
        }
        // Providers take whatever requesters left, ware by ware, each put charged by its own
        // stacks.
        for (var hatch : providers) {
            for (var ware : left.wares()) {
                var put = hatches.put(hatch.place(), ware.withCount(ware.within(stacks)));
                left = left.less(ware.withCount(put));
                seen.moved(hatch.place(), ware.withCount(put));
                stacks -= Ware.stacks(put, ware.stackSize());
            }
        }
        return left;
    }

    /** Would {@code load} go in: what requesters ask for into them, the rest into providers' empty slots. */
    private static boolean fits(MatterLoad load, List<Hatches.Hatch> requesters, List<Hatches.Hatch> providers) {
        var wares = load.wares();
        // Works on a copy of the counts so nothing moves. Requesters are limited by both their
        // lack and their empty slots, which fill itself does not check.
        var left = wares.stream().mapToLong(Ware::count).toArray();
        for (var hatch : requesters) {
            var asked = hatch.request();
            var lacks = hatch.lacks();
            var slots = hatch.emptySlots();
            for (int index = 0; index < wares.size(); index++) {
                var ware = wares.get(index);
                if (asked.isEmpty() || !ware.item().equals(asked.get().item())) continue;
                // For example, 100 wares, a lack of 80 and 1 empty slot with stack size 64 give
                // min(100, min(80, 64)) = 64, leaving 36 for providers.
                var put = Math.min(left[index], Math.min(lacks, slots * ware.stackSize()));
                left[index] -= put;
                lacks -= put;
                slots -= Ware.stacks(put, ware.stackSize());
            }
        }
        // Each ware's remainder is counted in stacks and compared with the providers' total empty
        // slots.
        var slots = 0L;
        for (int index = 0; index < wares.size(); index++) {
            slots += Ware.stacks(left[index], wares.get(index).stackSize());
        }
        return slots <= providers.stream().mapToLong(Hatches.Hatch::emptySlots).sum();
    }

    private Map<Identifier, Lack> plan(Stop from, Stop to, long most, List<Trip> loading, List<Trip> bound) {
        var spoken = new HashMap<Identifier, Long>();
        // Totals per item what loading trips already claim from this source, so those counts are
        // skipped when drawing.
        loading.forEach(trip -> trip.items().forEach((item, count) -> spoken.merge(item, count, Long::sum)));
        var budget = new Budget(from, to.pressure());
        var plan = new LinkedHashMap<Identifier, Lack>();
        var left = most;
        // The largest lacks in stacks are served first, so they get the shared budget and stack
        // allowance before smaller ones.
        for (var lack : lacking(to, bound).entrySet().stream()
                .sorted(Map.Entry.<Identifier, Lack>comparingByValue(Comparator.comparingLong(Lack::stacks)).reversed())
                .toList()) {
            // saturatedMultiply keeps left times stackSize from overflowing when most is
            // Long.MAX_VALUE, as offer passes.
            var wanted = Math.min(lack.getValue().count(), LongMath.saturatedMultiply(left, lack.getValue().stackSize()));
            var stillSpoken = spoken.getOrDefault(lack.getKey(), 0L);
            var taking = 0L;
            var held = providers(from).stream().flatMap(hatch -> hatch.contents().stream())
                    .filter(ware -> ware.item().equals(lack.getKey())).toList();
            for (var ware : held) {
                // Claimed counts are used up across wares in order. With 20 claimed and wares of
                // 15 and 30, the first gives 0 free and leaves 5 claimed, and the second gives 25
                // free.
                var free = Math.max(0L, ware.count() - stillSpoken);
                stillSpoken = Math.max(0L, stillSpoken - ware.count());
                taking += budget.lift(ware.withCount(Math.min(free, wanted - taking)));
            }
            // Items of which nothing can be drawn or paid for get no entry.
            if (taking <= 0) continue;
            var taken = lack.getValue().of(taking);
            plan.put(lack.getKey(), taken);
            // left shrinks by the planned stacks, and once it reaches 0, wanted is 0 and later
            // items are skipped.
            left -= taken.stacks();
        }
        return plan;
    }

    /** What a stop wants, with everything already promised deducted. */
    private Map<Identifier, Lack> lacking(Stop stop, List<Trip> bound) {
        var lacking = new LinkedHashMap<Identifier, Lack>();
        for (var hatch : hatches(stop)) {
            // Requests for one item from several hatches merge, keeping the stack size of the
            // first request.
            hatch.request().ifPresent(asked -> lacking.merge(asked.item(),
                    new Lack(hatch.lacks(), asked.stackSize()), Lack::plus));
        }
        // Bound counts reduce only items already lacking and floor at 0. A lack of 10 less 15
        // bound gives 0, and the removeIf below then drops it.
        bound.forEach(trip -> trip.items().forEach((item, count) -> lacking.computeIfPresent(item, (kind, lack) -> lack.less(count))));
        lacking.values().removeIf(lack -> lack.count() == 0);
        return lacking;
    }

    /** What a stop's providers hold, less what loading trips already claim. */
    private Map<Identifier, Long> held(Stop stop, List<Trip> loading) {
        var held = new HashMap<Identifier, Long>();
        providers(stop).forEach(hatch -> hatch.contents().forEach(ware -> held.merge(ware.item(), ware.count(), Long::sum)));
        // Claims lower holdings but never below 0, and claims for items not held are ignored.
        loading.forEach(trip -> trip.items()
                .forEach((item, count) -> held.computeIfPresent(item, (kind, has) -> Math.max(0L, has - count))));
        return held;
    }

    /** Stacks of {@code lacking} that {@code held} can fill. */
    private static long covered(Map<Identifier, Lack> lacking, Map<Identifier, Long> held) {
        // Each item counts at most what is lacking, so a lack of 100 with 30 held gives the stacks
        // of 30.
        return lacking.entrySet().stream()
                .mapToLong(lack -> lack.getValue().of(held.getOrDefault(lack.getKey(), 0L)).stacks()).sum();
    }

    private List<Hatches.Hatch> hatches(Stop stop) {
        // A stop's hatches are those on each of its wells, in well order.
        return stop.wells().stream().flatMap(well -> hatches.on(well.place()).stream()).toList();
    }

    /** Watches the hatches on the well at {@code well}. */
    private Seen seenAt(Place well) {
        // Only hatches on the well at this place are watched, so moves into hatches elsewhere are
        // not reported.
        return new Seen(hatches.on(well).stream().map(Hatches.Hatch::place).collect(Collectors.toSet()));
    }

    /** The first stack moved into each watched hatch. */
    private static final class Seen {
        /**
         * Watches no hatch, so moved records nothing and passing is empty.
         */
        static final Seen UNSEEN = new Seen(Set.of());
        private final java.util.Set<Place> here;
        private final java.util.Map<Place, Ware> first = new LinkedHashMap<>();

        Seen(java.util.Set<Place> here) {
            this.here = java.util.Set.copyOf(here);
        }

        /** Freight that reached {@code hatch}: only its first ware arriving is kept. */
        void moved(Place hatch, Ware ware) {
            if (ware.count() > 0 && here.contains(hatch)) {
                // Capped to one stack, so 100 arriving with stack size 64 is kept as 64, and later
                // arrivals at the same hatch are ignored.
                first.putIfAbsent(hatch, ware.withCount(Math.min(ware.count(), ware.stackSize())));
            }
        }

        List<Passing> passing() {
            // Entries come out in the order the hatches first received a ware.
            return first.entrySet().stream().map(moved -> new Passing(moved.getKey(), moved.getValue())).toList();
        }
    }

    private List<Hatches.Hatch> providers(Stop stop) {
        return hatches(stop).stream().filter(Hatches.Hatch::provider).toList();
    }

    private List<Hatches.Hatch> requesters(Stop stop) {
        return hatches(stop).stream().filter(Hatches.Hatch::requester).toList();
    }

    /** How much a leg at set pressures can still afford. */
    private final class Budget {
        private final int from;
        private final int to;
        private long left;

        Budget(Stop from, int to) {
            this.from = from.pressure();
            this.to = to;
            // Starts from what the source's motes can spend at the source's own pressure.
            this.left = Toll.budget(from.motes(), this.from);
        }

        /** Lift what the motes allow, spend them, return how much to draw. */
        long lift(Ware ware) {
            // toll.affordable gives how many of the ware the remaining budget covers on this leg,
            // and that count's toll is deducted at once.
            var count = toll.affordable(ware, from, to, left);
            left -= toll.of(ware.withCount(count), from, to);
            return count;
        }

        /** Gives back the toll of what was lifted but not drawn. */
        void refund(Ware ware, long lifted, long drawn) {
            left += toll.of(ware.withCount(lifted), from, to) - toll.of(ware.withCount(drawn), from, to);
        }
    }

    private static Map<Identifier, Long> counts(Map<Identifier, Lack> lacks) {
        var counts = new LinkedHashMap<Identifier, Long>();
        lacks.forEach((item, lack) -> counts.put(item, lack.count()));
        return counts;
    }

    private static MatterLoad matter(Load load) {
        // A mote load holds no matter, so it counts as the empty load here.
        return switch (load) {
            case MatterLoad matter -> matter;
            case MoteLoad motes -> MatterLoad.NONE;
        };
    }

    /** How many of one item are lacking, with its stack size. */
    private record Lack(long count, int stackSize) {
        long stacks() {
            return Ware.stacks(count, stackSize);
        }

        Lack of(long most) {
            // Caps the count, so a lack of 100 given 30 becomes 30.
            return new Lack(Math.min(count, most), stackSize);
        }

        Lack plus(Lack other) {
            // Counts add, and this lack's stack size is kept.
            return new Lack(count + other.count, stackSize);
        }

        Lack less(long fewer) {
            // Floors at 0 rather than going negative.
            return new Lack(Math.max(0, count - fewer), stackSize);
        }
    }
}
