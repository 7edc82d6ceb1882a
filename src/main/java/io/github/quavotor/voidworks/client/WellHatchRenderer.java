/*
 * Draws the stack a well hatch shows on its front face. extractRenderState fills a RenderState
 * with the resolved item model, the facing's yaw and the light of the block in front. If the level
 * is missing or the hatch shows nothing, it leaves the item null. submit reads only that state and
 * skips drawing when the item is null.
 */
package io.github.quavotor.voidworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.quavotor.voidworks.well.WellHatchBlock;
import io.github.quavotor.voidworks.well.WellHatchBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the hatch's shown stack face-forward on its front.
 */
final class WellHatchRenderer implements BlockEntityRenderer<WellHatchBlockEntity, WellHatchRenderer.RenderState> {
    /** Sits on the lid's outside, clear of the face. */
    private static final float OFF_FACE = 0.0625f;
    /**
     * Applied after the outward translation, so it halves the item's size but not its distance
     * from the face.
     */
    private static final float SCALE = 0.5f;

    @Override
    public RenderState createRenderState() {
        return new RenderState();
    }

    @Override
    public void extractRenderState(WellHatchBlockEntity hatch, RenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(hatch, state, partialTicks, cameraPosition, breakProgress);
        // Cleared first so that an item extracted earlier into this state is not drawn once the
        // hatch is empty or has no level.
        state.item = null;
        Level level = hatch.getLevel();
        ItemStack shown = hatch.shown();
        if (level == null || shown.isEmpty()) {
            return;
        }
        ItemStackRenderState item = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(item, shown, ItemDisplayContext.FIXED, level, null, 0);
        state.item = item;
        state.yRot = hatch.getBlockState().getValue(WellHatchBlock.FACING).toYRot();
        // Light is sampled from the neighbour on the facing side, because the item sits outside
        // the face in that cell.
        state.light = LevelRenderer.getLightCoords(level, hatch.getBlockPos().relative(hatch.getBlockState().getValue(WellHatchBlock.FACING)));
    }

    @Override
    public void submit(RenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        if (state.item == null) {
            return;
        }
        poseStack.pushPose();
        // Moves the origin to the block centre so the rotation pivots there.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // Turn the item so it faces out of the hatch's front.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - state.yRot));
        // After the rotation, local -z points along the facing. For example, with south (yRot 0)
        // the 180° turn sends it to +z, so the item lands 0.5625 south of centre, which is 0.0625
        // past the face.
        poseStack.translate(0f, 0f, -(0.5f + OFF_FACE));
        poseStack.scale(SCALE, SCALE, SCALE);
        state.item.submit(poseStack, collector, state.light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    static final class RenderState extends BlockEntityRenderState {
        private @Nullable ItemStackRenderState item;
        private float yRot;
        private int light;
    }
}
