/*
 * Carries one dimension's pressure entry from the server to the client, tagged with the dimension
 * it belongs to so the client can ignore it in any other dimension. It is encoded as the dimension
 * key, then the entry's base as a var-int, then its harvest kind.
 */
package io.github.quavotor.voidworks.pressure;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/// Tells the client the pressure entry of the dimension it is in.
public record PressurePayload(ResourceKey<Level> dimension, DimensionPressure entry) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PressurePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("voidworks", "pressure"));

    /**
     * Harvest kinds are sent as their enum ordinals, so the server and the client must declare the
     * constants in the same order.
     */
    private static final StreamCodec<ByteBuf, HarvestKind> KIND_CODEC =
            ByteBufCodecs.idMapper(ordinal -> HarvestKind.values()[ordinal], Enum::ordinal);

    private static final StreamCodec<ByteBuf, DimensionPressure> ENTRY_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DimensionPressure::base,
                    KIND_CODEC, DimensionPressure::harvestKind,
                    DimensionPressure::new);

    /**
     * The dimension key is encoded against the dimension registry, then the entry follows it.
     */
    public static final StreamCodec<ByteBuf, PressurePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceKey.streamCodec(Registries.DIMENSION), PressurePayload::dimension,
                    ENTRY_CODEC, PressurePayload::entry,
                    PressurePayload::new);

    @Override
    public CustomPacketPayload.Type<PressurePayload> type() {
        return TYPE;
    }
}
