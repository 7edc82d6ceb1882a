// Stand-in for the client's main loop and what its connection receives: ticks and draws the stand-in client beside the server.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.emi.emi.runtime.EmiHost;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.InProcessNetwork;
import org.jspecify.annotations.Nullable;
import snownee.jade.impl.JadeHost;

/**
 * One client, playing as one server player. What the real server would send it arrives here plainly: the chunks
 * around the player (blocks, and block entities through their update tags), each block update and block-entity
 * update packet as the server level sends it, and the entities of the loaded chunks with their synched data,
 * riders and places, and the player's inventory. Payloads sent to its player arrive through {@link InProcessNetwork}.
 * It loads the Jade plugins as it starts, and reloads the EMI plugins once a join's data-pack sync has arrived.
 *
 * <p>{@link #tick} runs one client tick; {@link #frame} draws one frame, whose record of draws it returns.
 */
public final class ClientHost {
    /** How many chunks around the player's are loaded, and how far (in chunks) the camera sees. */
    private static final int VIEW_CHUNKS = 4;
    /** The screen in GUI pixels: 854 by 480 at a GUI scale of 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private static @Nullable ClientHost current;

    private final Minecraft minecraft;
    private final HolderLookup.Provider registries;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers;
    private final Camera camera = new Camera();
    private final JadeHost jade;
    private final Class<?>[] emiPlugins;
    private @Nullable EmiHost emi;
    private @Nullable ServerPlayer serverPlayer;
    private @Nullable ServerLevel serverLevel;
    private @Nullable ClientLevel level;

    private ClientHost(Iterable<IEventBus> modBuses, HolderLookup.Provider registries, List<Class<?>> jadePlugins,
            List<Class<?>> emiPlugins) {
        this.registries = registries;
        InProcessNetwork.setupClient(modBuses);
        this.minecraft = new Minecraft(modBuses, registries);
        var renderers = new EntityRenderersEvent.RegisterRenderers();
        modBuses.forEach(modBus -> modBus.post(renderers));
        this.entityRenderers = EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context(new EntityModelSet(), minecraft.getItemModelResolver()));
        this.blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        this.jade = JadeHost.load(jadePlugins.toArray(Class<?>[]::new));
        this.emiPlugins = emiPlugins.toArray(Class<?>[]::new);
    }

    /**
     * Starts the client once the registries are filled and the server's payloads are registered: the client
     * payload handlers, then the client's registration events on each mod bus, then its resources, then the
     * {@code @WailaPlugin} and {@code @EmiEntrypoint} classes found on the class path.
     */
    public static ClientHost start(Iterable<IEventBus> modBuses, HolderLookup.Provider registries, List<Class<?>> jadePlugins,
            List<Class<?>> emiPlugins) {
        if (current != null) current.leave();
        current = new ClientHost(modBuses, registries, jadePlugins, emiPlugins);
        return current;
    }

    /** The running client, if one was started. */
    public static @Nullable ClientHost current() {
        return current;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** Jade, with the plugins loaded as the client started. */
    public JadeHost jade() {
        return jade;
    }

    /** EMI as last reloaded; none before the first join. */
    public @Nullable EmiHost emi() {
        return emi;
    }

    /** Whether the client plays as {@code player}: what is sent to them comes here. */
    public boolean joinedAs(ServerPlayer player) {
        return serverPlayer == player;
    }

    /** The join's data-pack sync has arrived: EMI reloads its plugins on what it brought. */
    public void synced() {
        emi = EmiHost.reload(emiPlugins);
    }

    /** Joins the server as {@code player}: a client level of its dimension, holding its player. */
    public void join(ServerPlayer player) {
        if (serverPlayer != null) leave();
        serverPlayer = player;
        minecraft.connection = new ClientPacketListener(player.level().getServer().registryAccess());
        enter(player.level());
    }

    /** A fresh client level for {@code server}, with a fresh local player. */
    private void enter(ServerLevel server) {
        ServerPlayer player = serverPlayer;
        serverLevel = server;
        level = new ClientLevel(minecraft.connection, server.dimension(), server.dimensionTypeRegistration());
        level.setGameTime(server.getGameTime());
        minecraft.level = level;
        minecraft.particleEngine.setLevel(level);
        LocalPlayer local = new LocalPlayer(level, player.getGameProfile());
        local.setGameMode(player.gameMode());
        pair(player, local);
        minecraft.player = local;
        syncInventory();
        loadChunks();
    }

    /** Leaves the server: the logging-out event, then no level and no player. */
    public void leave() {
        if (serverPlayer == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.particleEngine.setLevel(null);
        minecraft.level = null;
        minecraft.player = null;
        minecraft.connection = null;
        serverPlayer = null;
        serverLevel = null;
        level = null;
    }

    // --- ticking -------------------------------------------------------------------------------

    /**
     * One client tick: what the server sent since the last (time, chunks, entities, the player's game mode), the
     * level's block-entity tickers and entity ticks, the places the server gives the entities, the blocks' effects
     * around the player, then particles and sounds; all between the client tick events.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (serverPlayer != null) {
            if (serverPlayer.level() != serverLevel) enter(serverPlayer.level());
            level.setGameTime(serverLevel.getGameTime());
            minecraft.player.setGameMode(serverPlayer.gameMode());
            syncInventory();
            loadChunks();
            List<Entity> seen = syncEntities();
            level.tick(() -> true);
            level.tickEntities();
            seen.forEach(this::place);
            BlockPos at = minecraft.player.blockPosition();
            level.animateTick(at.getX(), at.getY(), at.getZ());
        }
        minecraft.particleEngine.tick();
        minecraft.getSoundManager().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The player's inventory: each slot that differs takes a copy of the server's stack, as the game sends it. */
    private void syncInventory() {
        Inventory from = serverPlayer.getInventory();
        Inventory to = minecraft.player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot))) to.setItem(slot, from.getItem(slot).copy());
        }
    }

    /** Loads the chunks now within view of the player and unloads the rest. */
    private void loadChunks() {
        ChunkPos at = ChunkPos.containing(serverPlayer.blockPosition());
        var wanted = new HashSet<ChunkPos>();
        for (int dx = -VIEW_CHUNKS; dx <= VIEW_CHUNKS; dx++) {
            for (int dz = -VIEW_CHUNKS; dz <= VIEW_CHUNKS; dz++) wanted.add(new ChunkPos(at.x() + dx, at.z() + dz));
        }
        for (ChunkPos chunk : List.copyOf(level.loadedChunks())) {
            if (!wanted.contains(chunk)) unload(chunk);
        }
        for (ChunkPos chunk : wanted) {
            if (level.loadedChunks().add(chunk)) load(chunk);
        }
    }

    /** The chunk's blocks, then each block entity's update tag, as the chunk would arrive. */
    private void load(ChunkPos chunk) {
        serverLevel.blocksIn(chunk).forEach((pos, state) -> level.setBlock(pos, state, Block.UPDATE_CLIENTS));
        serverLevel.blockEntitiesIn(chunk).forEach((pos, entity) -> {
            if (level.getBlockEntity(pos) instanceof BlockEntity mirror) {
                mirror.handleUpdateTag(TagValueInput.create(ProblemReporter.DISCARDING, registries, entity.getUpdateTag(registries)));
            }
        });
    }

    private void unload(ChunkPos chunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(new LevelChunk(level, chunk)));
        for (BlockPos pos : List.copyOf(level.blocksIn(chunk).keySet())) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        level.loadedChunks().remove(chunk);
    }

    /**
     * Host side: the server level sends a block update. A client that has the block's chunk takes the new block,
     * and the block entity's update packet if it sends one.
     */
    public static void blockChanged(ServerLevel server, BlockPos pos) {
        ClientHost host = current;
        if (host == null || host.serverLevel != server || !host.level.isLoaded(pos)) return;
        host.level.setBlock(pos, server.getBlockState(pos), Block.UPDATE_CLIENTS);
        if (server.getBlockEntity(pos) instanceof BlockEntity entity
                && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                && host.level.getBlockEntity(pos) instanceof BlockEntity mirror) {
            mirror.onDataPacket(host.minecraft.connection.getConnection(),
                    TagValueInput.create(ProblemReporter.DISCARDING, host.registries, packet.getTag()));
        }
    }

    /**
     * The server entities in the loaded chunks, each paired with a client copy (the player with the local
     * player; other players are not shown), their changed synched data and their riding brought over. Copies
     * whose entity is gone or out of view are removed.
     */
    private List<Entity> syncEntities() {
        var seen = new ArrayList<Entity>();
        for (Entity entity : serverLevel.allEntities()) {
            if (entity.isRemoved() || !level.loadedChunks().contains(ChunkPos.containing(entity.blockPosition()))) continue;
            if (entity instanceof ServerPlayer && entity != serverPlayer) continue;
            Entity mirror = level.getEntity(entity.getId());
            if (mirror == null) {
                mirror = entity.getType().create(level, EntitySpawnReason.LOAD);
                if (mirror == null) continue;
                pair(entity, mirror);
            } else {
                var changed = entity.getEntityData().packDirty();
                if (changed != null) mirror.getEntityData().assignValues(changed);
            }
            seen.add(entity);
        }
        var ids = new HashSet<Integer>();
        seen.forEach(entity -> ids.add(entity.getId()));
        for (Entity mirror : level.allEntities()) {
            if (!ids.contains(mirror.getId()) && mirror != minecraft.player) level.removeEntity(mirror.getId(), Entity.RemovalReason.DISCARDED);
        }
        for (Entity entity : seen) ride(entity, level.getEntity(entity.getId()));
        return seen;
    }

    /** Gives {@code mirror} the entity's id, place and synched data, and adds it to the client level. */
    private void pair(Entity entity, Entity mirror) {
        mirror.setId(entity.getId());
        mirror.setUUID(entity.getUUID());
        mirror.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        var values = entity.getEntityData().getNonDefaultValues();
        if (values != null) mirror.getEntityData().assignValues(values);
        level.addEntity(mirror);
    }

    /** Seats the copy on the copy of what the entity rides, or lets it off. */
    private void ride(Entity entity, Entity mirror) {
        Entity vehicle = entity.getVehicle() == null ? null : level.getEntity(entity.getVehicle().getId());
        if (mirror.getVehicle() == vehicle) return;
        if (vehicle == null) mirror.stopRiding();
        else mirror.startRiding(vehicle, true, false);
    }

    /** Puts the copy where the server has the entity, after its tick, so a frame moves it from where it was. */
    private void place(Entity entity) {
        Entity mirror = level.getEntity(entity.getId());
        if (mirror == null) return;
        mirror.setPos(entity.getX(), entity.getY(), entity.getZ());
        mirror.setYRot(entity.getYRot());
        mirror.setXRot(entity.getXRot());
        mirror.setDeltaMovement(entity.getDeltaMovement());
        if (entity instanceof LivingEntity living && mirror instanceof LivingEntity copy) {
            copy.yHeadRot = living.yHeadRot;
            copy.yBodyRot = living.yBodyRot;
        }
    }

    // --- frames --------------------------------------------------------------------------------

    /** What one frame drew: the world's submits and the HUD's draws. */
    public record Frame(SubmitNodeStorage world, GuiGraphicsExtractor gui) {}

    /**
     * Draws one frame {@code partialTick} of a tick past the last: the level (entities, block entities,
     * particles, then custom geometry) seen from the player's eyes, then the HUD.
     */
    public Frame frame(float partialTick) {
        DeltaTracker deltaTracker = _ -> partialTick;
        var world = new SubmitNodeStorage();
        var gui = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        LocalPlayer player = minecraft.player;
        if (level != null && player != null) {
            Vec3 feet = player.getPosition(partialTick);
            camera.setPosition(new Vec3(feet.x, feet.y + player.getEyeHeight(), feet.z));
            var frustum = new Frustum(camera.position(), VIEW_CHUNKS * 16);
            var state = new LevelRenderState();
            state.cameraRenderState.pos = camera.position();

            var drawn = new ArrayList<Runnable>();
            for (Entity entity : level.allEntities()) {
                EntityRenderer<?, ?> renderer = entityRenderers.get(entity.getType());
                if (renderer != null) extractEntity(renderer, entity, frustum, partialTick, state, world, drawn);
            }
            for (ChunkPos chunk : level.loadedChunks()) {
                for (BlockEntity entity : level.blockEntitiesIn(chunk).values()) {
                    BlockEntityRenderer<?, ?> renderer = blockEntityRenderers.get(entity.getType());
                    if (renderer != null) extractBlockEntity(renderer, entity, frustum, partialTick, state, world, drawn);
                }
            }
            List<ParticleGroupRenderState> particles = minecraft.particleEngine.extract(frustum, camera, partialTick);
            NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state, level, frustum, deltaTracker));

            drawn.forEach(Runnable::run);
            particles.forEach(group -> group.submit(world, state.cameraRenderState));
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, world, new PoseStack()));
        }
        minecraft.gui.extractRenderState(gui, deltaTracker);
        return new Frame(world, gui);
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void extractEntity(EntityRenderer<?, ?> anyRenderer, Entity anyEntity,
            Frustum frustum, float partialTick, LevelRenderState levelState, SubmitNodeStorage world, List<Runnable> drawn) {
        var renderer = (EntityRenderer<T, S>) anyRenderer;
        var entity = (T) anyEntity;
        Vec3 cam = camera.position();
        if (!renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) return;
        S state = renderer.createRenderState(entity, partialTick);
        drawn.add(() -> {
            var poseStack = new PoseStack();
            poseStack.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
            renderer.submit(state, poseStack, world, levelState.cameraRenderState);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity, S extends BlockEntityRenderState> void extractBlockEntity(BlockEntityRenderer<?, ?> anyRenderer,
            BlockEntity anyEntity, Frustum frustum, float partialTick, LevelRenderState levelState, SubmitNodeStorage world, List<Runnable> drawn) {
        var renderer = (BlockEntityRenderer<T, S>) anyRenderer;
        var entity = (T) anyEntity;
        if (!frustum.isVisible(renderer.getRenderBoundingBox(entity))) return;
        Vec3 cam = camera.position();
        S state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partialTick, cam, null);
        drawn.add(() -> {
            var poseStack = new PoseStack();
            BlockPos pos = entity.getBlockPos();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.submit(state, poseStack, world, levelState.cameraRenderState);
        });
    }
}
