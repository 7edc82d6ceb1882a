package io.github.quavotor.voidworks.dragon;

import com.google.common.math.LongMath;
import com.google.common.primitives.Ints;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.energy.VoidEnergy;

import java.math.RoundingMode;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * What a hatch block charges per stack of wares moved through it, read from the {@link #DATA_MAP} data map; blocks with no
 * entry are {@link #FREE}.
 */
public record Toll(long stackPrice) {
    public static final Codec<Toll> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ExtraCodecs.NON_NEGATIVE_LONG.fieldOf("stack_price").forGetter(Toll::stackPrice)
    ).apply(instance, Toll::new));

    public static final Identifier DATA_MAP_ID = Identifier.fromNamespaceAndPath("voidworks", "toll");

    public static final DataMapType<Block, Toll> DATA_MAP = DataMapType
        .builder(DATA_MAP_ID, Registries.BLOCK, CODEC)
        .build();

    /**
     * No toll.
     */
    public static final Toll FREE = new Toll(0);

    public Toll {
        // Decoding already rejects negatives; this guards every other way a Toll is made.
        if (stackPrice < 0) throw new IllegalArgumentException("a Toll is never below nothing: " + stackPrice);
    }

    /**
     * The toll for {@code hatch}, or {@link #FREE} when its block has no entry in the data map.
     */
    public static Toll of(BlockState hatch) {
        // getData gives null when the block has no entry.
        Toll entry = hatch.typeHolder().getData(DATA_MAP);
        return entry == null ? FREE : entry;
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterDataMapTypesEvent.class, event -> event.register(DATA_MAP));
    }

    /**
     * The price of one stack: the base stack price doubled once for each step from {@code from} up to {@code to},
     * saturating.
     */
    public long perStack(int from, int to) {
        long price = stackPrice;
        // No steps when to is at or below from; e.g. base 5, from 1 to 4 gives 40. Large gaps stop
        // at Long.MAX_VALUE rather than wrap.
        for (int step = from; step < to; step++) {
            price = LongMath.saturatedMultiply(price, 2);
        }
        return price;
    }

    /**
     * What {@code ware} costs: its share of stacks at its own stack size, plus, for each item, the share of everything it
     * holds; shares round up.
     */
    public long of(Ware ware, int from, int to) {
        long perStack = perStack(from, to);
        long held = 0;
        for (Map.Entry<Integer, Long> inside : ware.held().entrySet()) {
            held = LongMath.saturatedAdd(held, share(perStack, inside.getValue(), inside.getKey()));
        }
        // Held shares round up per item before being multiplied by count; e.g. per stack 8, 10 of
        // a 16-stacker each holding 3 of a 64-stacker: ceil(80/16)=5 plus ceil(24/64)=1 times 10,
        // so 15.
        return LongMath.saturatedAdd(
            share(perStack, ware.count(), ware.stackSize()),
            LongMath.saturatedMultiply(held, ware.count())
        );
    }

    /**
     * The total toll of all {@code wares}.
     */
    public long of(Iterable<Ware> wares, int from, int to) {
        long toll = 0;
        for (Ware ware : wares) toll = LongMath.saturatedAdd(toll, of(ware, from, to));
        return toll;
    }

    /**
     * The largest count of {@code ware} whose toll fits within {@code budget}.
     */
    public long affordable(Ware ware, int from, int to, long budget) {
        long low = 0;
        long high = ware.count();
        while (low < high) {
            // The upper midpoint makes low = mid always advance; the search assumes the toll never
            // falls as count rises, which holds since every term grows with count.
            long mid = low + (high - low + 1) / 2;
            if (of(ware.withCount(mid), from, to) <= budget) low = mid;
            else high = mid - 1;
        }
        return low;
    }

    /**
     * How much toll the worth of {@code motes} at {@code pressure} pays for, at 100 energy per unit of toll.
     */
    public static long budget(Map<Integer, Long> motes, int pressure) {
        // Division rounds down; e.g. 250 energy pays a toll of 2.
        return VoidEnergy.worth(counted(motes), pressure) / 100L;
    }

    /**
     * The spend of {@code motes} at {@code pressure} that pays {@code toll}, at 100 energy per unit of toll, if they can.
     */
    public static Optional<VoidEnergy.Spend> spend(Map<Integer, Long> motes, int pressure, long toll) {
        return VoidEnergy.plan(
            counted(motes),
            pressure,
            LongMath.saturatedMultiply(toll, 100L)
        );
    }

    private static Map<Integer, Integer> counted(Map<Integer, Long> motes) {
        TreeMap<Integer, Integer> counts = new TreeMap<>();
        // Counts above Integer.MAX_VALUE clamp to it, since VoidEnergy takes int counts.
        motes.forEach((grade, count) -> counts.put(grade, Ints.saturatedCast(count)));
        return counts;
    }

    private static long share(long perStack, long count, int stackSize) {
        // Rounds up, so any part of a stack costs at least 1 when the price is positive; e.g. 1 of
        // a 64-stacker at 8 a stack costs ceil(8/64)=1. stackSize must be positive, or the
        // division throws ArithmeticException.
        return LongMath.divide(LongMath.saturatedMultiply(perStack, count), stackSize, RoundingMode.CEILING);
    }
}
