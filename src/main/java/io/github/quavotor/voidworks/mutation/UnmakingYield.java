package io.github.quavotor.voidworks.mutation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;

/**
 * How much an unmaking chamber gives back: the chance each returned item makes the trip,
 * rising from {@code start} toward {@code cap} as the block spends void energy, the gap
 * halving every {@code halving} spent.
 */
public record UnmakingYield(double start, double cap, long halving) {
    public UnmakingYield {
        // Written negated so that a NaN start or cap is rejected too.
        if (!(start >= 0 && start <= cap && cap <= 1)) {
            throw new IllegalArgumentException("a yield starts from 0 at most at its cap, at most 1: " + start + ", " + cap);
        } else if (halving < 1) {
            throw new IllegalArgumentException("a yield's halving is above 0: " + halving);
        }
    }

    /** The chance an item makes it back, after the block has spent this much void energy. */
    public double at(long spent) {
        // Start 0.25, cap 0.75, halving 1000: spent 0 gives 0.25, and spent 2000 gives 0.75 - 0.5
        // × 0.25 = 0.625. The cap is never reached.
        return cap - (cap - start) * Math.pow(0.5, (double) spent / halving);
    }

    /**
     * One roll per returned item, each coming back with chance {@code yield}; the survivors
     * are merged per item. {@code random} answers in {@code [0, 1)}.
     */
    public static <I> Map<I, Integer> roll(Breakdown<I> breakdown, double yield, DoubleSupplier random) {
        LinkedHashMap<I, Integer> back = new LinkedHashMap<>();

        breakdown.returns().forEach((item, amount) -> {
            for (int i = 0; i < amount; i++) {
                // A strict comparison: yield 0 never returns anything, and yield 1 always returns
                // everything, since random stays below 1.
                if (random.getAsDouble() < yield) {
                    back.merge(item, 1, Integer::sum);
                }
            }
        });

        return back;
    }
}
