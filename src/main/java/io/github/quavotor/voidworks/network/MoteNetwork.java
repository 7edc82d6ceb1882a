package io.github.quavotor.voidworks.network;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A set of connected mote stores on one level, and the totals over them.
 *
 * <p>Membership is owned by {@link VoidNetworks}. The totals below are computed on each call.
 */
public final class MoteNetwork {

    /**
     * Insertion order keeps iteration stable. The set is package-visible so VoidNetworks can
     * change membership.
     */
    final Set<MoteStore> stores = new LinkedHashSet<>();

    MoteNetwork() {}

    /**
     * A read-only view that reflects later membership changes.
     */
    public Collection<MoteStore> stores() {
        return Collections.unmodifiableSet(stores);
    }

    public long capacity() {
        return stores.stream().mapToLong(MoteStore::capacity).sum();
    }

    public long total() {
        return stores.stream().mapToLong(MoteStore::total).sum();
    }

    /**
     * Sums each store's room, which is clamped at zero. An over-full store therefore counts as
     * zero rather than negative.
     */
    public long room() {
        return stores.stream().mapToLong(MoteStore::room).sum();
    }

    public int size() {
        return stores.size();
    }

    /**
     * Only grades with a positive count appear, in ascending grade order.
     */
    public SortedMap<Integer, Long> countByGrade() {
        TreeMap<Integer, Long> counts = new TreeMap<>();
        for (MoteStore store : stores) {
            for (int slot = 0; slot < MoteStore.SLOTS; slot++) {
                if (store.motes[slot] > 0) {
                    counts.merge(MoteStore.grade(slot), store.motes[slot], Long::sum);
                }
            }
        }
        return counts;
    }
}
