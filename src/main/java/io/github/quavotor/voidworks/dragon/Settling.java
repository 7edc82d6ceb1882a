package io.github.quavotor.voidworks.dragon;

import net.minecraft.util.Mth;

/**
 * How far a dragon has folded its wings onto its seat: a value from 0 (flying) to 1 (sitting) that moves toward a target set
 * by its perch and its distance from the seat.
 */
final class Settling {
    private Settling() {}

    /**
     * The distance from the seat within which a landing or taking-off dragon is partly settled.
     */
    static final double NEAR_SEAT = 3.0;

    /**
     * The most the settled value moves each tick.
     */
    static final float MOST_A_TICK = 0.1f;

    /**
     * {@code settled} moved one tick toward its target for {@code perch} at {@code fromSeat}.
     */
    static float settle(float settled, VoidDragon.Perch perch, double fromSeat) {
        // At 0.1 a tick, going from flying to sitting takes ten ticks.
        return Mth.approach(settled, toward(perch, fromSeat), MOST_A_TICK);
    }

    static float toward(VoidDragon.Perch perch, double fromSeat) {
        return switch (perch) {
            case FLYING -> 0f;
            case SITTING -> 1f;
            // Linear from 0 at NEAR_SEAT or farther to 1 on the seat; e.g. 1.5 blocks away gives
            // 0.5.
            case LANDING, TAKING_OFF -> 1 - (float)Mth.clamp(fromSeat / NEAR_SEAT, 0, 1);
        };
    }
}
