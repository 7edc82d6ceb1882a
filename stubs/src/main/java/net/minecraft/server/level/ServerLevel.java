// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a dimension as the server runs it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    /** Chunks this far from a player, or from the overworld's origin, are loaded. */
    private static final int VIEW_CHUNKS = 4;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forced = new HashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final @Nullable EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> type) {
        super(dimension, type, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        this.dragonFight = dimension == END ? new EndDragonFight() : null;
    }

    /** The End's dragon fight; other dimensions have none. */
    public @Nullable EndDragonFight getDragonFight() { return dragonFight; }

    @Override public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** The players in the level; one removed (logged out, say) is gone at once, not at the next tick. */
    @Override
    public List<ServerPlayer> players() {
        var players = new ArrayList<ServerPlayer>();
        for (Entity entity : allEntities()) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    @Override
    public @Nullable Entity getEntity(UUID id) { return super.getEntity(id); }

    /** Keeps a chunk loaded (or lets it go); true when that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean force) {
        var chunk = new ChunkPos(chunkX, chunkZ);
        return force ? forced.add(chunk) : forced.remove(chunk);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        var chunk = ChunkPos.containing(pos);
        if (forced.contains(chunk)) return true;
        if (dimension() == OVERWORLD && Math.max(Math.abs(chunk.x()), Math.abs(chunk.z())) <= VIEW_CHUNKS) return true;
        for (ServerPlayer player : players()) {
            var at = ChunkPos.containing(player.blockPosition());
            if (Math.max(Math.abs(at.x() - chunk.x()), Math.abs(at.z() - chunk.z())) <= VIEW_CHUNKS) return true;
        }
        return false;
    }

    public boolean isPositionEntityTicking(BlockPos pos) { return isLoaded(pos); }

    /** Sends the block (and its block entity's update packet) to the client that has its chunk. */
    @Override
    public void sendBlockUpdated(BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
            net.minecraft.world.level.block.state.BlockState newState, int flags) {
        net.minecraft.client.ClientHost.blockChanged(this, pos);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return players().size();
    }

    /** One game tick: the tick events around the entities, then the block-entity tickers, as the game runs them. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, this));
        gameTime++;
        tickEntities();
        for (BlockEntity entity : blockEntities()) {
            if (!entity.isRemoved() && isLoaded(entity.getBlockPos())) tickBlockEntity(entity);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, this));
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        var state = entity.getBlockState();
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) entity.getType());
            if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
        }
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
