// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: the sounds playing, kept as a record of what is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Nothing is heard: a played sound is kept as playing. A tickable one is ticked each client tick until it stops;
 * any other is over after the tick it was played in.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public SoundEngine.PlayResult play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return SoundEngine.PlayResult.NOT_STARTED;
        playing.add(sound);
        return SoundEngine.PlayResult.STARTED;
    }

    /** Host side: one client tick of the playing sounds. */
    public void tick() {
        playing.removeIf(sound -> !(sound instanceof TickableSoundInstance tickable) || tickable.isStopped());
        for (SoundInstance sound : List.copyOf(playing)) {
            ((TickableSoundInstance) sound).tick();
        }
        playing.removeIf(sound -> ((TickableSoundInstance) sound).isStopped());
    }
}
