package io.github.quavotor.voidworks.client;

import com.mojang.math.Axis;

import io.github.quavotor.voidworks.dragon.Line;
import io.github.quavotor.voidworks.dragon.VoidDragon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Renders a void dragon on the Ender Dragon's model and texture, tinted by its {@link Line}, with the
 * stack it carries hung in the body and the death beams while it dies. */
final class VoidDragonRenderer extends EntityRenderer<VoidDragon, VoidDragonRenderer.State> {
   private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon.png");
   private static final RenderType EYES = RenderTypes.eyes(Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon_eyes.png"));

   /** The model scale of a dragonling. */
   static final float DRAGONLING_SCALE = 0.2F;
   private static final int MOTE_TINT = ARGB.color(255, 190, 130, 255);
   private static final int MATTER_TINT = ARGB.color(255, 255, 210, 120);
   private static final int UNTINTED = 0xFFFFFFFF;
   private static final int MATTER_EYES_TINT = ARGB.color(255, 255, 255, 30);

   /** The death beam count at the end of the death. */
   private static final int MOST_BEAMS = 40;
   /** A fixed seed: the lines hold across frames instead of flickering apart. */
   private static final long BEAM_SEED = 54L;
   private static final float BEAM_LENGTH = 6.0F;
   private static final float BEAM_GROWTH = 18.0F;
   private static final float BEAM_WIDTH = 0.6F;
   private static final float BEAM_WIDENING = 1.5F;
   private static final float BEAM_FADE = 0.5F;
   /** Transparent at the tips. */
   private static final int BEAM_TIP = ARGB.color(0, 190, 130, 255);
   // Where the beams start, in the posed model's frame.
   private static final float BEAM_ORIGIN_Y = -1.0F;
   private static final float BEAM_ORIGIN_Z = -2.0F;

   /** The flight history samples the seated head turn is spread over. */
   private static final int NECK = 6;
   /** Seated look stops here in either direction, in degrees. */
   private static final float MOST_LOOK = 50.0F;
   /** The shadow's share of its full size when seated.
    *
    * @see #getShadowRadius */
   private static final float SITTING_SHADOW = 0.5F;

   /** The hung stack's place and size in the body. */
   private static final float HUNG_Y = 1.625F;
   private static final float HUNG_Z = 1.0F;
   private static final float HUNG_SIZE = 3.0F;

   static final class State extends EnderDragonRenderState {
      float scale = DRAGONLING_SCALE;
      int tint = MOTE_TINT;
      /** The eyes' tint: untinted, the glowing texture is as drawn. */
      int eyesTint = UNTINTED;
      final ItemStackRenderState hung = new ItemStackRenderState();
      /** The landing fraction ({@link VoidDragon#settled}). */
      float settled;
   }

   private final EnderDragonModel model;
   /** The body group, the anchor of the hung stack in the model's own frame. */
   private final ModelPart body;
   private final ItemModelResolver itemModelResolver;

   VoidDragonRenderer(EntityRendererProvider.Context context) {
      super(context);
      this.model = new EnderDragonModel(context.bakeLayer(ModelLayers.ENDER_DRAGON));
      this.body = this.model.root().getChild("body");
      this.itemModelResolver = context.getItemModelResolver();
   }

   @Override
   public State createRenderState() {
      return new State();
   }

   @Override
   public void extractRenderState(VoidDragon dragon, State state, float partialTicks) {
      super.extractRenderState(dragon, state, partialTicks);
      // A grown dragon is drawn at half its stage size; a dragonling always at DRAGONLING_SCALE.
      state.scale = dragon.grown() ? 0.5F * VoidDragon.size(dragon.stage()) : DRAGONLING_SCALE;
      tint(state, dragon.line());
      state.deathTime = dragon.deathTime(partialTicks);
      state.flapTime = Mth.lerp(partialTicks, dragon.oFlapTime, dragon.flapTime);
      state.partialTicks = partialTicks;
      // Copied into the state, so the seated look written below changes only this frame's poses,
      // not the dragon's own history.
      state.flightHistory.copyFrom(dragon.flightHistory);
      this.itemModelResolver.updateForNonLiving(state.hung, dragon.hung(), ItemDisplayContext.FIXED, dragon);
      VoidDragon.Perch perch = dragon.perch();
      state.isSitting = perch == VoidDragon.Perch.SITTING;
      state.isLandingOrTakingOff = perch.settling();
      state.settled = dragon.settled(partialTicks);
      Vec3 at = dragon.getPosition(partialTicks);
      // At scale 0.2, a dragon 2 blocks from its seat reads 2 * 2 / 0.04 = 100, the squared
      // distance at full size.
      double fromSeat = dragon.fromSeat(at);
      // In model units, so the scaled model reads it as at full size.
      state.distanceToEgg = fromSeat * fromSeat / (state.scale * state.scale);
      // A seated dragon turns its head toward its look.
      if (state.isSitting) {
         lookFromTheSeat(state, Mth.rotLerp(partialTicks, dragon.yHeadRotO, dragon.yHeadRot));
      }

      // Record where the hung stack is drawn.
      if (dragon.grown()) {
         // Kept last: setupAnim reads the seated look, flap and settling set above. It starts from
         // identity, so the recorded matrix holds only the entity-local transform. It follows the
         // same pose then poseHung order as submit, so it matches what is drawn.
         var poseStack = new com.mojang.blaze3d.vertex.PoseStack();
         pose(state, poseStack);
         poseHung(state, poseStack);
         HungPoses.drawn(dragon, poseStack.last().pose());
      }
   }

   /** The scale, then the vanilla dragon body pose from the flight history. */
   private static void pose(State state, com.mojang.blaze3d.vertex.PoseStack poseStack) {
      poseStack.scale(state.scale, state.scale, state.scale);
      // Yaw comes from sample 7 and pitch from the height change between samples 5 and 10: a climb
      // of 0.5 tilts by 5 degrees.
      float yRot = state.getHistoricalPos(7).yRot();
      float climb = (float)(state.getHistoricalPos(5).y() - state.getHistoricalPos(10).y());
      poseStack.mulPose(Axis.YP.rotationDegrees(-yRot));
      poseStack.mulPose(Axis.XP.rotationDegrees(climb * 10.0F));
      // Flip into the model's own frame and lift it onto the entity origin.
      poseStack.translate(0.0F, 0.0F, 1.0F);
      poseStack.scale(-1.0F, -1.0F, 1.0F);
      poseStack.translate(0.0F, -1.501F, 0.0F);
   }

   /** From the posed model down to the hung stack's place in the body. */
   private void poseHung(State state, com.mojang.blaze3d.vertex.PoseStack poseStack) {
      // The parts must be posed for this state before their transforms are read. Root comes before
      // body, its child.
      this.model.setupAnim(state);
      this.model.root().translateAndRotate(poseStack);
      this.body.translateAndRotate(poseStack);
      poseStack.translate(0.0F, HUNG_Y, HUNG_Z);
      // Flipped like framed items.
      poseStack.scale(-HUNG_SIZE, -HUNG_SIZE, HUNG_SIZE);
      poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
   }

   /** The body and eye tints of each line. */
   private static void tint(State state, Line line) {
      switch (line) {
         case MOTE -> {
            state.tint = MOTE_TINT;
            state.eyesTint = UNTINTED;
         }
         case MATTER -> {
            state.tint = MATTER_TINT;
            state.eyesTint = MATTER_EYES_TINT;
         }
         default -> {}
      }
   }

   /** Writes the seated head look into the flight history: the body holds its heading, and the last
    * {@link #NECK} samples turn step by step toward the look, bounded by {@link #MOST_LOOK}. */
   private static void lookFromTheSeat(State state, float look) {
      DragonFlightHistory.Sample now = state.flightHistory.get(0);
      float heading = now.yRot();
      // Example: heading 160 and look 0 give 0 + 180 - 160 = 20 degrees of turn. Anything past 50
      // either way stops at 50.
      float turn = Mth.clamp(Mth.wrapDegrees(look + 180.0F - heading), -MOST_LOOK, MOST_LOOK);
      // The flat records go first, so the body's samples hold a steady heading at the current
      // height. The neck records come last, as the newest.
      for (int i = 0; i < 58; i++) {
         state.flightHistory.record(now.y(), heading);
      }
      for (int i = 0; i < NECK; i++) {
         // With a turn of 50 the neck steps 0, 10, 20, 30, 40, 50, so the newest sample carries
         // the full look.
         state.flightHistory.record(now.y(), heading + turn * i / (NECK - 1));
      }
   }

   @Override
   public boolean shouldRender(VoidDragon dragon, Frustum culler, double camX, double camY, double camZ) {
      // Hidden when invisible, and in the void when the camera rides it.
      if (!dragon.isInvisible() && (!dragon.inTheVoid()
            || !dragon.hasPassenger(passenger -> passenger == Minecraft.getInstance().getCameraEntity()))) {
         return super.shouldRender(dragon, culler, camX, camY, camZ);
      } else {
         return false;
      }
   }

   /** The death beams, as custom geometry of the given render type. */
   private static void submitBeams(com.mojang.blaze3d.vertex.PoseStack poseStack, float dying,
         SubmitNodeCollector submitNodeCollector, RenderType renderType) {
      submitNodeCollector.submitCustomGeometry(poseStack, renderType, (pose, buffer) -> {
         // The heart's alpha fades from 1 to 0.5 across the death.
         int heart = ARGB.colorFromFloat(1.0F - dying * BEAM_FADE, 1.0F, 1.0F, 1.0F);
         int tip = BEAM_TIP;
         // The same seed on every call makes both render-type passes, and every frame, draw the
         // same beams.
         RandomSource random = RandomSource.create(BEAM_SEED);
         // The count grows with the death.
         int beams = Mth.ceil(dying * MOST_BEAMS);
         Vector3f origin = new Vector3f();
         var turn = new org.joml.Quaternionf();
         for (int i = 0; i < beams; i++) {
            // Each beam a fresh random turn.
            turn.rotationXYZ(
                  random.nextFloat() * Mth.TWO_PI,
                  random.nextFloat() * Mth.TWO_PI,
                  random.nextFloat() * Mth.TWO_PI + dying * 1.5707964F
            );
            // Turns pile up on the pose, so each beam is turned from the previous beam's frame.
            pose.rotate(turn);
            // Length runs from 6 up to 6 + 18 * dying. Width runs from 0.6 to 2.1.
            float length = BEAM_LENGTH + random.nextFloat() * BEAM_GROWTH * dying;
            float width = BEAM_WIDTH + random.nextFloat() * BEAM_WIDENING;
            Vector3f left = new Vector3f(-width, length, 0.0F);
            Vector3f right = new Vector3f(width, length, 0.0F);
            Vector3f back = new Vector3f(0.0F, length, width);
            // Three triangles fanned from the origin make a three-sided spike, opaque at the heart
            // and clear at the tips.
            buffer.addVertex(pose, origin).setColor(heart);
            buffer.addVertex(pose, left).setColor(tip);
            buffer.addVertex(pose, right).setColor(tip);
            buffer.addVertex(pose, origin).setColor(heart);
            buffer.addVertex(pose, right).setColor(tip);
            buffer.addVertex(pose, back).setColor(tip);
            buffer.addVertex(pose, origin).setColor(heart);
            buffer.addVertex(pose, back).setColor(tip);
            buffer.addVertex(pose, left).setColor(tip);
         }
      });
   }

   private void submitHung(State state, com.mojang.blaze3d.vertex.PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
      poseStack.pushPose();
      poseHung(state, poseStack);
      state.hung.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY,
            state.outlineColor);
      poseStack.popPose();
   }

   @Override
   protected float getShadowRadius(State state) {
      // Shrinks toward the seated size as the dragon settles.
      return state.scale * 8.0F * Mth.lerp(state.settled, 1.0F, SITTING_SHADOW);
   }

   @Override
   public void submit(State state, com.mojang.blaze3d.vertex.PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
      poseStack.pushPose();
      pose(state, poseStack);
      // Two passes: the body under the line's tint, then the glowing eyes under their own tint.
      submitNodeCollector.submitModel(this.model, state, poseStack, this.model.renderType(TEXTURE),
            state.lightCoords, OverlayTexture.NO_OVERLAY, state.tint, null, state.outlineColor, null);
      submitNodeCollector.submitModel(this.model, state, poseStack, EYES,
            state.lightCoords, OverlayTexture.NO_OVERLAY, state.eyesTint, null, state.outlineColor, null);
      if (!state.hung.isEmpty()) {
         submitHung(state, poseStack, submitNodeCollector);
      }

      // The death beams.
      if (state.deathTime > 0.0F) {
         poseStack.pushPose();
         // Pushed inside the body pose, so the beams scale and turn with the dragon.
         poseStack.translate(0.0F, BEAM_ORIGIN_Y, BEAM_ORIGIN_Z);
         // deathTime 50 gives dying 0.5: 20 beams with a heart alpha of 0.75.
         float dying = state.deathTime / VoidDragon.DEATH_TICKS;
         submitBeams(poseStack, dying, submitNodeCollector, RenderTypes.dragonRays());
         submitBeams(poseStack, dying, submitNodeCollector, RenderTypes.dragonRaysDepth());
         poseStack.popPose();
      }

      poseStack.popPose();
      // Called after the pop, so the base renderer's parts are drawn outside the dragon's scale
      // and flip.
      super.submit(state, poseStack, submitNodeCollector, camera);
   }
}
