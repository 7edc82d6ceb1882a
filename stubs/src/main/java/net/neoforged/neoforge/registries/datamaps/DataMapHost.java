// Host side of NeoForge's data maps (its RegistryManager and DataMapLoader): registers the types and loads their files from the class path.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DataMapLoader;
import org.slf4j.Logger;

/** Not NeoForge API: what the stand-in host calls for data maps. */
public final class DataMapHost {
    private static final Logger LOGGER = LogUtils.getLogger();

    private DataMapHost() {}

    /** Fires {@link RegisterDataMapTypesEvent} on {@code modBus}; gives back every type registered, in order. */
    public static List<DataMapType<?, ?>> postRegisterEvent(IEventBus modBus) {
        var attachments = new LinkedHashMap<ResourceKey<Registry<?>>, Map<Identifier, DataMapType<?, ?>>>();
        modBus.post(new RegisterDataMapTypesEvent(attachments));
        var types = new ArrayList<DataMapType<?, ?>>();
        attachments.values().forEach(byId -> types.addAll(byId.values()));
        return List.copyOf(types);
    }

    /**
     * For each type, reads every {@code data/<ns>/data_maps/<registry folder>/<path>.json} on the class path, in
     * class-path order, and binds what they give into the type's registry. Tags must be bound first.
     */
    public static void load(RegistryAccess registries, Collection<DataMapType<?, ?>> types) {
        var ops = registries.createSerializationContext(JsonOps.INSTANCE);
        var loader = DataMapHost.class.getClassLoader();
        types.forEach(type -> load(loader, registries, ops, type));
    }

    private static <R, T> void load(ClassLoader loader, RegistryAccess registries, DynamicOps<JsonElement> ops, DataMapType<R, T> type) {
        var found = registries.<R>lookup(type.registryKey());
        if (found.isEmpty()) {
            LOGGER.warn("No registry {} for data map {}", type.registryKey().identifier(), type.id());
            return;
        }
        var registry = (MappedRegistry<R>) found.get();
        String path = "data/" + type.id().getNamespace() + "/" + DataMapLoader.PATH + "/"
                + DataMapLoader.getFolderLocation(type.registryKey().identifier()) + "/" + type.id().getPath() + ".json";
        var codec = DataMapFile.codec(type.registryKey(), type);
        var values = new LinkedHashMap<ResourceKey<R>, T>();
        List<java.net.URL> files;
        try {
            files = net.minecraft.server.packs.resources.ResourceManager.packOrder(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (var url : files) {
            DataMapFile<T, R> file;
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                file = codec.parse(ops, JsonParser.parseReader(reader)).getOrThrow();
            } catch (Exception e) {
                LOGGER.error("Could not read data map file {}", url, e);
                continue;
            }
            if (file.replace()) values.clear();
            file.values().forEach((target, value) -> value.ifPresent(present ->
                    keys(registry, target, url).forEach(key -> values.put(key, present.carrier().value()))));
            file.removals().forEach(removal -> keys(registry, removal.key(), url).forEach(values::remove));
        }
        registry.bindDataMap(type, values);
    }

    /** The entries a target names: the tag's members (none if the tag is unknown), or the one entry if it exists. */
    private static <R> List<ResourceKey<R>> keys(Registry<R> registry, Either<TagKey<R>, ResourceKey<R>> target, java.net.URL file) {
        return target.map(
                tag -> registry.get(tag).map(set -> set.stream().flatMap(holder -> holder.unwrapKey().stream()).toList())
                        .orElse(List.of()),
                key -> {
                    if (registry.get(key).isPresent()) return List.of(key);
                    LOGGER.warn("Data map file {} names {}, which is not registered", file, key.identifier());
                    return List.of();
                });
    }
}
