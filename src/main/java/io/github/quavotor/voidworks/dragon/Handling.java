package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/// The passes of a dock, in order, and what hangs while they run: loading when the dragon takes
/// wares on, unloading when it gives them off.
public record Handling(boolean loading, List<Passing> passing, Optional<Ware> hung) {
    /// Ticks each pass takes.
    public static final int PASS_TICKS = 20;
    /// Ticks between the end of the last pass window and the end of the dock.
    static final int LANDS_BEFORE_END = 10;

    /// The saved form.
    static final Codec<Handling> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("loading").forGetter(Handling::loading),
            Passing.CODEC.listOf().fieldOf("passing").forGetter(Handling::passing),
            Ware.CODEC.optionalFieldOf("hung").forGetter(Handling::hung)
    ).apply(instance, Handling::new));

    /**
     * Copies into an unmodifiable list, so later changes to the caller's list do not reach the
     * dock. A null element throws.
     */
    public Handling {
        passing = List.copyOf(passing);
    }

    /// A loading dock; nothing hangs.
    static Handling loading(List<Passing> passing) {
        return new Handling(true, passing, Optional.empty());
    }

    /// An unloading dock, with `hung` hanging until its last pass begins.
    static Handling unloading(List<Passing> passing, Optional<Ware> hung) {
        return new Handling(false, passing, hung);
    }

    /// When a pass begins: spread evenly from tick 40 to the last start that still leaves room for
    /// the pass and [#LANDS_BEFORE_END] within a `stopTicks` dock.
    public long start(int index, int stopTicks) {
        // Passes never begin before tick 40.
        long first = 40L;
        // Clamped to first, so a dock too short for the spacing starts every pass at tick 40. With
        // stopTicks 200 this is 200 - 10 - 20 = 170.
        long last = Math.max(first, stopTicks - LANDS_BEFORE_END - PASS_TICKS);
        // A single pass takes the last start. Three passes over 40..170 start at 40, 105 and 170.
        return passing.size() == 1 ? last : first + index * (last - first) / (passing.size() - 1);
    }

    /// When the last pass ends, or tick 40 when there are none.
    public long landed(int stopTicks) {
        // With stopTicks 200 the last pass ends at 190, ten ticks before the dock ends.
        return passing.isEmpty() ? 40L : start(passing.size() - 1, stopTicks) + PASS_TICKS;
    }

    /// What hangs at `into` of a `stopTicks` dock: `hung` before the change, `after` from then on.
    public Optional<Ware> hangs(long into, Optional<Ware> after, int stopTicks) {
        // Loading changes once the first pass ends; unloading once the last pass begins.
        long changes = passing.isEmpty() ? 40L
                : loading ? start(0, stopTicks) + PASS_TICKS : start(passing.size() - 1, stopTicks);
        // At exactly `changes` the new ware already hangs.
        return into < changes ? hung : after;
    }

    /// Whether the dock holds still for passes: from tick 40 until the last pass ends.
    public boolean holdsStill(long into, int stopTicks) {
        return !passing.isEmpty() && into >= 40L && into < landed(stopTicks);
    }
}
