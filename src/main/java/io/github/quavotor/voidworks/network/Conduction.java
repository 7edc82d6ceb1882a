package io.github.quavotor.voidworks.network;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.butterfly.MoteCrawl;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Conduction: every configured interval, the level's networks move motes between stores, and
 * each flow whose source is loaded is shown as crawling motes.
 */
public final class Conduction {

    private Conduction() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs only on ticks whose game time is a multiple of the interval. An interval of 20
        // gives once a second.
        if (event.getLevel() instanceof ServerLevel level
                && level.getGameTime() % VoidworksConfig.conductionInterval() == 0) {
            step(level);
        }
    }

    public static void step(ServerLevel level) {
        for (VoidNetworks.Flow flow : VoidstoneNetworks.of(level).conduct(VoidworksConfig.conductionRate())) {
            // Motes move regardless. Only the crawling display is skipped when the source position
            // is not loaded.
            if (level.isLoaded(flow.from())) {
                MoteCrawl.between(level, flow.from(), flow.to(), flow.grade(), flow.count());
            }
        }
    }
}
