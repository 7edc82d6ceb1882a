package io.github.quavotor.voidworks.dragon;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

/**
 * One or more {@link Wells.Well}s worked as a single stop; network, pressure and motes are read from the first well. Always
 * holds at least one well.
 */
record Stop(List<Wells.Well> wells) {
    /**
     * The stop's network, as its first well reports it.
     */
    Set<Place> network() {
        // Only the first well is read; the other wells' networks are never consulted.
        return wells.getFirst().network();
    }

    /**
     * Whether {@code place} is one of this stop's wells.
     */
    boolean has(Place place) {
        return wells.stream().anyMatch(well -> well.place().equals(place));
    }

    /**
     * The well of this stop reached soonest from {@code from} by {@code dive}.
     */
    Place nearest(Place from, Dive dive) {
        // orElseThrow rests on a stop always holding a well; on a tie the earlier well in the list
        // wins.
        return wells.stream().map(Wells.Well::place).min(dive.soonestFrom(from)).orElseThrow();
    }

    /**
     * The stop's pressure, as its first well reports it.
     */
    int pressure() {
        return wells.getFirst().pressure();
    }

    /**
     * The stop's motes by grade, as its first well reports them.
     */
    SortedMap<Integer, Long> motes() {
        // Pressure, motes and total all come from the first well alone.
        return wells.getFirst().motes();
    }

    /**
     * The total count of the stop's motes.
     */
    long total() {
        return motes().values().stream().mapToLong(Long::longValue).sum();
    }
}
