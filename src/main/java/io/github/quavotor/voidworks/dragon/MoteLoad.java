/*
 * Holds motes as counts per grade in a sorted, unmodifiable copy, so grades always iterate in
 * ascending order. The codec writes grades as string keys and parses them back to integers when
 * reading.
 */
package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Motes by grade, sorted and unmodifiable. */
public record MoteLoad(SortedMap<Integer, Long> motes) implements Load {
    /** No motes. */
    public static final MoteLoad NONE = new MoteLoad(new TreeMap<>());

    static final Codec<MoteLoad> CODEC = Codec.unboundedMap(
                    Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.LONG)
            .xmap(MoteLoad::of, MoteLoad::motes);

    public MoteLoad {
        // Copying first means later changes to the caller's map do not reach the load.
        motes = Collections.unmodifiableSortedMap(new TreeMap<>(motes));
    }

    public static MoteLoad of(Map<Integer, Long> motes) {
        return new MoteLoad(new TreeMap<>(motes));
    }

    @Override
    public long amount() {
        return motes.values().stream().mapToLong(Long::longValue).sum();
    }

    @Override
    public boolean isEmpty() {
        return motes.isEmpty();
    }

    /** The grades with a positive count. */
    @Override
    public Followers followers() {
        return Followers.of(motes.entrySet().stream()
                .filter(entry -> entry.getValue() > 0).map(Map.Entry::getKey).toList());
    }
}
