package io.github.quavotor.voidworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.quavotor.voidworks.dragon.PassingShown;
import io.github.quavotor.voidworks.dragon.VoidDragon;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * An item passed between a dragon and a hatch, drawn as the item itself travelling along a curve between them.
 */
final class PassingParticle extends Particle {
    /**
     * The volume and pitch of the pop it makes on arriving.
     */
    private static final float POP_VOLUME = 0.15F;
    /**
     * The base pitch; each pop varies from it by up to 0.3 either way.
     */
    private static final float POP_PITCH = 1.6F;

    /** The render group every passing item is drawn in. */
    static final ParticleRenderType GROUP = new ParticleRenderType("VOIDWORKS_PASSING");

    private final PassingShown shown;
    /**
     * Resolved once at creation and reused every frame.
     */
    private final ItemStackRenderState item = new ItemStackRenderState();

    /**
     * Where the dragon holds the item: followed again every tick, since the dragon moves.
     */
    private Vec3 paws;

    /** The dragon's hung pose without its translation, so the item turns with the dragon. */
    private Matrix4fc turned;

    /**
     * Ticks since the item set off, against a fixed 20-tick journey.
     */
    private int ticks;
    /** Where it is now, and was last tick, to smooth between ticks. */
    private Vec3 at;
    private Vec3 was;

    private PassingParticle(ClientLevel level, PassingShown shown, VoidDragon dragon) {
        // The particle's own position stays at the hatch; where it is drawn comes from at and was.
        super(level, shown.hatch().x, shown.hatch().y, shown.hatch().z);

        this.shown = shown;

        // A count of 1, so the model shows a single item whatever the stack size.
        Minecraft.getInstance().getItemModelResolver().updateForNonLiving(item, shown.stack().copyWithCount(1), ItemDisplayContext.FIXED, dragon);

        // paws must be set before along is called below.
        follow(dragon);

        // Already partway along if it was shown late, but never past the end.
        ticks = Math.min(shown.elapsed(), 20);
        // Matches the 20 ticks along divides by, so the item is removed as it reaches the end.
        lifetime = 20;

        // was starts equal to at, so the first frame does not smooth from elsewhere.
        at = along(ticks);
        was = at;
    }

    static void show(ClientLevel level, PassingShown shown, ParticleEngine engine) {
        // Nothing is shown if this client cannot find the dragon or the stack is empty.
        if (level.getEntity(shown.dragon()) instanceof VoidDragon dragon && !shown.stack().isEmpty()) {
            engine.add(new PassingParticle(level, shown, dragon));
        }
    }

    /** Takes the paws and the turn from the dragon's hung pose, or a third of its height up and unturned without one. */
    private void follow(VoidDragon dragon) {
        Optional<Matrix4fc> pose = HungPoses.of(dragon);

        // Only the pose's translation places the paws; with no pose recorded, a point a third of
        // the way up the bounding box is used.
        Vector3f held = pose.map(drawn -> drawn.getTranslation(new Vector3f())).orElseGet(() -> new Vector3f(0, dragon.getBbHeight() / 3.0F, 0));

        paws = dragon.position().add(held.x(), held.y(), held.z());

        // The translation is cleared, so the matrix only turns the item; its place comes from the
        // offset.
        turned = pose.map(drawn -> (Matrix4fc) new Matrix4f(drawn).setTranslation(0, 0, 0)).orElse(UNPOSED);
    }

    /**
     * The identity, used for a dragon with no recorded pose.
     */
    private static final Matrix4fc UNPOSED = new Matrix4f();

    @Override
    public void tick() {
        // Keeps following the dragon while it can be found.
        if (level.getEntity(shown.dragon()) instanceof VoidDragon dragon) {
            follow(dragon);
        }

        // was has to be taken before at moves, for the smoothing in Group.
        was = at;
        ticks++;
        at = along(ticks);

        // The pop plays at the end point on the tick the item arrives.
        if (ticks >= lifetime) {
            // A pop as the item arrives.
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, POP_VOLUME, POP_PITCH + (random.nextFloat() - random.nextFloat()) * 0.3F, false);
            remove();
        }
    }

    /**
     * A quadratic Bézier from one end to the other, bending toward {@code shown.over()}; the ends are the hatch and the
     * dragon's paws, in the order the item travels.
     *
     * <p>Smoothstepped, so it starts and stops gently.
     */
    private Vec3 along(int ticks) {
        // t runs from 0 to 1 over 20 ticks and holds at 1 after.
        float t = Mth.clamp(ticks / 20.0F, 0, 1);

        // Smoothstep: t 0.25 gives 0.15625 and t 0.5 gives 0.5, so the item is slow at both ends.
        double eased = t * t * (3 - 2 * t);
        // When loading, the item goes from the hatch to the paws; otherwise it goes from the paws
        // to the hatch.
        Vec3 from = shown.loading() ? shown.hatch() : paws;
        Vec3 to = shown.loading() ? paws : shown.hatch();

        // Two legs, each lerped by eased, then a lerp between them: the de Casteljau form of the
        // curve.
        return from.lerp(shown.over(), eased).lerp(shown.over().lerp(to, eased), eased);
    }

    @Override
    public ParticleRenderType getGroup() {
        return GROUP;
    }


    /**
     * Draws every passing item as its item model.
     */
    static final class Group extends ParticleGroup<PassingParticle> {
        Group(ParticleEngine engine) {
            super(engine);
        }

        @Override
        public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTickTime) {
            Vec3 camAt = camera.position();

            // Each item is placed relative to the camera, smoothed between last tick and this one
            // by the partial tick.
            return new State(particles.stream().map((PassingParticle particle) -> new Instance(
                    particle.item,
                    particle.was.lerp(particle.at, partialTickTime).subtract(camAt),
                    particle.turned,
                    particle.getLightCoords(partialTickTime))).toList());
        }
    }


    private record Instance(ItemStackRenderState item, Vec3 offset, Matrix4fc turned, int light) {
    }

    private record State(List<Instance> instances) implements ParticleGroupRenderState {
        @Override
        public void submit(SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
            PoseStack poseStack = new PoseStack();

            for (Instance instance : instances) {
                // Push and pop keep one item's translation and turn from carrying into the next.
                poseStack.pushPose();
                poseStack.translate(instance.offset().x, instance.offset().y, instance.offset().z);
                poseStack.mulPose(instance.turned());
                instance.item().submit(poseStack, submitNodeCollector, instance.light(), OverlayTexture.NO_OVERLAY, 0);
                poseStack.popPose();
            }
        }
    }
}
