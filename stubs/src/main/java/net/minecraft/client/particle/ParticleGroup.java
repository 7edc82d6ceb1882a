// Stand-in for Minecraft's net.minecraft.client.particle.ParticleGroup: the live particles of one render type, ticked and extracted together.
package net.minecraft.client.particle;

import com.google.common.collect.EvictingQueue;
import java.util.Queue;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
    /** At most 16384 at once: the oldest goes when another comes. */
    protected final Queue<P> particles = EvictingQueue.create(16384);

    public ParticleGroup(ParticleEngine engine) {}

    /** Ticks each particle, then lets the dead go. */
    public void tickParticles() {
        for (P particle : particles) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        particles.add((P) particle);
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }

    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTickTime);
}
