package io.github.quavotor.voidworks.displacer;

import com.google.common.math.IntMath;
import com.google.common.math.LongMath;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * A block's zone upgrade, read from a data map: how far each purchase raises
 * the zone, what the first purchase costs, and the factor the price grows by
 * with each level bought.
 */
public record ZoneUpgrade(int step, long firstPrice, int growth) {
    /**
     * step and growth must be positive and first_price non-negative. growth defaults to 2 when
     * absent.
     */
    public static final Codec<ZoneUpgrade> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    ExtraCodecs.POSITIVE_INT.fieldOf("step").forGetter(ZoneUpgrade::step),
                    ExtraCodecs.NON_NEGATIVE_LONG
                            .fieldOf("first_price")
                            .forGetter(ZoneUpgrade::firstPrice),
                    ExtraCodecs.POSITIVE_INT
                            .optionalFieldOf("growth", 2)
                            .forGetter(ZoneUpgrade::growth))
            .apply(instance, ZoneUpgrade::new));

    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "zone_upgrade");

    public static final DataMapType<Block, ZoneUpgrade> DATA_MAP = DataMapType.builder(
                    DATA_MAP_ID, Registries.BLOCK, CODEC)
            .build();

    /** The upgrade the data map gives this state's block, if any. */
    public static Optional<ZoneUpgrade> of(BlockState state) {
        // Empty when the block has no entry in the data map.
        return Optional.ofNullable(state.typeHolder().getData(DATA_MAP));
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterDataMapTypesEvent.class, e -> e.register(DATA_MAP));
    }

    /** What the next purchase costs after {@code levels} of them are paid for:
     * {@code first_price × growth ^ levels}, saturating at the long range. */
    public long price(int levels) {
        // For example, first_price 100 and growth 2 at levels 3 give 100 × 8 = 800. Overflow
        // clamps to Long.MAX_VALUE, though a first_price of 0 still gives 0.
        return LongMath.saturatedMultiply(firstPrice, LongMath.saturatedPow(growth, levels));
    }

    /** The zone after one purchase at {@code zone}: raised by {@code step},
     * saturating at the int range. */
    public int raise(int zone) {
        // For example, zone 8 with step 4 gives 12. A zone at Integer.MAX_VALUE stays there.
        return IntMath.saturatedAdd(zone, step);
    }
}
