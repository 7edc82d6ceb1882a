package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.well.ShaftFill;
import io.github.quavotor.voidworks.well.VoidWellBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * Butterflies drifting in a void well's fluid room, up to the count its shaft shows, for players nearby.
 */
final class ShaftButterflies {
    /**
     * One chance in this many each tick that a missing butterfly appears.
     */
    private static final int APPEARS_EVERY = 8;
    /**
     * How near, in blocks, a player has to be for butterflies to appear.
     */
    private static final double SEEN_WITHIN = 32.0;
    /**
     * The butterflies each well has drifting, dropped along with the well.
     */
    private static final Map<VoidWellBlockEntity, List<Particle>> DRIFTING = new WeakHashMap<>();

    private ShaftButterflies() {
    }

    static void tick(VoidWellBlockEntity well, SpriteSet sprites) {
        List<Particle> drifting = DRIFTING.computeIfAbsent(well, _ -> new ArrayList<>());

        // Dead particles go first, so the count checked below only includes live ones.
        drifting.removeIf(particle -> !particle.isAlive());

        Minecraft minecraft = Minecraft.getInstance();
        ShaftFill shown = well.shaft();

        // Nothing appears once the well has its count, outside a client level, or with no player
        // within 32 blocks.
        if (drifting.size() >= shown.butterflies() || !(well.getLevel() instanceof ClientLevel level) || !(minecraft.player != null && minecraft.player.position().closerThan(well.getBlockPos().getCenter(), SEEN_WITHIN))) {
            return;
        }

        RandomSource random = level.getRandom();

        // On average one tick in eight passes this, so a missing butterfly takes about eight ticks
        // to appear.
        if (random.nextInt(APPEARS_EVERY) != 0) {
            // They appear one at a time, by chance, rather than all at once.
            return;
        }

        AABB room = well.fluidRoom();
        // The third argument gives the height of the fluid's shown surface.
        ButterflyParticle butterfly = ButterflyParticle.drift(level, room, () -> room.minY + room.getYsize() * well.shownLevel(level.getGameTime(), 0), shown.grade(random.nextInt(Integer.MAX_VALUE)), sprites);

        // drift can give null, in which case nothing is counted or added.
        if (butterfly != null) {
            drifting.add(butterfly);
            minecraft.particleEngine.add(butterfly);
        }
    }
}
