/*
 * Pairs a hatch place with a ware, and gives the pair a codec built from the Place and Ware
 * codecs.
 */
package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A ware passing through a hatch. */
public record Passing(Place hatch, Ware ware) {

    /**
     * The strings "hatch" and "ware" are the stored keys, so renaming them changes the saved form;
     * decoding fails if either key is absent.
     */
    static final Codec<Passing> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                            Place.CODEC.fieldOf("hatch").forGetter(Passing::hatch),
                            Ware.CODEC.fieldOf("ware").forGetter(Passing::ware))
                    .apply(instance, Passing::new));
}
