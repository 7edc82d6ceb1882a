/*
 * Holds carried items and the toll paid for them. The constructor merges alike wares and drops
 * zero counts, so every load built through it has a normalized list. Adding and removing single
 * wares keep the toll, while upTo and plus start again at zero. The codec reads either a full
 * record or a bare list of wares.
 */
package io.github.quavotor.voidworks.dragon;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Matter in flight: wares and the toll paid for them. */
public record MatterLoad(List<Ware> wares, long toll) implements Load {
    /** No wares, no toll. */
    public static final MatterLoad NONE = new MatterLoad(List.of());

    private static final Codec<MatterLoad> RECORD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ware.CODEC.listOf().fieldOf("wares").forGetter(MatterLoad::wares),
            Codec.LONG.optionalFieldOf("toll", 0L).forGetter(MatterLoad::toll)).apply(instance, MatterLoad::new));

    /**
     * Decoding accepts a full record or a bare list of wares, which gets a toll of 0. Encoding
     * always writes the record form.
     */
    static final Codec<MatterLoad> CODEC =
            Codec.either(RECORD_CODEC, Ware.CODEC.listOf())
                    .xmap(either -> either.map(load -> load, MatterLoad::new), Either::left);

    public MatterLoad(List<Ware> wares) {
        this(wares, 0L);
    }

    /**
     * Alike wares merge into the first one's position with summed counts, so 10 and then 5 of one
     * ware become a single ware of 15, and wares with count 0 are dropped.
     */
    public MatterLoad {
        var merged = new ArrayList<Ware>();
        for (var ware : wares) {
            if (ware.count() == 0) continue;
            var alike = indexOfAlike(merged, ware);
            if (alike < 0) merged.add(ware);
            else merged.set(alike, ware.withCount(merged.get(alike).count() + ware.count()));
        }
        // The stored list is an immutable copy of the merged list.
        wares = List.copyOf(merged);
        // No wares, nothing paid.
        toll = wares.isEmpty() ? 0L : toll;
    }

    @Override
    public long amount() {
        return wares.stream().mapToLong(Ware::stacks).sum();
    }

    @Override
    public boolean isEmpty() {
        return wares.isEmpty();
    }

    @Override
    public Map<Identifier, Long> items() {
        var items = new LinkedHashMap<Identifier, Long>();
        // Wares with the same item share one entry, with their counts summed.
        wares.forEach(ware -> items.merge(ware.item(), ware.count(), Long::sum));
        return items;
    }

    @Override
    public Optional<Ware> firstStack() {
        // Only the first ware, capped at one stack, so 100 with stack size 64 gives 64.
        return wares.stream().findFirst()
                .map(first -> first.withCount(Math.min(first.count(), first.stackSize())));
    }

    MatterLoad adding(Ware ware) {
        var added = new ArrayList<>(wares);
        added.add(ware);
        return new MatterLoad(added, toll);
    }

    MatterLoad less(Ware ware) {
        var left = new ArrayList<Ware>();
        // Removing more than is carried floors at 0, and the constructor then drops the emptied
        // ware.
        for (var carried : wares) left.add(carried.alike(ware)
                ? carried.withCount(Math.max(0, carried.count() - ware.count()))
                : carried);
        return new MatterLoad(left, toll);
    }

    MatterLoad paid(long toll) {
        return new MatterLoad(wares, toll);
    }

    /** Up to {@code most} stacks' worth of the heads of these wares. */
    MatterLoad upTo(long most) {
        var kept = new ArrayList<Ware>();
        var left = most;
        for (var ware : wares) {
            // Wares are kept in order while stacks remain, and each is cut to what fits in the
            // remainder.
            var count = ware.within(left);
            kept.add(ware.withCount(count));
            left -= Ware.stacks(count, ware.stackSize());
        }
        // The kept part carries no toll.
        return new MatterLoad(kept);
    }

    MatterLoad plus(MatterLoad other) {
        var both = new ArrayList<>(wares);
        both.addAll(other.wares);
        return new MatterLoad(both);
    }

    MatterLoad less(MatterLoad other) {
        var left = this;
        for (var ware : other.wares) left = left.less(ware);
        return left;
    }

    /** How many of {@code ware} fit, beside these wares, into {@code most} stacks. */
    long room(Ware ware, long most) {
        var others = wares.stream().filter(carried -> !carried.alike(ware)).mapToLong(Ware::stacks).sum();
        var alike = wares.stream().filter(ware::alike).mapToLong(Ware::count).sum();
        // For example, most 3, other wares filling 1 stack, 10 alike already aboard and stack size
        // 64 give (3 - 1) * 64 - 10 = 118. The result never goes below 0.
        return Math.max(0, (most - others) * ware.stackSize() - alike);
    }

    private static int indexOfAlike(List<Ware> wares, Ware ware) {
        for (int index = 0; index < wares.size(); index++) {
            if (wares.get(index).alike(ware)) return index;
        }
        return -1;
    }

}
