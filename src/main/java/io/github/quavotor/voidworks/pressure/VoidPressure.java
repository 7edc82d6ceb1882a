package io.github.quavotor.voidworks.pressure;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/// The Void Pressure: each dimension's base from the `voidworks:void_pressure` data map, one higher
/// over the open void. A harvested mote's grade is the pressure plus one.
public final class VoidPressure {
    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "void_pressure");
    public static final DataMapType<LevelStem, DimensionPressure> DATA_MAP =
            DataMapType.builder(DATA_MAP_ID, Registries.LEVEL_STEM, DimensionPressure.CODEC).build();

    private VoidPressure() {}

    /// Starts the data map's loading and its sync to clients.
    public static void register(IEventBus modBus) {
        PressureEntries.register();
        PressureSync.register(modBus);
    }

    public static DimensionPressure dimension(ServerLevel level) {
        return dimension(level.getServer().registryAccess(), level.dimension());
    }

    /// The entry of a dimension, or [DimensionPressure#NONE] when the data map names none.
    public static DimensionPressure dimension(RegistryAccess registries, ResourceKey<Level> dimension) {
        var entry = PressureEntries.get(registries.lookupOrThrow(Registries.LEVEL_STEM), Registries.levelToLevelStem(dimension));
        return entry == null ? DimensionPressure.NONE : entry;
    }

    public static HarvestKind harvestKind(ServerLevel level) {
        return dimension(level).harvestKind();
    }

    public static int at(ServerLevel level, BlockPos pos) {
        return dimension(level).pressure(openToVoid(level, pos));
    }

    /// Whether nothing stands in the column below `pos`, down to the bottom of the world.
    public static BooleanSupplier openToVoid(Level level, BlockPos pos) {
        return () -> {
            for (int y = pos.getY() - 1; y >= level.getMinY(); y--) {
                if (!level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
            }
            return true;
        };
    }
}
