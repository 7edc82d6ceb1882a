package io.github.quavotor.voidworks.taking;

/**
 * How far the eating has reached, at any moment of a block taken.
 *
 * <p>Every value is a function of the elapsed time alone.
 */
public final class TakingStages {
    public static final int DURATION = 20;
    public static final int STAGES = 12;

    private TakingStages() {
    }

    /** How many of the twelve stages have been reached. */
    public static int reached(float elapsed) {
        return Math.clamp((int) Math.floor(elapsed * STAGES / DURATION), 0, STAGES);
    }

    public static boolean over(float elapsed) {
        return elapsed >= DURATION;
    }
}
