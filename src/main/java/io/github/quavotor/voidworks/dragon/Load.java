package io.github.quavotor.voidworks.dragon;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/// What is wanted brought, either as a [MoteLoad] or as a [MatterLoad].
public sealed interface Load permits MoteLoad, MatterLoad {
    /// Each kind keeps its own codec; the matter form is tried first.
    Codec<Load> CODEC = Codec.lazyInitialized(
            () -> Codec.either(MatterLoad.CODEC, MoteLoad.CODEC)
                    .xmap(either -> either.map(matter -> matter, motes -> motes), load -> switch (load) {
                        // Load is sealed, so this switch needs no default and stops compiling if
                        // another kind is permitted. A value that decodes as matter is never read
                        // as motes.
                        case MatterLoad matter -> Either.left(matter);
                        case MoteLoad motes -> Either.right(motes);
                    }));

    /// Units wanted.
    long amount();

    /// Whether nothing is wanted.
    boolean isEmpty();

    /// The items wanted and their counts; none by default.
    default Map<Identifier, Long> items() {
        // An immutable empty map, so callers cannot add to it.
        return Map.of();
    }

    /// The first stack of the load; none by default.
    default Optional<Ware> firstStack() {
        return Optional.empty();
    }

    /// The followers of the load; [Followers#NONE] by default.
    default Followers followers() {
        return Followers.NONE;
    }
}
