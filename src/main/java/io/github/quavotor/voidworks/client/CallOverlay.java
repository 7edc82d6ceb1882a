package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.dragon.CallPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/**
 * The bar shown above the hotbar while a call is in progress.
 */
final class CallOverlay {

    /**
     * How long after it arrived, in ticks, a call is still drawn.
     */
    private static final int KEPT_TICKS = 30;

    /** The space between the text row and the bar. */
    private static final int BAR_GAP = 3;

    /**
     * The lowest the text row sits above the bottom of the screen.
     */
    private static final int ACTION_BAR_Y = 68;

    private static final int ITEM_NAME_Y = 59;

    /**
     * How far above the hotbar rows the text row sits.
     */
    private static final int TEXT_RISE = 4;

    /**
     * One call at a time: a new call replaces the one shown.
     */
    private static @Nullable CallPayload shown;
    private static long receivedAt;

    private CallOverlay() {
    }

    /**
     * Shows a call, stamped with the game time it arrived.
     */
    static void receive(CallPayload call) {
        ClientLevel level = Minecraft.getInstance().level;

        shown = call;
        // With no level the stamp is 0, so against any later game time above KEPT_TICKS the call
        // is not drawn.
        receivedAt = level == null
                ? 0L
                : level.getGameTime();
    }

    /**
     * Stops showing the current call.
     */
    static void forget() {
        shown = null;
    }

    /**
     * Draws the call's bar while it is recent and not yet finished.
     */
    static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Read once so the null check and the uses below see the same call.
        CallPayload call = shown;

        if (call == null || minecraft.level == null || minecraft.options.hideGui) {
            return;
        }

        long now = minecraft.level.getGameTime();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        float progress = call.shown().progress(now, partialTick);

        // A call arriving at game time 1000 is last drawn at 1030, finished or not; a finished
        // call stops being drawn sooner, though it stays set until forget.
        if (now - receivedAt > KEPT_TICKS || progress >= 1.0F) {
            return;
        }

        // The text row sits above whichever of the hotbar's side rows stands higher, and never below the action bar.
        Gui gui = minecraft.gui;
        // With side rows of 39 and 49, 49 + 9 = 58 is below 68, so the text row sits at the screen
        // height minus 68 minus 4.
        int textY = graphics.guiHeight() - Math.max(Math.max(gui.leftHeight, gui.rightHeight) + 9, ACTION_BAR_Y)
                - TEXT_RISE;

        // The bar sits above the text row, its top BAR_GAP plus HEIGHT above it.
        DiveBar.draw(graphics, graphics.guiWidth() / 2, textY - BAR_GAP - DiveBar.HEIGHT, progress, call.colour());
    }
}
