/*
 * Carries word of a block taken by the void from the server to the clients as a custom payload.
 * show first posts VoidTakesBlockEvent on the NeoForge bus, then sends a VoidTaking to every
 * player tracking the chunk. The payload holds the event's position, the taken state and the
 * level's game time at the moment of sending. register adds the play-to-client registration for
 * the payload type and its codec on the mod bus.
 */
package io.github.quavotor.voidworks.taking;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Tells the clients that the void has taken a block: where, what it was, and the game
 * time the taking started.
 */
public record VoidTaking(BlockPos pos, BlockState taken, long start) implements CustomPacketPayload {
    public static final Type<VoidTaking> TYPE = new Type<>(Identifier.fromNamespaceAndPath("voidworks", "void_taking"));

    /**
     * The fields go out in the order position, block state (as its id in the block-state
     * registry), then start as a variable-length long, which is the order the canonical
     * constructor takes them back.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoidTaking> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, VoidTaking::pos,
            ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY), VoidTaking::taken,
            ByteBufCodecs.VAR_LONG, VoidTaking::start,
            VoidTaking::new);

    public static void register(IEventBus modBus) {
        // Optional, so clients without the payload can still join.
        modBus.addListener(RegisterPayloadHandlersEvent.class,
                event -> event.registrar("1").optional().playToClient(TYPE, STREAM_CODEC));
    }

    /** Posts the event, then tells everyone tracking the chunk. */
    public static void show(ServerLevel level, BlockPos pos, BlockState taken) {
        // The position is read back from the event, which keeps an immutable copy, so the payload
        // never shares a mutable position the caller could change afterwards.
        VoidTakesBlockEvent event = NeoForge.EVENT_BUS.post(new VoidTakesBlockEvent(level, pos, taken));
        PacketDistributor.sendToPlayersTrackingChunk(
                level, ChunkPos.containing(event.pos()),
                new VoidTaking(event.pos(), taken, level.getGameTime()));
    }

    @Override
    public Type<VoidTaking> type() {
        return TYPE;
    }
}
