// Stand-in for FML's net.neoforged.fml.config.ConfigTracker: keeps the registered configs and loads them from TOML files.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The registered configs, by file name. The host loads those of a type from a folder with
 * {@link #loadConfigs}, which posts {@link ModConfigEvent.Loading}; {@link #reloadConfigs} reads them again
 * and posts {@link ModConfigEvent.Reloading}, where the real host watches the files instead.
 */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    /** Registers a config of {@code type} under its default file name, {@code <modid>-<type>.toml}. */
    public synchronized ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container) {
        var fileName = String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension());
        var config = new ModConfig(type, spec, container, fileName);
        var previous = configs.get(fileName);
        if (previous != null && !previous.getModId().equals(container.getModId())) {
            throw new IllegalStateException("Config file " + fileName + " of " + container.getModId()
                    + " is already registered by " + previous.getModId());
        }
        // The same mod registering again is the host being started anew in this process: the new one wins.
        configs.put(fileName, config);
        return config;
    }

    /** Loads every config of {@code type} from its file in {@code configBasePath}, creating missing files. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (var config : ofType(type)) {
            loadConfig(config, configBasePath.resolve(config.getFileName()), ModConfigEvent.Loading::new);
        }
    }

    /** Reads every loaded config of {@code type} again from its file. */
    public void reloadConfigs(ModConfig.Type type) {
        for (var config : ofType(type)) {
            if (config.loadedConfig != null) {
                loadConfig(config, config.loadedConfig.path(), ModConfigEvent.Reloading::new);
            }
        }
    }

    private synchronized List<ModConfig> ofType(ModConfig.Type type) {
        return configs.values().stream().filter(config -> config.getType() == type).toList();
    }

    /**
     * Reads {@code path} into the config, first writing the defaults if the file is missing, and correcting
     * (after a backup) a file that does not parse or is not correct; then hands it to the spec and posts the event.
     */
    private static void loadConfig(ModConfig modConfig, Path path, Function<ModConfig, ModConfigEvent> eventConstructor) {
        var spec = modConfig.getSpec();
        CommentedConfig config;
        if (Files.notExists(path)) {
            config = newConfig();
            spec.correct(config);
            writeConfig(path, config);
        } else {
            try {
                config = readConfig(path);
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} does not parse ({}); writing the defaults", path, e.getMessage());
                backUp(path);
                config = newConfig();
            }
            if (!spec.isCorrect(config)) {
                LOGGER.warn("Config file {} is not correct; correcting it", path);
                backUp(path);
                spec.correct(config);
                writeConfig(path, config);
            }
        }
        modConfig.setConfig(new LoadedConfig(config, path, modConfig), eventConstructor.apply(modConfig));
    }

    /** An empty config that keeps its entries in the order they are put. */
    private static CommentedConfig newConfig() {
        return CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
    }

    private static CommentedConfig readConfig(Path path) {
        var config = newConfig();
        try (var reader = Files.newBufferedReader(path)) {
            new TomlParser().parse(reader, config, ParsingMode.REPLACE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    static void writeConfig(Path path, UnmodifiableCommentedConfig config) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            try (var writer = Files.newBufferedWriter(path)) {
                new TomlWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void backUp(Path path) {
        try {
            Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Could not back up config file {}", path, e);
        }
    }
}
