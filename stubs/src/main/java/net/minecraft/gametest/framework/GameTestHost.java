// Host side of Minecraft's game-test server (its GameTestServer, GameTestRunner and GameTestTicker): lays each registered test's site, ticks the server through the test, and reports how it ended.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.gametest.GameTestHooks;
import org.jspecify.annotations.Nullable;

/**
 * Not Minecraft API: what the stand-in's start and tests call to run the mod's game tests, one at a time.
 *
 * <p>Each test's structure is read from the data, {@code data/<ns>/structure/<path>.nbt} (the game's structure
 * template: its size, a palette of block states and each block's position and state in it), and laid with its corner at
 * the test's origin, on the test world's ground; a test whose structure is missing fails. Each run gets a site of its
 * own in the overworld, its chunks forced loaded while it runs; the site is cleared of blocks and entities afterwards.
 */
public final class GameTestHost {
    /** How far past its structure a test may have changed the world; cleared with it. */
    private static final int MARGIN = 8;
    /** Sites lie in a row along x, this far apart, at this y and z. */
    private static final int SPACING = 64;
    private static final int SITE_Y = 64;
    private static final int SITE_Z = 1024;

    private static final ResourceKey<Registry<TestEnvironmentDefinition<?>>> ENVIRONMENTS =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_environment"));
    private static final ResourceKey<Registry<GameTestInstance>> INSTANCES =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_instance"));

    private final MappedRegistry<GameTestInstance> tests;
    private int sitesUsed;

    private GameTestHost(MappedRegistry<GameTestInstance> tests) {
        this.tests = tests;
    }

    /** How one test ended: {@code failure} is null when it passed. */
    public record Result(Identifier test, @Nullable String failure) {
        public boolean passed() {
            return failure == null;
        }
    }

    /**
     * Fires {@link RegisterGameTestsEvent} on {@code modBus} when game tests are enabled, as NeoForge does once the
     * registries are filled (so the test functions must be registered by then), and keeps the tests registered.
     */
    public static GameTestHost load(IEventBus modBus) {
        var environments = new MappedRegistry<TestEnvironmentDefinition<?>>(ENVIRONMENTS);
        var tests = new MappedRegistry<GameTestInstance>(INSTANCES);
        if (GameTestHooks.isGametestEnabled()) {
            modBus.post(new RegisterGameTestsEvent(environments, tests));
        }
        return new GameTestHost(tests);
    }

    /** The registered tests, in the order they were registered. */
    public List<Identifier> tests() {
        return tests.listElements().map(test -> test.key().identifier()).toList();
    }

    /**
     * Runs one test in {@code server}'s overworld: lays its site, then ticks the server and the test, tick by tick, until
     * the test passes, fails a check, throws, or reaches its tick limit.
     */
    public Result run(MinecraftServer server, Identifier id) {
        var test = tests.get(id).orElseThrow(() -> new IllegalArgumentException("No game test " + id));
        CompoundTag structure = structure(test.value().structure());
        if (structure == null) return new Result(id, "Missing test structure " + test.value().structure());
        ServerLevel level = server.overworld();
        BlockPos origin = new BlockPos(SPACING * sitesUsed++, SITE_Y, SITE_Z);
        BlockPos size = BlockPos.CODEC.parse(NbtOps.INSTANCE, structure.get("size")).getOrThrow();
        BlockPos low = origin.offset(-MARGIN, -1 - MARGIN, -MARGIN);
        BlockPos high = origin.offset(size).offset(MARGIN - 1, MARGIN - 1, MARGIN - 1);

        var forced = new ArrayList<int[]>();
        for (int x = low.getX() >> 4; x <= high.getX() >> 4; x++) {
            for (int z = low.getZ() >> 4; z <= high.getZ() >> 4; z++) {
                if (level.setChunkForced(x, z, true)) forced.add(new int[] {x, z});
            }
        }
        var info = new GameTestInfo(test, level, origin);
        try {
            // The test world's ground, a layer of stone under the site, so that no column of it stands over the void.
            for (BlockPos pos : BlockPos.betweenClosed(origin.below(), origin.offset(size.getX() - 1, -1, size.getZ() - 1))) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            lay(structure, level, origin);
            Runnable teardown = setUp(test.value().batch().value(), level);
            try {
                while (!info.isDone()) {
                    try {
                        server.tickServer();
                    } catch (RuntimeException | Error e) {
                        info.fail(e);
                        break;
                    }
                    info.tick();
                }
            } finally {
                teardown.run();
            }
        } finally {
            clear(level, low, high);
            for (int[] chunk : forced) level.setChunkForced(chunk[0], chunk[1], false);
        }
        Throwable error = info.getError();
        return new Result(id, error == null ? null : describe(error));
    }

    private static <T> Runnable setUp(TestEnvironmentDefinition<T> environment, ServerLevel level) {
        T saved = environment.setup(level);
        return () -> environment.teardown(level, saved);
    }

    /** The structure template in the data packs, or null when there is none. */
    private static @Nullable CompoundTag structure(Identifier id) {
        var file = new ResourceManager("data").getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
        if (file.isEmpty()) return null;
        try (InputStream in = file.get().open()) {
            return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void lay(CompoundTag structure, ServerLevel level, BlockPos origin) {
        var palette = new ArrayList<BlockState>();
        for (Tag state : (ListTag) structure.get("palette")) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, (CompoundTag) state));
        for (Tag tag : (ListTag) structure.get("blocks")) {
            var block = (CompoundTag) tag;
            BlockPos pos = BlockPos.CODEC.parse(NbtOps.INSTANCE, block.get("pos")).getOrThrow();
            level.setBlock(origin.offset(pos), palette.get(((NumericTag) block.get("state")).box().intValue()), Block.UPDATE_CLIENTS);
        }
    }

    /** Sets every block between the corners to air, top down, then takes out every entity there but players. */
    private static void clear(ServerLevel level, BlockPos low, BlockPos high) {
        var air = Blocks.AIR.defaultBlockState();
        for (int y = high.getY(); y >= low.getY(); y--) {
            for (int x = low.getX(); x <= high.getX(); x++) {
                for (int z = low.getZ(); z <= high.getZ(); z++) {
                    var pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos, air, Block.UPDATE_CLIENTS);
                }
            }
        }
        var box = new AABB(low.getX(), low.getY(), low.getZ(), high.getX() + 1, high.getY() + 1, high.getZ() + 1);
        for (var entity : level.getEntities(null, box, entity -> !(entity instanceof Player))) {
            level.removeEntity(entity);
        }
    }

    private static String describe(Throwable error) {
        if (error instanceof GameTestAssertException) return error.getMessage();
        var out = new StringBuilder(error.toString());
        for (var frame : error.getStackTrace()) out.append("\n\tat ").append(frame);
        return out.toString();
    }
}
