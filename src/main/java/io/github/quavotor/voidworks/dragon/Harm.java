package io.github.quavotor.voidworks.dragon;

import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;

/// How much a dragon weakens on its way: `deficit` gives each place's weakening, taken once per
/// `ticks`.
public record Harm(ToIntFunction<Identifier> deficit, int ticks, long motesPerPoint) {
    /// The weakening between `from` and `to`: the worse deficit of the two places, once for every
    /// whole `ticks` boundary crossed.
    public int weakening(Identifier leaving, Identifier reaching, long from, long to) {
        int worse = Math.max(deficit.applyAsInt(leaving), deficit.applyAsInt(reaching));
        // Counts boundaries crossed. With ticks 20, going from 15 to 45 gives 2. toIntExact throws
        // past the int range.
        return Math.toIntExact(worse * (Math.floorDiv(to, ticks) - Math.floorDiv(from, ticks)));
    }
}
