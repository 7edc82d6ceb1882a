/*
 * Reads the layered Void Pressure data map files on each server reload and turns them into a
 * per-dimension table of pressure entries. Reloading only stores the parsed files in the shared
 * `loaded` record and clears the resolved table; resolving waits until `get` is first called with
 * a registry lookup, because tag targets can only be expanded against one. Later calls with the
 * same lookup reuse the table, and a different lookup resolves it again. Reads and writes of
 * `loaded` go through synchronized methods because `apply` and `get` may run on different threads.
 */
package io.github.quavotor.voidworks.pressure;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.registries.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.DataMapFile;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/// Loads the Void Pressure data map on the server; [PressureSync] sends the
/// resolved entry to clients.
final class PressureEntries extends SimplePreparableReloadListener<List<DataMapFile<DimensionPressure, LevelStem>>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The data map's identifier rebuilt as a resource path: the `data_maps/` prefix plus the data
     * map folder for the level stem registry, then a `.json` suffix.
     */
    private static final Identifier FILE =
            VoidPressure.DATA_MAP_ID.withPrefix("data_maps/" + DataMapLoader.getFolderLocation(Registries.LEVEL_STEM.identifier()) + "/")
                    .withSuffix(".json");

    /// The loaded files together with the entries resolved against [stems].
    private record Loaded(
                    List<DataMapFile<DimensionPressure, LevelStem>> files,
                    HolderLookup.@Nullable RegistryLookup<LevelStem> stems,
                    Map<ResourceKey<LevelStem>, DimensionPressure> entries) {}

    /**
     * Parses one data map file whose targets are level stems and whose values are read with the
     * data map's own codec.
     */
    static final Codec<DataMapFile<DimensionPressure, LevelStem>> CODEC =
            DataMapFile.codec(Registries.LEVEL_STEM, VoidPressure.DATA_MAP);

    /**
     * Starts empty with a null lookup, so `get` returns null for every stem until a reload has
     * stored files and a lookup has resolved them.
     */
    private static Loaded loaded = new Loaded(List.of(), null, Map.of());

    /**
     * Adds a fresh listener on every server reload-listener event, so each reload parses the files
     * again.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener((AddServerReloadListenersEvent event) ->
                event.addListener(VoidPressure.DATA_MAP_ID, new PressureEntries()));
    }

    /// The entry for [stem], re-resolving tags whenever [stems] differs from the
    /// lookup last resolved against.
    static synchronized @Nullable DimensionPressure get(HolderLookup.RegistryLookup<LevelStem> stems, ResourceKey<LevelStem> stem) {
        // This compares references, not contents. After `load` the stored lookup is null, so the
        // first call after any reload always resolves again. A tag the lookup does not know
        // expands to no keys instead of failing.
        if (loaded.stems() != stems) {
            loaded = new Loaded(loaded.files(), stems,
                    resolve(loaded.files(), tag ->
                            stems.get(tag).map(set -> set.stream().flatMap(holder -> holder.unwrapKey().stream()).toList()).orElse(List.of())));
        }
        return loaded.entries().get(stem);
    }

    /**
     * Clears the resolved table along with the old files, so stale entries are never served
     * against new files.
     */
    private static synchronized void load(List<DataMapFile<DimensionPressure, LevelStem>> files) {
        loaded = new Loaded(files, null, Map.of());
    }

    /// Folds the layered files into the entries they yield, each target expanded
    /// through [tagged]; a replacing file clears what came before it.
    static Map<ResourceKey<LevelStem>, DimensionPressure> resolve(
            List<DataMapFile<DimensionPressure, LevelStem>> files,
            Function<TagKey<LevelStem>, List<ResourceKey<LevelStem>>> tagged) {
        // Files are applied in list order, so a later file overrides an earlier one for the same
        // stem. Example: file A maps overworld to X and file B, marked replace, maps nether to Z;
        // B clears X first, so only nether maps to Z. Within one file, additions come before
        // removals, so a file that both sets and removes a stem ends with no entry for it.
        var entries = new HashMap<ResourceKey<LevelStem>, DimensionPressure>();
        for (var file : files) {
            if (file.replace()) entries.clear();
            file.values().forEach((target, value) -> value.ifPresent(present ->
                    keys(target, tagged).forEach(key -> entries.put(key, present.carrier().value()))));
            file.removals().forEach(removal -> keys(removal.key(), tagged).forEach(entries::remove));
        }
        // The returned map cannot be changed, so callers cannot alter the cached table.
        return Map.copyOf(entries);
    }

    private static List<ResourceKey<LevelStem>> keys(
            Either<TagKey<LevelStem>, ResourceKey<LevelStem>> target,
            Function<TagKey<LevelStem>, List<ResourceKey<LevelStem>>> tagged) {
        // A tag target expands to every key `tagged` gives for it, and a single key becomes a
        // one-element list.
        return target.map(tagged, List::of);
    }

    @Override
    protected List<DataMapFile<DimensionPressure, LevelStem>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        // Conditional ops let a file's load conditions be checked while parsing.
        var ops = makeConditionalOps();
        var files = new ArrayList<DataMapFile<DimensionPressure, LevelStem>>();
        // Takes every pack's copy of the one file path, not just the top one, so packs can layer
        // on one another.
        for (var resource : manager.getResourceStack(FILE)) {
            try (var reader = resource.openAsReader()) {
                // A file that fails to open, parse or decode is logged and left out, and the other
                // packs' files still load.
                files.add(CODEC.parse(ops, JsonParser.parseReader(reader)).getOrThrow());
            } catch (Exception e) {
                LOGGER.error("Could not read the Void Pressure data map {} in pack {}", FILE, resource.sourcePackId(), e);
            }
        }
        return files;
    }

    @Override
    protected void apply(List<DataMapFile<DimensionPressure, LevelStem>> files, ResourceManager manager, ProfilerFiller profiler) {
        // Runs after `prepare` with its result and only swaps in the new files; nothing is
        // resolved here.
        load(files);
    }
}
