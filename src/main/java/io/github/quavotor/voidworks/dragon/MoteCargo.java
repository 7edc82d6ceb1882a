/*
 * Moves motes between wells. A stop is short of the highest target among its wells and has spare
 * whatever it holds above that target. planning and take size a leg as the least of the stack
 * limit, the destination's shortfall and the source's offer, counting only grades above the
 * pressure of the destination's first well. take and put move higher grades first, while shed
 * pours out lower grades first.
 */
package io.github.quavotor.voidworks.dragon;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.SortedMap;
import java.util.TreeMap;

/** Cargo of motes, moved between wells by grade. */
final class MoteCargo implements Cargo {
    private final Wells wells;
    private final long load;

    MoteCargo(Wells wells, long load) {
        this.wells = wells;
        this.load = load;
    }

    @Override
    public long load() {
        return load;
    }

    @Override
    public long shortfall(Stop stop, List<Trip> bound) {
        var target = target(stop);
        // For example, a target of 100 with 60 held and 30 bound gives 10. With no target on any
        // well, the stop lacks nothing.
        return target.isPresent() ? Math.max(0, target.getAsLong() - stop.total() - claimed(bound)) : 0;
    }

    @Override
    public long room(Stop stop) {
        // Uses the first well's capacity, so the stop needs at least one well.
        return Math.max(0, capacity(stop) - stop.total());
    }

    @Override
    public long offer(Stop from, Stop to, List<Trip> loading, List<Trip> bound) {
        var worth = from.motes().entrySet().stream()
                .filter(held -> worth(to, held.getKey()))
                .mapToLong(Map.Entry::getValue).sum();
        // Only grades worth moving to the destination are offered, capped by the source's excess
        // and reduced by what loading trips already claim.
        return Math.max(0, Math.min(excess(from), worth) - claimed(loading));
    }

    @Override
    public Comparator<Stop> sources(Stop to) {
        // Sources sort ascending by how full they are against their first well's capacity.
        return Comparator.comparingDouble(stop -> (double) stop.total() / capacity(stop));
    }

    @Override
    public boolean wants(Stop stop, Load load) {
        return motes(load).keySet().stream().anyMatch(grade -> worth(stop, grade));
    }

    @Override
    public Trip planning(Trip trip, Stop from, Stop to, long most, List<Trip> loading, List<Trip> bound) {
        // Motes carry no per-item counts, so the trip claims an amount only.
        return trip.claiming(Math.min(most, Math.min(shortfall(to, bound), offer(from, to, loading, bound))), Map.of());
    }

    @Override
    public Handled take(Stop from, Place place, Stop to, long most, List<Trip> loading, List<Trip> bound) {
        var taken = new TreeMap<Integer, Long>();
        var left = Math.min(most, Math.min(shortfall(to, bound), offer(from, to, loading, bound)));
        // Visits grades in reverse of the source's key order and skips grades not worth moving.
        // wells.take may return less than asked, and only what it returns is counted.
        for (var grade : from.motes().sequencedKeySet().reversed()) {
            if (left == 0) break;
            if (!worth(to, grade)) continue;
            var took = wells.take(place, grade, Math.min(left, from.motes().get(grade)));
            if (took > 0) {
                taken.merge(grade, took, Long::sum);
                left -= took;
            }
        }
        return Handled.unseen(new MoteLoad(taken));
    }

    @Override
    public Handled put(Load load, Place place, Stop to, long most, boolean stow) {
        var motes = motes(load);
        var left = new TreeMap<>(motes);
        var room = most;
        // The load's map is sorted, so the highest grades go in first, and room counts motes, not
        // stacks.
        for (var grade : motes.sequencedKeySet().reversed()) {
            if (room == 0) break;
            // Unless stowing, only grades above the well's pressure go in.
            if (!stow && !worth(to, grade)) continue;
            // Whatever the well refuses stays in the returned load, and grades that empty are
            // removed.
            var put = wells.put(place, grade, Math.min(room, left.get(grade)));
            room -= put;
            if (left.merge(grade, -put, Long::sum) == 0) left.remove(grade);
        }
        return Handled.unseen(new MoteLoad(left));
    }

    @Override
    public Optional<Load> shed(Load load, Place place, Stop at, long keep, long healing) {
        var rest = load.amount() - keep;
        // Shedding is refused outright when the part beyond keep exceeds the stop's room plus
        // healing.
        if (rest > room(at) + healing) return Optional.empty();
        var motes = motes(load);
        var left = new TreeMap<>(motes);
        // Lowest grades are shed first, leaving the higher grades aboard.
        for (var grade : motes.sequencedKeySet()) {
            if (rest == 0) break;
            var put = wells.put(place, grade, Math.min(rest, left.get(grade)));
            rest -= put;
            if (left.merge(grade, -put, Long::sum) == 0) left.remove(grade);
        }
        return Optional.of(new MoteLoad(left));
    }

    private static SortedMap<Integer, Long> motes(Load load) {
        return switch (load) {
            case MoteLoad motes -> motes.motes();
            // A matter load carries no motes.
            case MatterLoad matter -> MoteLoad.NONE.motes();
        };
    }

    private static long claimed(List<Trip> trips) {
        return trips.stream().mapToLong(Trip::claimed).sum();
    }

    private static OptionalLong target(Stop stop) {
        return stop.wells().stream().map(Wells.Well::target).filter(OptionalLong::isPresent)
                .mapToLong(OptionalLong::getAsLong).max();
    }

    private static long capacity(Stop stop) {
        return stop.wells().getFirst().capacity();
    }

    private static long excess(Stop stop) {
        var target = target(stop);
        // For example, 80 held against a target of 50 leaves 30 spare. Without a target,
        // everything held is spare.
        return target.isPresent() ? Math.max(0, stop.total() - target.getAsLong()) : stop.total();
    }

    /** Whether {@code grade} is above the pressure of the stop's first well. */
    private static boolean worth(Stop stop, int grade) {
        return grade > stop.wells().getFirst().pressure();
    }
}
