/*
 * Renders the void well's pool as one translucent, emissive, upward-facing quad in the block
 * atlas's still-water sprite. extractRenderState copies the fluid room, shifted to sit relative to
 * the well's own block, and the shown level into a RenderState; submit reads only that state, sets
 * the quad's height inside the room and emits its four corners through vertex. A state whose room
 * is null draws nothing.
 */
package io.github.quavotor.voidworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.quavotor.voidworks.well.VoidWellBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the void well's pool: a flat still-water surface that rises through the well's fluid room
 * with its shown level.
 */
final class VoidWellRenderer implements BlockEntityRenderer<VoidWellBlockEntity, VoidWellRenderer.RenderState> {

	/** The surface's tint, alpha first. */
	private static final int COLOUR = 0xCC2A1245;

	private static final Identifier SURFACE = Identifier.withDefaultNamespace("block/water_still");

	/** How far the full surface stays below the top of the fluid room. */
	private static final float BELOW_TOP = 0.01F;

	@Override
	public RenderState createRenderState() {
		return new RenderState();
	}

	@Override
	public void extractRenderState(VoidWellBlockEntity well, RenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(well, state, partialTicks, cameraPosition, breakProgress);
		// Cleared before either early return, so that a state filled earlier cannot keep an old
		// room and draw a pool that is now empty or has no level.
		state.fluid = null;

		Level level = well.getLevel();
		if (level == null) {
			return;
		}
		// The level is interpolated with the partial tick; zero or below means an empty pool,
		// which is left undrawn.
		double shown = well.shownLevel(level.getGameTime(), partialTicks);
		if (shown <= 0.0) {
			return;
		}

		BlockPos core = well.getBlockPos();
		// Shifting by the negated core position makes the room relative to the block entity's
		// origin; a room from y 65 to 67 around a core at y 64 becomes y 1 to 3.
		state.fluid = well.fluidRoom().move(-core.getX(), -core.getY(), -core.getZ());
		state.shownLevel = (float) shown;
	}

	@Override
	public void submit(RenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
		AABB fluid = state.fluid;
		if (fluid == null) {
			return;
		}
		TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
				.getAtlasOrThrow(AtlasIds.BLOCKS)
				.getSprite(SURFACE);

		/* The surface rises from the fluid room's floor with the shown level. */
		float y = (float) (fluid.minY + (fluid.getYsize() - BELOW_TOP) * state.shownLevel);
		float x0 = (float) fluid.minX;
		float x1 = (float) fluid.maxX;
		float z0 = (float) fluid.minZ;
		float z1 = (float) fluid.maxZ;
		// For that room at shown level 0.5, y is 1 + (2 - 0.01) * 0.5 = 1.995; at level 1.0 it
		// sits 0.01 below the room's top.
		collector.submitCustomGeometry(poseStack,
				RenderTypes.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS, false),
				(pose, buffer) -> {
					vertex(pose, buffer, x0, y, z0, sprite.getU0(), sprite.getV0());
					vertex(pose, buffer, x0, y, z1, sprite.getU0(), sprite.getV1());
					vertex(pose, buffer, x1, y, z1, sprite.getU1(), sprite.getV1());
					vertex(pose, buffer, x1, y, z0, sprite.getU1(), sprite.getV0());
				});
	}

	/** One corner of the surface, at full light and facing up. */
	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, float u, float v) {
		// 15728880 packs full block and sky light, so the surface glows whatever lies around it,
		// and its alpha of 0xCC keeps it translucent.
		buffer.addVertex(pose, x, y, z)
				.setColor(COLOUR)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(15728880)
				.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	@Override
	public AABB getRenderBoundingBox(VoidWellBlockEntity well) {
		// Returned unshifted, in world coordinates, so the renderer tests the whole room rather
		// than the one block against the view.
		return well.fluidRoom();
	}

	static final class RenderState extends BlockEntityRenderState {

		/**
		 * Set by extractRenderState relative to the well's block; null tells submit to draw
		 * nothing.
		 */
		private @Nullable AABB fluid;

		private float shownLevel;
	}
}
