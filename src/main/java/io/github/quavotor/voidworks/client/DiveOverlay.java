package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.dragon.DiveColour;
import io.github.quavotor.voidworks.dragon.DiveShown;
import io.github.quavotor.voidworks.dragon.VoidDragon;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * The screen shown while a dragon carries the player through the void: motes swirling in toward the centre, with the
 * dive's label and progress bar.
 */
final class DiveOverlay {

    /**
     * How many motes swirl at once.
     */
    private static final int MOTES = 160;

    /** How long, in milliseconds, one mote's journey takes before its own speed is applied. */
    private static final float SWIRL_MILLIS = 2_400.0F;

    /**
     * How many times a mote circles the centre on its way in.
     */
    private static final float TURNS = 1.5F;

    /**
     * Opaque black over the whole screen, hiding the world for the dive.
     */
    private static final int VOID = ARGB.color(255, 0, 0, 0);
    /**
     * A mote's colour far out, brightening toward {@link #BRIGHT} as it nears the centre.
     */
    private static final int DEEP = DiveColour.VOID;
    private static final int BRIGHT = ARGB.color(255, 230, 120, 255);
    /** The space between the label and the bar. */
    private static final int BAR_GAP = 4;
    private static final int LABEL = ARGB.color(255, 255, 255, 255);

    private DiveOverlay() {
    }

    /**
     * Draws only while the player rides a dragon that is in the void; otherwise the screen is left
     * untouched.
     */
    static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        LocalPlayer player = Minecraft.getInstance().player;

        // Only while the player rides a dragon that is in the void.
        if (player == null || !(player.getVehicle() instanceof VoidDragon presence) || !presence.inTheVoid()) {
            return;
        }

        int guiWidth = graphics.guiWidth();
        int guiHeight = graphics.guiHeight();

        graphics.fill(0, 0, guiWidth, guiHeight, VOID);

        float centreX = guiWidth / 2.0F;
        float centreY = guiHeight / 2.0F;
        // The distance from the centre to a corner, so motes start at least as far out as any
        // corner: a 320 × 240 screen gives 200.
        float maxRadius = Mth.sqrt(centreX * centreX + centreY * centreY);
        // Wall-clock time in swirl lengths, one unit per 2400 ms, shared by all motes.
        double swirls = Util.getMillis() / (double) SWIRL_MILLIS;

        for (int i = 0; i < MOTES; i++) {
            float offset = hash(i, 1);
            // Speeds run from 0.7 to 1.3, so one journey takes about 1850 to 3430 ms.
            float speed = 0.7F + 0.6F * hash(i, 2);
            // Each mote keeps its own clock: with one shared progress, everything would cross the centre together and
            // the screen would pulse rather than swirl.
            float progress = (float) Mth.frac(swirls * speed + offset);
            // Each mote spirals in toward the centre as it ages.
            float radius = maxRadius * (1.0F - progress) * (0.35F + 0.65F * hash(i, 3));
            // The fourth hash gives each mote its own starting angle; over a journey it turns 1.5
            // times around.
            float angle = Mth.TWO_PI * (hash(i, 4) + progress * TURNS);

            int x = Math.round(centreX + Mth.cos(angle) * radius);
            int y = Math.round(centreY + Mth.sin(angle) * radius);

            // Motes shrink as they near the centre.
            int size = progress > 0.8F
                    ? 1
                    : 2;

            // Fading in over the first quarter of the journey.
            int alpha = Math.round(255.0F * Math.min(1.0F, progress * 4.0F));

            // The colour moves from DEEP to BRIGHT in step with the journey.
            graphics.fill(x, y, x + size, y + size, ARGB.color(alpha, ARGB.srgbLerp(progress, DEEP, BRIGHT)));
        }

        DiveShown shown = presence.diveShown();
        Font font = Minecraft.getInstance().font;
        // The bar's top is 2 pixels below the centre, and the label sits a line plus BAR_GAP above
        // it.
        int barY = Math.round(centreY) + 2;

        graphics.centeredText(font, shown.label(), Math.round(centreX), barY - BAR_GAP - font.lineHeight, LABEL);

        // The motes follow wall-clock time, while the bar follows game time.
        float progress = shown.progress(player.level().getGameTime(), deltaTracker.getGameTimeDeltaPartialTick(true));

        DiveBar.draw(graphics, Math.round(centreX), barY, progress, shown.colour());
    }

    /**
     * A fixed number between 0 and 1 for each mote and salt, so the motes need no state kept between frames. The salt
     * keeps the size, the speed, the angle and the clock from rhyming.
     */
    private static float hash(int index, int salt) {
        // Int multiplication wraps, and the shifts and xors mix the bits; only the low 16 bits are
        // kept, divided by 65,535 so the result runs from 0 to 1 inclusive.
        int h = index * 0x9E3779B1 + salt * 0x85EBCA6B;

        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;

        return (h & 0xFFFF) / 65_535.0F;
    }
}
