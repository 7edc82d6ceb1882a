// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data, in its data folder.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Each type's data is the file {@code <ns>/<path>.dat} of the data folder: its codec's tag under "data". */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<Identifier, SavedData> loaded = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();

    /** Host side: the stand-in's levels keep no data fixer. */
    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The type's data: read from its file the first time it is asked for, or made new when none is saved. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        types.put(type.id(), type);
        return (T) loaded.computeIfAbsent(type.id(), id -> {
            Path file = file(id);
            return Files.exists(file) ? type.codec().parse(registries.createSerializationContext(NbtOps.INSTANCE), read(file)).getOrThrow()
                    : type.constructor().get();
        });
    }

    /** Host side: the data saved in the folder, by type, as JSON, for the start's report. */
    public Map<Identifier, JsonElement> saved() {
        var found = new TreeMap<Identifier, JsonElement>();
        if (!Files.isDirectory(dataFolder)) return found;
        try (var files = Files.walk(dataFolder)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".dat")).toList()) {
                String name = dataFolder.relativize(file).toString();
                found.put(Identifier.parse(name.replaceFirst("/", ":").replaceAll("\\.dat$", "")), NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, read(file)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Tag read(Path file) {
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).get("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host side: writes every dirty entry to its file, as a save does. */
    @SuppressWarnings("unchecked")
    public void saveAll() {
        loaded.forEach((id, data) -> {
            if (!data.isDirty()) return;
            var type = (SavedDataType<SavedData>) types.get(id);
            var tag = new CompoundTag();
            tag.put("data", type.codec().encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), data).getOrThrow());
            try {
                Files.createDirectories(file(id).getParent());
                NbtIo.writeCompressed(tag, file(id));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    private Path file(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }
}
