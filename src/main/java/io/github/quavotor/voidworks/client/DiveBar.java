package io.github.quavotor.voidworks.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * The progress bar {@link DiveOverlay} and {@link CallOverlay} both draw.
 */
final class DiveBar {
    /**
     * Drawn under the fill so the unfilled part of the bar stays visible.
     */
    private static final int TRACK = ARGB.color(255, 30, 10, 50);
    /** The bar's width in pixels. */
    static final int WIDTH = 120;
    /** The bar's height in pixels. */
    static final int HEIGHT = 4;

    private DiveBar() {
    }

    /**
     * Draws the track centred on {@code centreX}, then fills it from the left as far as {@code progress} reaches.
     */
    static void draw(GuiGraphicsExtractor graphics, int centreX, int top, float progress, int colour) {
        // Half of 120 is 60, so the bar spans centreX − 60 to centreX + 60.
        int left = centreX - WIDTH / 2;

        graphics.fill(left, top, left + WIDTH, top + HEIGHT, TRACK);
        // Drawn over the track; a progress of 0.5 fills 60 of the 120 pixels, and 0 fills none.
        graphics.fill(left, top, left + Math.round(WIDTH * progress), top + HEIGHT, colour);
    }
}
