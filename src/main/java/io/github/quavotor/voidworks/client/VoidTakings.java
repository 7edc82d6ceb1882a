package io.github.quavotor.voidworks.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import io.github.quavotor.voidworks.taking.TakingMask;
import io.github.quavotor.voidworks.taking.TakingStages;
import io.github.quavotor.voidworks.taking.VoidTaking;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Draws the void's takings: each taken block, fluid or air shown as a cube that is eaten away
 * stage by stage, with crumbs of a taken block falling from its open sides.
 *
 * <p>Stored blocks are rebuilt from their baked model, so their textures keep their look. A stored
 * fluid renders as flat cube sides in its still sprite, and air as the end portal's starfield.</p>
 */
final class VoidTakings {

	private static final Logger LOGGER = LogUtils.getLogger();

	/** The state key the frame's drawn takings travel by. */
	private static final ContextKey<List<Drawn>> DRAWN = new ContextKey<>(
			Identifier.fromNamespaceAndPath("voidworks", "void_takings"));

	private static final Vector3fc BLOCK_FROM = new Vector3f(0.0F, 0.0F, 0.0F);
	private static final Vector3fc BLOCK_TO = new Vector3f(1.0F, 1.0F, 1.0F);

	/* The drawn cube is the block's bounds inflated this much about its centre - enough to clear
	 * z-fighting, too little to read as a bigger block. */
	private static final float OVERSIZE = 1.01F;

	/* The cull faces a model's quads are asked for; null stands for the quads no neighbour culls. */
	private static final @Nullable Direction[] CULLED = {
			null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
	};

	/** Crumb particles released per tick by each taken block, on average. */
	private static final float CRUMBS_PER_TICK = 1.5F;

	/** The takings on screen, kept apart by level so that leaving one drops them all. */
	private static final List<VoidTaking> SHOWN = new ArrayList<>();
	private static @Nullable ClientLevel shownIn;

	/** The twelve stages as coverage grids, built from the stage masks; absent, the takings are not drawn. */
	private static @Nullable TakingMask mask;

	private VoidTakings() {
	}

	static void register(IEventBus modBus) {
		modBus.addListener((AddClientReloadListenersEvent event) ->
				event.addListener(Identifier.fromNamespaceAndPath("voidworks", "void_taking_masks"),
						(ResourceManagerReloadListener) VoidTakings::loadMasks));
		NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
		NeoForge.EVENT_BUS.addListener(VoidTakings::extract);
		NeoForge.EVENT_BUS.addListener(VoidTakings::submit);
		NeoForge.EVENT_BUS.addListener((ChunkEvent.Unload unload) -> {
			if (unload.getLevel().isClientSide()) {
				ChunkPos chunk = ((LevelChunk) unload.getChunk()).getPos();
				// Takings in an unloading chunk are dropped, so they never outlive the blocks
				// around them.
				SHOWN.removeIf(taking -> ChunkPos.containing(taking.pos()).equals(chunk));
			}
		});
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut logout) -> SHOWN.clear());
	}

	/** Shows one taking, unless no level is loaded. */
	static void receive(VoidTaking taking) {
		if (keepTo(Minecraft.getInstance().level)) {
			SHOWN.add(taking);
		}
	}

	private static boolean keepTo(@Nullable ClientLevel level) {
		// Compared by identity, so any change of level, including to none, drops every taking
		// shown in the old one.
		if (level != shownIn) {
			SHOWN.clear();
			shownIn = level;
		}
		// Takings arriving with no level loaded are dropped, never queued.
		return level != null;
	}

	/** Rebuilds the stage coverage from the twelve stage masks; if any fails to read, no takings are drawn. */
	private static void loadMasks(ResourceManager resources) {
		var masks = new ArrayList<boolean[]>();
		try {
			// Stages are read in order 1 to 12, so stage n lands at index n-1.
			for (int stage = 1; stage <= TakingStages.STAGES; stage++) {
				try (
						InputStream in = resources.open(TakingMask.path(stage));
						NativeImage image = NativeImage.read(in)
				) {
					var painted = new boolean[TakingMask.SIZE * TakingMask.SIZE];
					for (int y = 0; y < TakingMask.SIZE; y++) {
						for (int x = 0; x < TakingMask.SIZE; x++) {
							/* Samples the image on a 16 by 16 grid, whatever its size. */
							painted[y * TakingMask.SIZE + x] = TakingMask.paints(image.getPixel(
									x * image.getWidth() / TakingMask.SIZE,
									y * image.getHeight() / TakingMask.SIZE));
						}
					}
					masks.add(painted);
				}
			}
			mask = TakingMask.of(masks);
		} catch (IOException | IllegalArgumentException unreadable) {
			LOGGER.error("Voidworks could not read the void's stage masks, so the void takes blocks unseen", unreadable);
			mask = null;
		}
	}

	/** Retires the finished takings and releases crumbs from the taken blocks, counted in game time and skipped while paused. */
	private static void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (!keepTo(level) || minecraft.isPaused()) {
			return;
		}
		long now = level.getGameTime();
		SHOWN.removeIf(taking -> TakingStages.over(now - taking.start()));

		RandomSource random = level.getRandom();
		for (VoidTaking taking : SHOWN) {
			BlockState taken = taking.taken();
			// Air and fluids release no crumbs. Only a taken block has particles to drop.
			if (taken.isAir() || !taken.getFluidState().isEmpty()) {
				continue;
			}
			// The modulo keeps only the fractional half of the rate: one crumb always, plus a
			// second on a 0.5 chance, which averages 1.5 per tick. A rate of 2.5 would give 1 +
			// 0.5 chance, not 2.5.
			int crumbs = 1 + (random.nextFloat() < CRUMBS_PER_TICK % 1.0F ? 1 : 0);
			for (int i = 0; i < crumbs; i++) {
				Direction face = Direction.getRandom(random);
				if (covered(level, taking.pos(), face)) {
					continue; //Nothing crumbles from a side a solid block covers.
				}
				Vec3 normal = face.getUnitVec3();
				Vec3 at = Vec3.atCenterOf(taking.pos())
						.add(normal.scale(0.55)) //Just outside the face the particle is for.
						.add(new Vec3(random.nextFloat() - 0.5, random.nextFloat() - 0.5, random.nextFloat() - 0.5)
								.multiply(1.0 - Math.abs(normal.x), 1.0 - Math.abs(normal.y), 1.0 - Math.abs(normal.z)));
				level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, taken), at.x, at.y, at.z, 0.0, 0.0, 0.0);
			}
		}
	}

	/**
	 * One face of a taking: its render type, corners, the four corner UVs, colour and light, and
	 * the coverage runs still standing.
	 */
	private record Face(RenderType type, boolean textured, Vector3fc[] corners, float[] uvs, int colour, int light,
			List<TakingMask.Run> left) {
	}

	/** One taking's faces, captured in the frame. */
	private record Drawn(BlockPos pos, List<Face> faces) {
	}

	/** Captures the visible takings and their still-standing faces as the frame's world state is snapshotted. */
	private static void extract(ExtractLevelRenderStateEvent event) {
		// Read once, so a reload landing mid-frame cannot switch masks partway through.
		TakingMask mask = VoidTakings.mask;
		var drawn = new ArrayList<Drawn>();
		if (mask != null) {
			ClientLevel level = event.getLevel();
			// The partial tick moves the stages between ticks. tick() retires takings on whole
			// game ticks only.
			long now = level.getGameTime();
			float partialTick = event.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			for (VoidTaking taking : SHOWN) {
				float elapsed = now - taking.start() + partialTick;
				if (!TakingStages.over(elapsed) && event.getFrustum().isVisible(new AABB(taking.pos()))) {
					List<Face> faces = faces(level, taking, mask, TakingStages.reached(elapsed));
					if (!faces.isEmpty()) {
						drawn.add(new Drawn(taking.pos(), faces));
					}
				}
			}
		}
		// Set on every frame, even with an empty list, so submit only ever sees this frame's
		// takings.
		event.getRenderState().setRenderData(DRAWN, drawn);
	}

	/**
	 * The faces of a taking still standing at the given stage.
	 *
	 * <p>A block's faces come from its baked model, culled as block rendering culls them. A stored
	 * fluid gives cube sides textured with the fluid's still sprite and tint, and air gives the end
	 * portal's starfield; both only on the sides no solid neighbour covers.
	 */
	private static List<Face> faces(ClientLevel level, VoidTaking taking, TakingMask mask, int reached) {
		var faces = new ArrayList<Face>();
		BlockPos pos = taking.pos();
		BlockState taken = taking.taken();

		/* The coverage still standing on each face, resolved once and shared by whichever branch
		 * makes the faces. */
		EnumMap<Direction, List<TakingMask.Run>> left = new EnumMap<>(Direction.class);
		for (Direction direction : Direction.values()) {
			left.put(direction, mask.left(reached, TakingMask.orientation(pos, direction)));
		}

		if (taken.isAir() || !taken.getFluidState().isEmpty()) {
			/* Only the sides not covered by a solid neighbour. */
			for (Direction direction : Direction.values()) {
				if (!covered(level, pos, direction)) {
					faces.add(taken.isAir()
							? starfield(direction, left.get(direction))
							: fluidFace(level, pos, taken, direction, left.get(direction)));
				}
			}
			// Faces with no coverage left at this stage add nothing to draw.
			faces.removeIf(face -> face.left().isEmpty());
			return faces;
		}

		BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(taken);
		var parts = new ArrayList<BlockStateModelPart>();
		// Seeded from the block's own seed at this position, so a randomised model picks the same
		// variant as the placed block.
		model.collectParts(level, pos, taken, RandomSource.create(taken.getSeed(pos)), parts);

		BlockColors colours = Minecraft.getInstance().getBlockColors();
		int emission = taken.getLightEmission(level, pos);
		for (BlockStateModelPart part : parts) {
			for (Direction culled : CULLED) {
				// Quads with no cull face are always kept. A directional list is skipped when the
				// neighbour on that side would hide it.
				if (culled != null && !Block.shouldRenderFace(taken, level.getBlockState(pos.relative(culled)), culled)) {
					continue;
				}
				for (BakedQuad quad : part.getQuads(culled)) {
					// Coverage and light follow the side the quad faces, which can differ from the
					// cull face it was listed under.
					Direction direction = quad.direction();
					BakedQuad.MaterialInfo material = quad.materialInfo();

					int colour = 0xFFFFFFFF;
					if (material.isTinted()) {
						BlockTintSource source = colours.getTintSource(taken, material.tintIndex());
						// Forced opaque so the tint cannot change the quad's transparency. A state
						// with no tint source stays white.
						colour = source != null ? ARGB.opaque(source.colorInWorld(taken, level, pos)) : 0xFFFFFFFF;
					}
					if (material.shade()) {
						colour = ARGB.scaleRGB(colour, level.cardinalLighting().byFace(direction));
					}

					var corners = new Vector3fc[4];
					var uvs = new float[8];
					for (int i = 0; i < 4; i++) {
						corners[i] = quad.position(i);
						uvs[2 * i] = UVPair.unpackU(quad.packedUV(i));
						uvs[2 * i + 1] = UVPair.unpackV(quad.packedUV(i));
					}

					// Lit from the neighbour the quad faces, raised to the block's own light
					// emission.
					int light = LightCoordsUtil.lightCoordsWithEmission(
							LevelRenderer.getLightCoords(level, pos.relative(direction)), emission);

					faces.add(new Face(type(material.layer()), true, corners, uvs, colour, light, left.get(direction)));
				}
			}
		}
		faces.removeIf(face -> face.left().isEmpty());
		return faces;
	}

	/** A stored fluid's side: a flat cube face in the fluid's still sprite and tint. */
	private static Face fluidFace(ClientLevel level, BlockPos pos, BlockState taken, Direction direction, List<TakingMask.Run> left) {
		FluidState fluid = taken.getFluidState();
		FluidModel model = Minecraft.getInstance().getModelManager().getFluidStateModelSet().get(fluid);
		int tint = model.fluidTintSource() != null
				? model.fluidTintSource().colorInWorld(fluid, taken, level, pos)
				: 0xFFFFFFFF;
		boolean glows = taken.getLightEmission(level, pos) > 0;
		/* A glowing fluid skips face shading and draws at full light. */
		int colour = glows ? tint : ARGB.scaleRGB(tint, level.cardinalLighting().byFace(direction));
		int light = glows ? 15728880 : LevelRenderer.getLightCoords(level, pos.relative(direction));

		TextureAtlasSprite sprite = model.stillMaterial().sprite();
		/* In FaceInfo's vertex order. */
		float[] uvs = {
				sprite.getU0(), sprite.getV0(),
				sprite.getU0(), sprite.getV1(),
				sprite.getU1(), sprite.getV1(),
				sprite.getU1(), sprite.getV0() };
		return new Face(type(model.layer()), true, cubeCorners(direction), uvs, colour, light, left);
	}

	/** Air's stand-in: the end portal's starfield, which needs no texture coordinates. */
	private static Face starfield(Direction direction, List<TakingMask.Run> left) {
		// The zeroed UVs, colour and light are never read, because the face is untextured.
		return new Face(RenderTypes.endPortal(), false, cubeCorners(direction), new float[8], 0xFFFFFFFF, 0, left);
	}

	/** Whether the block on the given side of the position renders solid, hiding that side. */
	private static boolean covered(ClientLevel level, BlockPos pos, Direction direction) {
		return level.getBlockState(pos.relative(direction)).isSolidRender();
	}

	/** The block's corners for a direction, reusing the vanilla cube orientation rather than a hand-fixed vertex order. */
	private static Vector3fc[] cubeCorners(Direction direction) {
		FaceInfo info = FaceInfo.fromFacing(direction);
		var corners = new Vector3fc[4];
		for (int i = 0; i < 4; i++) {
			corners[i] = info.getVertexInfo(i).select(BLOCK_FROM, BLOCK_TO);
		}
		return corners;
	}

	private static RenderType type(ChunkSectionLayer layer) {
		// Any layer that is not translucent, solid included, draws as cutout.
		return layer.translucent() ? RenderTypes.translucentMovingBlock() : RenderTypes.cutoutMovingBlock();
	}

	/** Hands the captured faces to the renderer's custom geometry, each placed relative to the camera. */
	private static void submit(SubmitCustomGeometryEvent event) {
		List<Drawn> drawn = event.getLevelRenderState().getRenderData(DRAWN);
		// Null when no extract ran for this frame's state.
		if (drawn == null) {
			return;
		}

		Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
		PoseStack poseStack = event.getPoseStack();
		for (Drawn taking : drawn) {
			poseStack.pushPose();
			poseStack.translate(
					taking.pos().getX() - camera.x,
					taking.pos().getY() - camera.y,
					taking.pos().getZ() - camera.z);
			for (Face face : taking.faces()) {
				// Each face goes in separately because its render type can differ from its
				// neighbours'.
				event.getSubmitNodeCollector().submitCustomGeometry(poseStack, face.type(), (pose, buffer) -> draw(pose, buffer, face));
			}
			poseStack.popPose();
		}
	}

	/**
	 * The still-standing runs as quads, each spanning one row of the 16 by 16 grid, corners and
	 * UVs bilinear over the face.
	 */
	private static void draw(PoseStack.Pose pose, VertexConsumer buffer, Face face) {
		float size = TakingMask.SIZE; //Floats, or every edge coordinate truncates to the grid.
		for (TakingMask.Run run : face.left()) {
			// A run from x0=3 to x1=7 in row 2 gives s from 0.1875 to 0.4375 and t from 0.125 to
			// 0.1875.
			float s0 = run.x0() / size;
			float s1 = run.x1() / size;
			float t0 = run.y() / size;
			float t1 = (run.y() + 1) / size;
			// Visited in the same s,t order as corners 0, 1, 2 and 3, so each patch keeps the
			// winding of the face it is cut from.
			vertex(pose, buffer, face, s0, t0);
			vertex(pose, buffer, face, s0, t1);
			vertex(pose, buffer, face, s1, t1);
			vertex(pose, buffer, face, s1, t0);
		}
	}

	/** One corner of the patch, both face coordinates in [0,1], taken bilinearly over the corners and their UVs. */
	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Face face, float s, float t) {
		Vector3fc[] c = face.corners();
		// Bilinear over the face: corner 0 sits at s=0,t=0, corner 3 at s=1,t=0, corner 1 at
		// s=0,t=1 and corner 2 at s=1,t=1. The UVs below pair with the corners the same way.
		float x = oversized(lerp(lerp(c[0].x(), c[3].x(), s), lerp(c[1].x(), c[2].x(), s), t));
		float y = oversized(lerp(lerp(c[0].y(), c[3].y(), s), lerp(c[1].y(), c[2].y(), s), t));
		float z = oversized(lerp(lerp(c[0].z(), c[3].z(), s), lerp(c[1].z(), c[2].z(), s), t));
		VertexConsumer vertex = buffer.addVertex(pose, x, y, z);
		// Untextured faces, the starfield, get position only. Their colour, UVs and light are
		// never written.
		if (face.textured()) {
			float[] uv = face.uvs();
			vertex.setColor(face.colour())
					.setUv(
							lerp(lerp(uv[0], uv[6], s), lerp(uv[2], uv[4], s), t),
							lerp(lerp(uv[1], uv[7], s), lerp(uv[3], uv[5], s), t))
					.setLight(face.light());
		}
	}

	/** Pushes a corner coordinate outward from the block centre, inflating the whole cube around it. */
	private static float oversized(float coordinate) {
		// With OVERSIZE 1.01, a coordinate of 1 becomes 1.005 and 0 becomes -0.005. The cube grows
		// by half a percent on each side and keeps its centre.
		return 0.5F + (coordinate - 0.5F) * OVERSIZE;
	}

	private static float lerp(float from, float to, float by) {
		return from + (to - from) * by;
	}
}
