package io.github.quavotor.voidworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.quavotor.voidworks.mutation.VoidCrucibleBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The item floating over a {@link VoidCrucibleBlockEntity}: bobbing and turning while live, held in
 * place while still, drawn at half size. */
final class VoidCrucibleRenderer implements BlockEntityRenderer<VoidCrucibleBlockEntity, VoidCrucibleRenderer.RenderState> {
   private static final double BOB = 0.06;
   private static final float BOB_TICKS = 40.0F;
   private static final float TURN = 3.0F;
   /**
    * 120 ticks is 360 degrees of turn at TURN 3 and three bobs of BOB_TICKS 40, so the clock wraps
    * with no jump in either.
    */
   private static final long CYCLE_TICKS = 120L;
   private static final float SCALE = 0.5F;

   static final class RenderState extends BlockEntityRenderState {
      private @Nullable ItemStackRenderState item;
      private boolean still;
      /** The animation clock, in ticks past a cycle. Taken from {@link VoidCrucibleBlockEntity#wentStillAt}
       * while still; a live one also carries the frame fraction. The bob and the turn derive from this
       * one clock. */
      private float time;
      private int light;
   }

   @Override
   public RenderState createRenderState() {
      return new RenderState();
   }

   @Override
   public void extractRenderState(VoidCrucibleBlockEntity crucible, RenderState state, float partialTicks,
         Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
      BlockEntityRenderer.super.extractRenderState(crucible, state, partialTicks, cameraPosition, breakProgress);
      // Cleared first, so an empty crucible or one with no level leaves nothing from an earlier
      // fill to draw.
      state.item = null;
      Level level = crucible.getLevel();
      ItemStack floating = crucible.floating();
      if (level == null || floating.isEmpty()) {
         return;
      }

      ItemStackRenderState item = new ItemStackRenderState();
      Minecraft.getInstance().getItemModelResolver()
            .updateForTopItem(item, floating, ItemDisplayContext.FIXED, level, null, 0);
      state.item = item;
      state.still = crucible.floatingStill();
      // Modulo before adding the fraction: a large game time would round the partial tick out of the float.
      state.time = state.still ? crucible.wentStillAt() % CYCLE_TICKS : level.getGameTime() % CYCLE_TICKS + partialTicks;
      // Lit from the block above, where the item hovers.
      state.light = LevelRenderer.getLightCoords(level, crucible.getBlockPos().above());
   }

   @Override
   public void submit(RenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
      // No item, nothing to draw.
      if (state.item == null) {
         return;
      }
      poseStack.pushPose();
      // Hovers 1.3 above the block's base and, while live, swings BOB either way: time 30 gives
      // sin(3π/2) = -1, so y = 1.24. A still item holds at 1.3.
      double y = state.still ? 1.3 : 1.3 + BOB * Mth.sin(state.time * Mth.TWO_PI / BOB_TICKS);
      poseStack.translate(0.5, y, 0.5);
      // TURN degrees per tick of the clock, so time 30 faces 90 degrees. A still item keeps the
      // angle of its frozen clock.
      poseStack.mulPose(Axis.YP.rotationDegrees(state.time * TURN % 360.0F));
      poseStack.scale(SCALE, SCALE, SCALE);
      state.item.submit(poseStack, collector, state.light, OverlayTexture.NO_OVERLAY, 0);
      poseStack.popPose();
   }

   @Override
   public AABB getRenderBoundingBox(VoidCrucibleBlockEntity crucible) {
      // The hovering item rides above the block.
      return new AABB(crucible.getBlockPos()).expandTowards(0.0, 1.0, 0.0);
   }
}
