package io.github.quavotor.voidworks.displacer;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/** A pending quote: which player was offered what, and when. Repeating the same offer within {@link #TICKS}
 *  confirms it; any check consumes the quote. */
final class Confirmation {
    static final long TICKS = 100;

    /** The act a quote was armed for. */
    enum Offer { BUY, CANCEL }

    private @Nullable UUID player;
    private @Nullable Offer offer;
    private long quotedAt;

    void arm(UUID player, Offer offer, long now) {
        this.player = player;
        this.offer = offer;
        this.quotedAt = now;
    }

    /** True only when the same player repeats the same offer inside the window; the quote lapses either way. */
    boolean confirms(UUID player, Offer offer, long now) {
        // this.player is the argument to equals, so a check after lapse compares against null and
        // is false. The window is inclusive: a quote at tick 0 confirms at 100 but not at 101.
        boolean confirms = player.equals(this.player) && offer == this.offer && now - quotedAt <= TICKS;
        // The quote is cleared before returning, so it can confirm at most once and a failed
        // repeat does not keep it.
        lapse();
        return confirms;
    }

    void lapse() {
        // quotedAt is left as it is. A null player already fails every check.
        this.player = null;
        this.offer = null;
    }
}
