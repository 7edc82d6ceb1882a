// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a dimension as the server runs it.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    /** Chunks this far from a player, or from the overworld's origin, are loaded. */
    private static final int VIEW_CHUNKS = 4;
    /** The file of the level's blocks, block entities and entities, in its folder. */
    private static final String CHUNKS = "chunks.dat";

    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forced = new HashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final @Nullable EndDragonFight dragonFight;

    /** Host side: the level keeps its files in {@code folder}: {@value #CHUNKS} and its saved data under data/. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> type, Path folder) {
        super(dimension, type, server.registryAccess(), false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        this.dragonFight = dimension == END ? new EndDragonFight() : null;
    }

    /**
     * Host side: saves the level into its folder: its saved data, and its blocks (a palette of states by registry id
     * and properties, and each block's place and state in it), its block entities' full saves and the saves of its
     * entities but players.
     */
    public void save() {
        dataStorage.saveAll();
        var palette = new LinkedHashMap<BlockState, Integer>();
        var blocks = new ListTag();
        blocks().forEach((pos, state) -> {
            var block = new CompoundTag();
            block.put("pos", BlockPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).getOrThrow());
            block.put("state", new IntTag(palette.computeIfAbsent(state, _ -> palette.size())));
            blocks.add(block);
        });
        var states = new ListTag();
        palette.keySet().forEach(state -> states.add(NbtUtils.writeBlockState(state)));
        var saved = new CompoundTag();
        saved.put("palette", states);
        saved.put("blocks", blocks);
        var blockEntities = new ListTag();
        blockEntities().forEach(entity -> blockEntities.add(entity.saveWithFullMetadata(registryAccess())));
        saved.put("block_entities", blockEntities);
        var entities = new ListTag();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player || !entity.shouldBeSaved()) continue;
            var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess());
            output.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
            entity.saveWithoutId(output);
            entities.add(output.buildResult());
        }
        saved.put("entities", entities);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(saved, folder.resolve(CHUNKS));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Host side: loads what {@link #save} wrote, when the folder holds it, as chunks load: the blocks with fresh block
     * entities that then load their saves, and the entities made by their types and loaded. Saved data loads when
     * first asked for. Answers what it loaded, for the start's report; null when nothing was saved.
     */
    public @Nullable String load() {
        Path file = folder.resolve(CHUNKS);
        if (!Files.exists(file)) return null;
        CompoundTag saved;
        try {
            saved = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        var palette = new ArrayList<BlockState>();
        for (Tag state : (ListTag) saved.get("palette")) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, (CompoundTag) state));
        var counts = new TreeMap<String, Integer>();
        for (Tag tag : (ListTag) saved.get("blocks")) {
            ValueInput block = input(tag);
            BlockState state = palette.get(block.getIntOr("state", 0));
            loadBlock(block.read("pos", BlockPos.CODEC).orElseThrow(), state);
            counts.merge(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())), 1, Integer::sum);
        }
        for (Tag tag : (ListTag) saved.get("block_entities")) {
            ValueInput input = input(tag);
            BlockEntity entity = getBlockEntity(new BlockPos(input.getIntOr("x", 0), input.getIntOr("y", 0), input.getIntOr("z", 0)));
            if (entity != null) entity.loadWithComponents(input);
        }
        for (Tag tag : (ListTag) saved.get("entities")) {
            ValueInput input = input(tag);
            EntityType<?> type = input.read("id", Identifier.CODEC).map(BuiltInRegistries.ENTITY_TYPE::getValue).orElse(null);
            Entity entity = type == null ? null : type.create(this, EntitySpawnReason.LOAD);
            if (entity == null) continue;
            entity.load(input);
            addFreshEntity(entity);
        }
        return "blocks " + counts + ", block entities " + blockEntities().size() + ", entities " + allEntities().size()
                + ", saved data " + dataStorage.saved();
    }

    private ValueInput input(Tag saved) {
        return TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), (CompoundTag) saved);
    }

    /** The End's dragon fight; other dimensions have none. */
    public @Nullable EndDragonFight getDragonFight() { return dragonFight; }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** The players in the level; one removed (logged out, say) is gone at once, not at the next tick. */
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
