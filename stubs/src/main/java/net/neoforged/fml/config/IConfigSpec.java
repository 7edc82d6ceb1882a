// Stand-in for FML's net.neoforged.fml.config.IConfigSpec: what interprets and corrects a config's raw night-config contents.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import org.jspecify.annotations.Nullable;

/** Reads a config's values out of raw night-config data, and checks and corrects that data. */
public interface IConfigSpec {
    /** Whether {@code config} holds exactly this spec's entries, each valid and with its comment. */
    boolean isCorrect(UnmodifiableCommentedConfig config);

    /** Makes {@code config} correct: missing or invalid values and comments put right, unknown entries dropped. */
    void correct(CommentedConfig config);

    /** Takes the loaded (already correct) config to read from, or null when it is unloaded. */
    void acceptConfig(@Nullable ILoadedConfig config);

    /** A loaded config: its data. */
    interface ILoadedConfig {
        CommentedConfig config();
    }
}
