// Stand-in for FML's net.neoforged.fml.config.LoadedConfig: a config's data as read from its TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.nio.file.Path;

/** The data of {@code modConfig}, read from {@code path}. */
record LoadedConfig(CommentedConfig config, Path path, ModConfig modConfig) implements IConfigSpec.ILoadedConfig {}
