package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/** A block in a dimension: where a well, a hatch or an egg stands. Equal by value. */
public record Place(Identifier dimension, BlockPos pos) {
    public static final Codec<Place> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("dimension").forGetter(Place::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(Place::pos)
    ).apply(instance, Place::new));

    public static Place of(ServerLevel level, BlockPos pos) {
        return new Place(level.dimension().identifier(), pos.immutable());
    }

    /** The level this place is in, or null when the server has no such dimension. */
    public @Nullable ServerLevel level(MinecraftServer server) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
    }
}
