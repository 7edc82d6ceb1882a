package io.github.quavotor.voidworks.dragon;

import com.google.common.math.LongMath;

import java.math.RoundingMode;

/**
 * Converts between growth ticks and the energy that pays for them, at a rate given per minute.
 */
public final class Growth {

    /** A minute in ticks. */
    public static final long TICKS_PER_MINUTE = 60 * 20;

    private Growth() {}

    /**
     * The ticks that {@code energy} takes off, rounded down.
     *
     * @param energy the energy given
     * @param energyPerMinute the energy one minute of growth costs
     * @return the ticks
     */
    public static long ticksOff(long energy, long energyPerMinute) {
        // Saturates instead of overflowing; energyPerMinute must not be zero. 50 energy at 100 a
        // minute gives 50 * 1200 / 100 = 600 ticks.
        return LongMath.saturatedMultiply(energy, TICKS_PER_MINUTE) / energyPerMinute;
    }

    /**
     * The energy that pays for the ticks left, rounded up.
     *
     * @param ticksLeft what is left, in ticks
     * @param energyPerMinute the energy one minute of growth costs
     * @return the energy needed
     */
    public static long energyToFinish(long ticksLeft, long energyPerMinute) {
        // Rounded up so a last partial tick is still paid for: 1 tick at 100 a minute costs 1, and
        // 600 ticks cost 50.
        return LongMath.divide(
                LongMath.saturatedMultiply(ticksLeft, energyPerMinute), TICKS_PER_MINUTE, RoundingMode.CEILING);
    }
}
