package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * What it costs to start another dragon with an egg block, as a block data map. Each dragon
 * already started multiplies the price by {@link #growth}; an unpriced egg is free.
 *
 * @param firstPrice the price of the first dragon
 * @param growth how many times the last price the next one costs
 */
public record EggPrice(long firstPrice, int growth) {

    /**
     * first_price must not be negative; growth is optional, defaults to 2 and must be positive.
     */
    public static final Codec<EggPrice> CODEC =
            RecordCodecBuilder.create(
                    instance ->
                            instance.group(
                                            ExtraCodecs.NON_NEGATIVE_LONG
                                                    .fieldOf("first_price")
                                                    .forGetter(EggPrice::firstPrice),
                                            ExtraCodecs.POSITIVE_INT
                                                    .optionalFieldOf("growth", 2)
                                                    .forGetter(EggPrice::growth))
                                    .apply(instance, EggPrice::new));

    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "egg_price");
    public static final DataMapType<Block, EggPrice> DATA_MAP =
            DataMapType.builder(DATA_MAP_ID, Registries.BLOCK, CODEC).build();

    /** The price of an unpriced egg. */
    public static final EggPrice FREE = new EggPrice(0L, 1);

    /**
     * @return what the egg costs; unpriced is free
     */
    public static EggPrice of(BlockState state) {
        EggPrice entry = state.typeHolder().getData(DATA_MAP);
        // A block with no entry in the data map costs nothing.
        return entry == null ? FREE : entry;
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterDataMapTypesEvent.class, event -> event.register(DATA_MAP));
    }

    /**
     * What starting the one after {@code dragons} costs: {@link #firstPrice} times
     * {@link #growth} to the power {@code dragons}. Saturating rather than wrapping.
     *
     * @param dragons how many dragons have been started
     * @return the price
     */
    public long of(int dragons) {
        long price = firstPrice;
        // A growth of 1 skips the loop, as does a count of zero or less, so the price stays
        // firstPrice. With a first price of 100, growth 3 and 2 dragons started: 100 * 3 * 3 =
        // 900.
        for (int i = 0; i < dragons && growth > 1; i++) {
            // Checked before multiplying, so the price stops at Long.MAX_VALUE instead of wrapping
            // negative.
            if (price > Long.MAX_VALUE / growth) {
                return Long.MAX_VALUE;
            }
            price *= growth;
        }
        return price;
    }
}
