package io.github.quavotor.voidworks.well;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.network.MoteNetwork;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * How full a shaft is: the step on sixteen, and each grade's share of the motes on the
 * same scale.
 */
public record ShaftFill(int step, SortedMap<Integer, Integer> shares) {
    /** The fill is read in sixteen steps. */
    public static final int STEPS = 16;
    /** The butterflies a full shaft shows. */
    public static final int MOST_BUTTERFLIES = 12;

    public static final ShaftFill EMPTY = new ShaftFill(0, new TreeMap<>());

    private static final Codec<SortedMap<Integer, Integer>> SHARES_CODEC =
            Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.INT)
                    .xmap(TreeMap::new, Map::copyOf);

    public static final Codec<ShaftFill> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("step").forGetter(ShaftFill::step),
            SHARES_CODEC.fieldOf("shares").forGetter(ShaftFill::shares)
    ).apply(instance, ShaftFill::new));

    public ShaftFill {
        shares = Collections.unmodifiableSortedMap(new TreeMap<>(shares));
    }

    public static ShaftFill of(MoteNetwork network) {
        return of(network.capacity(), network.countByGrade());
    }

    /**
     * The reading of motes filling a capacity, by grade. The step rounds up, but reads
     * the full sixteen only when the shaft is full. Every grade held gets a share of at
     * least one.
     */
    public static ShaftFill of(long capacity, SortedMap<Integer, Long> byGrade) {
        long total = byGrade.values().stream().mapToLong(Long::longValue).sum();
        if (total <= 0 || capacity <= 0) {
            return EMPTY;
        }
        int step = total >= capacity
                ? STEPS
                : (int) Math.min(STEPS - 1, Math.ceilDiv(total * STEPS, capacity));
        TreeMap<Integer, Integer> shares = new TreeMap<>();
        byGrade.forEach((grade, count) -> {
            if (count > 0) {
                shares.put(grade, (int) Math.max(1, Math.round(count * 16.0 / total)));
            }
        });
        return new ShaftFill(step, shares);
    }

    public double level() {
        return step / (double) STEPS;
    }

    /** The butterfly count, scaled from the step up to MOST_BUTTERFLIES. */
    public int butterflies() {
        return Math.ceilDiv(step * MOST_BUTTERFLIES, STEPS);
    }

    /**
     * The grade a roll picks, weighted by the shares; the roll is taken modulo their
     * total.
     */
    public int grade(int roll) {
        int sum = shares.values().stream().mapToInt(Integer::intValue).sum();
        if (sum == 0) {
            throw new IllegalStateException("an empty shaft has no butterflies");
        }
        int left = roll % sum;
        for (Map.Entry<Integer, Integer> share : shares.entrySet()) {
            left -= share.getValue();
            if (left < 0) {
                return share.getKey();
            }
        }
        throw new AssertionError("a roll within the shares picks one");
    }
}
