// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: typed, commented, validated config values over night-config TOML.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.neoforged.fml.config.IConfigSpec;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A config's entries, each with a path, a comment, a default and a rule for what is valid, built with a
 * {@link Builder}. Once the host has loaded the config's file, each {@link ConfigValue} reads its value from
 * the loaded data on every call.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    /** One entry: {@code correct} gives back its argument when valid, else the value to put in its place. */
    private record Entry(List<String> path, String comment, Supplier<Object> defaultValue, UnaryOperator<Object> correct) {}

    private final Map<List<String>, Entry> entries;
    private volatile @Nullable ILoadedConfig loadedConfig;

    private ModConfigSpec(Map<List<String>, Entry> entries) {
        this.entries = entries;
    }

    /** Whether the host has loaded this config, so its values can be read. */
    public boolean isLoaded() {
        return loadedConfig != null;
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        var present = new HashSet<List<String>>();
        leafPaths(config, List.of(), present);
        if (!present.equals(entries.keySet())) {
            return false;
        }
        for (var entry : entries.values()) {
            Object value = config.get(entry.path());
            if (!Objects.equals(entry.correct().apply(value), value)
                    || !Objects.equals(entry.comment(), config.getComment(entry.path()))) {
                return false;
            }
        }
        return true;
    }

    private static void leafPaths(UnmodifiableConfig config, List<String> prefix, Set<List<String>> into) {
        for (var child : config.entrySet()) {
            var path = new ArrayList<>(prefix);
            path.add(child.getKey());
            if (child.getValue() instanceof UnmodifiableConfig table) {
                leafPaths(table, path, into);
            } else {
                into.add(List.copyOf(path));
            }
        }
    }

    @Override
    public void correct(CommentedConfig config) {
        var fixed = new LinkedHashMap<Entry, Object>();
        for (var entry : entries.values()) {
            Object value = config.get(entry.path());
            Object right = value == null ? entry.defaultValue().get() : entry.correct().apply(value);
            if (value != null && !Objects.equals(right, value)) {
                LOGGER.warn("Config value {} = {} is not valid; set to {}", String.join(".", entry.path()), value, right);
            }
            fixed.put(entry, right);
        }
        // Rebuilt in the spec's order, which also drops entries the spec does not know.
        config.clear();
        config.clearComments();
        fixed.forEach((entry, value) -> {
            config.set(entry.path(), value);
            config.setComment(entry.path(), entry.comment());
        });
    }

    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        loadedConfig = config;
    }

    private ILoadedConfig loaded(List<String> path) {
        var loaded = loadedConfig;
        if (loaded == null) {
            throw new IllegalStateException("Cannot use config value " + String.join(".", path) + " before the config is loaded");
        }
        return loaded;
    }

    /** Defines a spec's entries in order; each define takes the comment given just before it. */
    public static class Builder {
        private final Map<List<String>, Entry> entries = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private @Nullable String comment;

        /** The comment of the next defined value, one string a line. */
        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        /** An int between {@code min} and {@code max}; a value out of range is clamped, any other replaced. */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            UnaryOperator<Object> correct = v -> v instanceof Integer || v instanceof Long
                    ? clamp(v, ((Number) v).longValue(), min, max, Long::intValue) : defaultValue;
            return define(new IntValue(split(path), defaultValue), withRange(min, max), () -> defaultValue, correct);
        }

        /** A long between {@code min} and {@code max}; a value out of range is clamped, any other replaced. */
        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            UnaryOperator<Object> correct = v -> v instanceof Integer || v instanceof Long
                    ? clamp(v, ((Number) v).longValue(), min, max, n -> n) : defaultValue;
            return define(new LongValue(split(path), defaultValue), withRange(min, max), () -> defaultValue, correct);
        }

        /** A double between {@code min} and {@code max}; a value out of range is clamped, any other replaced. */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            UnaryOperator<Object> correct = v -> {
                if (!(v instanceof Number n) || Double.isNaN(n.doubleValue())) {
                    return defaultValue;
                }
                double d = n.doubleValue();
                return d < min ? min : d > max ? max : v;
            };
            return define(new DoubleValue(split(path), defaultValue), withRange(min, max), () -> defaultValue, correct);
        }

        /**
         * A non-empty list whose elements each pass {@code elementValidator}: invalid elements are dropped, and a
         * list left empty, or no list at all, is replaced by the default.
         *
         * @param newElementSupplier the element a config screen adds
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Objects.requireNonNull(newElementSupplier, "newElementSupplier");
            Supplier<Object> fresh = () -> new ArrayList<>(defaultValue);
            UnaryOperator<Object> correct = v -> {
                if (!(v instanceof List<?> list)) {
                    return fresh.get();
                }
                var kept = list.stream().filter(elementValidator).toList();
                return kept.isEmpty() ? fresh.get() : kept.size() == list.size() ? v : new ArrayList<Object>(kept);
            };
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> read = raw -> (List<? extends T>) raw;
            return define(new ConfigValue<>(split(path), fresh, read), comment, fresh, correct);
        }

        /** The spec of every value defined so far; the values read through it from now on. */
        public ModConfigSpec build() {
            var spec = new ModConfigSpec(new LinkedHashMap<>(entries));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V define(V value, @Nullable String comment, Supplier<Object> defaultValue,
                UnaryOperator<Object> correct) {
            ConfigValue<?> defined = value;
            var path = defined.path;
            if (entries.containsKey(path)) {
                throw new IllegalArgumentException("Config value " + String.join(".", path) + " is defined twice");
            }
            entries.put(path, new Entry(path, comment, defaultValue, correct));
            values.add(defined);
            this.comment = null;
            return value;
        }

        private String withRange(Object min, Object max) {
            var range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }

        private static Object clamp(Object value, long n, long min, long max, Function<Long, Object> box) {
            return n < min ? box.apply(min) : n > max ? box.apply(max) : value;
        }
    }

    /** One entry of a built spec; {@link #get} reads it from the loaded config each call. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<?> defaultValue;
        private final Function<Object, T> read;
        private @Nullable ModConfigSpec spec;

        private ConfigValue(List<String> path, Supplier<?> defaultValue, Function<Object, T> read) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.read = read;
        }

        /**
         * The value in the loaded config.
         *
         * @throws IllegalStateException if the config is not loaded
         */
        @Override
        public T get() {
            Object raw = spec().loaded(path).config().get(path);
            return read.apply(raw == null ? defaultValue.get() : raw);
        }

        private ModConfigSpec spec() {
            if (spec == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " belongs to no built spec");
            }
            return spec;
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private IntValue(List<String> path, int defaultValue) {
            super(path, () -> defaultValue, raw -> ((Number) raw).intValue());
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        private LongValue(List<String> path, long defaultValue) {
            super(path, () -> defaultValue, raw -> ((Number) raw).longValue());
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private DoubleValue(List<String> path, double defaultValue) {
            super(path, () -> defaultValue, raw -> ((Number) raw).doubleValue());
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
