package io.github.quavotor.voidworks.mutation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The full graph of upgrade ladders.
 *
 * <p>{@link #of} folds the ladders into one {@code item -> the upgrade to take}
 * table. An item that takes the same upgrade in several ladders keeps it. An item
 * that takes different upgrades in different ladders is a <b>disagreement</b>,
 * and is left with none rather than a guess. {@link #disagreements()} names them.
 *
 * @param <I> the item type
 */
public final class Ladders<I> {
    /**
     * One step of a ladder.
     *
     * @param items   the items on this rung
     * @param upgrade the upgrade into this rung, or empty for the bottom rung
     */
    public record Rung<I>(Set<I> items, Optional<Upgrade<I>> upgrade) {

        /** {@code items} with {@code upgrade}'s result folded in. */
        Set<I> accepted() {
            // A copy, so the rung's own set is never changed. The upgrade's result also counts as
            // standing on this rung, so it climbs onward from here.
            var accepted = new LinkedHashSet<>(items);
            upgrade.ifPresent(into -> accepted.add(into.result()));
            return accepted;
        }
    }

    /**
     * One shared instance for every item type. The cast in empty() holds because both maps are
     * empty and immutable, so they never hold an I.
     */
    private static final Ladders<?> EMPTY = new Ladders<>(Map.of(), Map.of());

    private final Map<I, Upgrade<I>> next;
    private final Map<I, SortedSet<String>> disagreements;

    private Ladders(Map<I, Upgrade<I>> next, Map<I, SortedSet<String>> disagreements) {
        this.next = next;
        this.disagreements = disagreements;
    }

    /** No upgrades at all. */
    @SuppressWarnings("unchecked")
    public static <I> Ladders<I> empty() {
        return (Ladders<I>) EMPTY;
    }

    /**
     * The graph of these {@code families}, keyed by family id so a disagreement
     * can name both sides.
     *
     * <p>An item taking different upgrades in different families is a
     * <b>disagreement</b> and is left with none: it is named in
     * {@link #disagreements()} instead.
     *
     * @throws IllegalArgumentException if a rung above the bottom is missing its
     *     upgrade
     */
    public static <I> Ladders<I> of(Map<String, List<Rung<I>>> families) {
        var claims = new LinkedHashMap<I, Map<Upgrade<I>, SortedSet<String>>>();
        families.forEach((family, rungs) -> {
            // The top rung has no upgrade out of it. A family of zero or one rung adds no claims.
            for (int rung = 0; rung + 1 < rungs.size(); rung++) {
                // Every item on this rung takes the upgrade into the rung above. A missing one
                // fails the whole call.
                var upgrade = rungs.get(rung + 1).upgrade().orElseThrow(() -> new IllegalArgumentException(
                        "a Rung above the bottom of " + family + " has no upgrade into it"));
                for (I item : rungs.get(rung).accepted()) {
                    // Claims are kept per item, then per upgrade, then as the families making that
                    // claim. Equal upgrades from two families merge into one entry.
                    claims.computeIfAbsent(item, unused -> new LinkedHashMap<>())
                            .computeIfAbsent(upgrade, unused -> new TreeSet<>()).add(family);
                }
            }
        });

        var next = new LinkedHashMap<I, Upgrade<I>>();
        var disagreements = new LinkedHashMap<I, SortedSet<String>>();
        claims.forEach((item, upgrades) -> {
            // Exactly one distinct upgrade is kept. For example, item A taking X in "alpha" and Y
            // in "beta" gives the disagreement A -> {alpha, beta}.
            if (upgrades.size() == 1) {
                next.put(item, upgrades.keySet().iterator().next());
            } else {
                var named = new TreeSet<String>();
                // Every family that claimed the item is named, whichever upgrade it claimed.
                upgrades.values().forEach(named::addAll);
                disagreements.put(item, named);
            }
        });
        // Map.copyOf gives no iteration order, while next keeps the order in which items were
        // first claimed.
        return new Ladders<>(Collections.unmodifiableMap(next), Map.copyOf(disagreements));
    }

    /** The upgrade that climbs {@code item}, if it has one. */
    public Optional<Upgrade<I>> next(I item) {
        return Optional.ofNullable(next.get(item));
    }

    /** Every distinct step, with the inputs that take it. */
    public Map<Upgrade<I>, Set<I>> steps() {
        var steps = new LinkedHashMap<Upgrade<I>, Set<I>>();
        // Inverts next, grouping the items under their upgrade in first-seen order.
        next.forEach((item, upgrade) -> steps.computeIfAbsent(upgrade, unused -> new LinkedHashSet<>()).add(item));
        // The inner sets are made read-only too before they are handed out.
        steps.replaceAll((upgrade, items) -> Collections.unmodifiableSet(items));
        return Collections.unmodifiableMap(steps);
    }

    /**
     * Items on more than one ladder with different upgrades out of them, and the
     * ladders that disagree, sorted by id.
     */
    public Map<I, SortedSet<String>> disagreements() {
        return disagreements;
    }
}
