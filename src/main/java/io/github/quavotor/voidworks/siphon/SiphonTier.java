package io.github.quavotor.voidworks.siphon;

import java.util.List;

/**
 * A Siphon's tier, which picks its capacity and rate from per-tier lists.
 */
public enum SiphonTier {
    BASE,
    RESONANT,
    DRACONIC;

    /**
     * Entries are in tier order: BASE, RESONANT, DRACONIC.
     */
    public static final List<Integer> DEFAULT_CAPACITIES = List.of(256, 1_024, 4_096);
    public static final List<Integer> DEFAULT_RATES = List.of(8, 16, 32);

    /** This tier's entry, or the last one when the list is shorter. */
    public int of(List<? extends Integer> perTier) {
        // For example, DRACONIC given a list of two entries takes the second. An empty list
        // throws.
        return perTier.get(Math.min(ordinal(), perTier.size() - 1));
    }

}
