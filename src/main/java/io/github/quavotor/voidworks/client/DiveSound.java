package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.dragon.VoidDragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * A looping sound that grows with the dive: from volume 0.2 and pitch 0.5 at the start to volume 1
 * and pitch 1.5 at the end, so halfway gives 0.6 and 1.0.
 */
final class DiveSound extends AbstractTickableSoundInstance {
/** The volume at the start of the dive. */
private static final float QUIET = 0.2F;
/** The pitch at the start of the dive. */
private static final float LOW = 0.5F;
/**
 * The pitch at the end of the dive.
 */
private static final float HIGH = 1.5F;

/**
 * The one playing, if any: one at a time, because two copies at the player's own position would phase against each
 * other for the length of the whole dive.
 */
private static DiveSound playing;

private final LocalPlayer player;

private DiveSound(LocalPlayer player) {
    super(SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());

    this.player = player;

    looping = true;
    delay = 0;
    // Relative, with no attenuation: played at the listener at the same loudness wherever the
    // player is.
    relative = true;
    attenuation = Attenuation.NONE;

    // Set here too, so the sound starts at the dive's current volume and pitch rather than the
    // defaults.
    follow();
}

/**
 * Once a tick, starting the sound when the player is carried and none is playing.
 */
static void tickClient() {
    LocalPlayer player = Minecraft.getInstance().player;

    if (player == null || dive(player) == null) {
        return;
    }

    // A stopped instance is replaced on the next tick while the carry lasts.
    if (playing == null || playing.isStopped()) {
        playing = new DiveSound(player);
        Minecraft.getInstance().getSoundManager().play(playing);
    }
}

@Override
public void tick() {
    // Ends when the carry does, not when the dive screen does.
    if (player.isRemoved() || dive(player) == null) {
        stop();
    } else {
        follow();
    }
}

private void follow() {
    VoidDragon dive = dive(player);
    // A partial tick of 0, since this runs once a tick; with no dragon it falls back to the start
    // values.
    float progress = dive == null ? 0.0F : dive.diveShown().progress(player.level().getGameTime(), 0.0F);

    volume = Mth.lerp(progress, QUIET, 1.0F);
    pitch = Mth.lerp(progress, LOW, HIGH);
}

/** The dragon carrying the player, if the player rides one. */
private static VoidDragon dive(LocalPlayer player) {
    // Riding a dragon that is not carrying counts as no dive.
    return player.getVehicle() instanceof VoidDragon dive && dive.carrying() ? dive : null;
}
}
