package io.github.quavotor.voidworks.dragon;

/**
 * What a dragon is shown doing, from its trip's leg and how long it has been at a stop.
 */
public enum Showing {
    /**
     * Flying to a stop.
     */
    DIVING,
    /**
     * Just arrived at a stop, coming out of the well.
     */
    EMERGING,
    /**
     * At the stop doing the work.
     */
    WORKING,
    /**
     * On no trip, resting in its seat.
     */
    RESTING;

    /**
     * Ticks after arriving at a stop that a dragon shows as {@link #EMERGING}.
     */
    public static final int EMERGE_TICKS = 40;

    public static Showing of(VoidDragonRecord dragon, long now, int stopTicks) {
        // No trip means resting, whatever the time.
        if (dragon.trip().isEmpty()) return RESTING;
        Trip trip = dragon.trip().get();
        return switch (trip.leg()) {
            case TO_SOURCE, TO_DESTINATION, TO_CALL, TO_PICKED -> DIVING;
            // Timed from trip.began(stopTicks): EMERGING for the first 40 ticks at a stop, WORKING
            // after.
            case LOADING, UNLOADING, WAITING, SETTING_DOWN ->
                now - trip.began(stopTicks) < EMERGE_TICKS ? EMERGING : WORKING;
        };
    }
}
