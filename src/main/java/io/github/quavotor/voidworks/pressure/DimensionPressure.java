package io.github.quavotor.voidworks.pressure;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.dimension.LevelStem;

/// A dimension's Void Pressure entry: its base pressure and the kind of harvest made there.
public record DimensionPressure(int base, HarvestKind harvestKind) {
    public static final Codec<DimensionPressure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("base").forGetter(DimensionPressure::base),
            StringRepresentable.fromEnum(HarvestKind::values).fieldOf("harvest_kind").forGetter(DimensionPressure::harvestKind)
    ).apply(instance, DimensionPressure::new));

    /// The entry of a dimension the data map does not name: it harvests nothing.
    static final DimensionPressure NONE = new DimensionPressure(0, HarvestKind.NONE);

    /// The pressure at a spot: one higher where it stands over the open void. The supplier is asked
    /// only when the answer is needed.
    public int pressure(BooleanSupplier openToVoid) {
        return openToVoid.getAsBoolean() ? base + 1 : base;
    }

    /// The entries this mod ships in its own data file, read straight from the mod's jar. Reading
    /// them checks the shipped file before anything is registered.
    public static Map<ResourceKey<LevelStem>, DimensionPressure> shippedEntries() {
        String path = "data/" + VoidPressure.DATA_MAP_ID.getNamespace() + "/data_maps/dimension/"
                + VoidPressure.DATA_MAP_ID.getPath() + ".json";
        var stream = DimensionPressure.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("the mod ships no Void Pressure entries at " + path);
        }
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            var file = PressureEntries.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow();
            // No tags are bound this early, so a tag in the shipped file names no dimension.
            return PressureEntries.resolve(List.of(file), tag -> List.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
