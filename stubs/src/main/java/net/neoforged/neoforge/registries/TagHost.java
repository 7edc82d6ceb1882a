// Host side of Minecraft's tag loading (its TagLoader): reads the tag files on the class path and binds them into the registries.
package net.neoforged.neoforge.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManager;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.slf4j.Logger;

/**
 * Not Minecraft API: what the stand-in host calls to load tags. A tag file is
 * {@code data/<ns>/tags/<registry folder>/<path>.json} holding {"replace": bool, "values": ["ns:id", "#ns:tag",
 * {"id": ..., "required": false}]}; every copy on the class path is read in class-path order.
 */
public final class TagHost {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The registries whose tags are loaded. */
    public static final List<ResourceKey<? extends Registry<?>>> TAGGED = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.FLUID, Registries.ENTITY_TYPE, Registries.LEVEL_STEM);

    private TagHost() {}

    private record Entry(boolean tag, Identifier id, boolean required) {}

    /** Loads and binds the tags of each {@link #TAGGED} registry that {@code registries} holds. */
    public static void load(RegistryAccess registries) {
        var loader = TagHost.class.getClassLoader();
        var dataFiles = listDataFiles(loader);
        for (var key : TAGGED) {
            registries.lookup(key).ifPresent(registry -> load(loader, dataFiles, (MappedRegistry<?>) registry));
        }
    }

    private static <T> void load(ClassLoader loader, Set<String> dataFiles, MappedRegistry<T> registry) {
        var folder = "tags/" + DataMapLoader.getFolderLocation(registry.key().identifier()) + "/";
        var pattern = Pattern.compile("data/([^/]+)/" + Pattern.quote(folder) + "(.+)\\.json");
        var raw = new HashMap<Identifier, List<Entry>>();
        for (var name : dataFiles) {
            var match = pattern.matcher(name);
            if (match.matches()) {
                raw.put(Identifier.fromNamespaceAndPath(match.group(1), match.group(2)), read(loader, name));
            }
        }
        var resolved = new HashMap<Identifier, Optional<List<Holder<T>>>>();
        var bound = new LinkedHashMap<TagKey<T>, List<Holder<T>>>();
        for (var id : new TreeSet<>(raw.keySet())) {
            resolve(registry, raw, id, resolved, new HashSet<>())
                    .ifPresent(members -> bound.put(TagKey.create(registry.key(), id), members));
        }
        registry.bindTags(bound);
    }

    /** The tag's members, or empty (logged) when a required entry or tag is missing or the tags loop. */
    private static <T> Optional<List<Holder<T>>> resolve(Registry<T> registry, Map<Identifier, List<Entry>> raw, Identifier id,
            Map<Identifier, Optional<List<Holder<T>>>> resolved, Set<Identifier> visiting) {
        var done = resolved.get(id);
        if (done != null) return done;
        if (!visiting.add(id)) {
            LOGGER.error("Tag {} of {} refers to itself", id, registry.key().identifier());
            return Optional.empty();
        }
        var members = new LinkedHashSet<Holder<T>>();
        boolean failed = false;
        for (var entry : raw.get(id)) {
            if (entry.tag()) {
                var nested = raw.containsKey(entry.id())
                        ? resolve(registry, raw, entry.id(), resolved, visiting) : Optional.<List<Holder<T>>>empty();
                nested.ifPresent(members::addAll);
                failed |= nested.isEmpty() && entry.required();
            } else {
                var element = registry.get(ResourceKey.create(registry.key(), entry.id()));
                element.ifPresent(members::add);
                failed |= element.isEmpty() && entry.required();
            }
            if (failed) {
                LOGGER.error("Tag {} of {} names {}, which is missing or did not load", id, registry.key().identifier(), entry.id());
                break;
            }
        }
        visiting.remove(id);
        Optional<List<Holder<T>>> result = failed ? Optional.empty() : Optional.of(List.copyOf(members));
        resolved.put(id, result);
        return result;
    }

    /** Every copy of one tag file, folded: a replacing copy drops the entries before it. */
    private static List<Entry> read(ClassLoader loader, String name) {
        var entries = new ArrayList<Entry>();
        try {
            for (var url : ResourceManager.packOrder(name)) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject file = JsonParser.parseReader(reader).getAsJsonObject();
                    if (file.has("replace") && file.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement value : file.getAsJsonArray("values")) {
                        entries.add(entry(value));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    private static Entry entry(JsonElement value) {
        var object = value.isJsonObject() ? value.getAsJsonObject() : null;
        String text = object == null ? value.getAsString() : object.get("id").getAsString();
        boolean required = object == null || !object.has("required") || object.get("required").getAsBoolean();
        boolean tag = text.startsWith("#");
        return new Entry(tag, Identifier.parse(tag ? text.substring(1) : text), required);
    }

    /** The names of every file under data/ in each class-path root, directory or jar. */
    private static Set<String> listDataFiles(ClassLoader loader) {
        var names = new TreeSet<String>();
        try {
            for (var root : ResourceManager.packOrder("data")) {
                ResourceManager.filesUnder(root).forEach(file -> names.add("data/" + file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
