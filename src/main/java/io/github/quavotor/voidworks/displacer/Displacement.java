package io.github.quavotor.voidworks.displacer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/** A block {@link DataMapType} keyed by Density number: what displacing the block yields at each density.
 *  Blocks or densities without an entry yield the block's own item. */
public final class Displacement {
    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "displacement");

    /** The Density number is a JSON object key, so it is parsed from and written as text. */
    private static final Codec<Integer> DENSITY_KEY = Codec.STRING.comapFlatMap(Displacement::parseDensity, String::valueOf);

    /** What each density yields. */
    public static final Codec<Map<Integer, ItemStackTemplate>> ENTRY_CODEC =
            Codec.unboundedMap(DENSITY_KEY, ItemStackTemplate.CODEC);

    public static final DataMapType<Block, Map<Integer, ItemStackTemplate>> DATA_MAP =
            DataMapType.builder(DATA_MAP_ID, Registries.BLOCK, ENTRY_CODEC).build();

    private Displacement() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(Displacement::registerDataMap);
    }

    private static void registerDataMap(RegisterDataMapTypesEvent event) {
        event.register(DATA_MAP);
    }

    /** What displacing this state at this density yields: the data map's entry when it has one, else the
     *  block's own item. */
    public static ItemStack result(BlockState terrain, int density) {
        // This is null when the block has no displacement entry.
        Map<Integer, ItemStackTemplate> entry = terrain.typeHolder().getData(DATA_MAP);
        // An entry may cover only some densities. With entries for 1 and 3, density 2 falls back
        // to the block's own item.
        if (entry != null && entry.containsKey(density)) {
            // The template builds a new stack on every call.
            return entry.get(density).create();
        }
        // A block with no item form yields an empty stack here.
        return new ItemStack(terrain.getBlock().asItem());
    }

    private static DataResult<Integer> parseDensity(String key) {
        try {
            // A non-number and an out-of-range number reach the same error. "0", "5" and "two" are
            // all rejected.
            int density = Integer.parseInt(key);
            if (density >= 1 && density <= 4) {
                return DataResult.success(density);
            }
        } catch (NumberFormatException ignored) {
        }
        return DataResult.error(() -> "a displacement is keyed by a Density from 1 to 4, not " + key);
    }
}
