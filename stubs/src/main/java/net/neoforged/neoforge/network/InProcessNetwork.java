// Stand-in for NeoForge's NetworkRegistry and the client connection: payloads registered, sent and handled in one process.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.ClientHost;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The host's network. Each payload sent to a player is written with its codec to a buffer, read back
 * as the client would read it, and handed to the handler the client side registered for its type.
 */
public final class InProcessNetwork {
    private record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {}

    private record Context() implements IPayloadContext {}

    private static final Map<Identifier, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    private InProcessNetwork() {}

    /** Forgets every payload, then posts RegisterPayloadHandlersEvent on each mod bus to collect them afresh. */
    public static void setup(Iterable<IEventBus> modBuses) {
        TO_CLIENT.clear();
        CLIENT_HANDLERS.clear();
        modBuses.forEach(modBus -> modBus.post(new RegisterPayloadHandlersEvent()));
    }

    /**
     * Posts RegisterClientPayloadHandlersEvent on the mod bus, after {@link #setup}. As on the real
     * client, a payload sent to clients that is left without a client handler fails the setup.
     */
    public static void setupClient(Iterable<IEventBus> modBuses) {
        CLIENT_HANDLERS.clear();
        modBuses.forEach(modBus -> modBus.post(new RegisterClientPayloadHandlersEvent()));
        var missing = TO_CLIENT.keySet().stream().filter(id -> !CLIENT_HANDLERS.containsKey(id)).toList();
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Some clientbound payloads are missing client-side handlers: " + missing);
        }
    }

    public static <T extends CustomPacketPayload> void registerToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (TO_CLIENT.putIfAbsent(type.id(), new Registration<>(type, codec)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static <T extends CustomPacketPayload> void registerClientHandler(
            CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (!TO_CLIENT.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is not registered to be sent to clients");
        }
        if (CLIENT_HANDLERS.putIfAbsent(type.id(), handler) != null) {
            throw new IllegalStateException("Payload " + type.id() + " already has a client handler");
        }
    }

    /**
     * Sends the payload to the player: its id and content go through a buffer and come out on the
     * client side, where the registered handler handles it, if the client joined as that player.
     */
    static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        var id = payload.type().id();
        if (!TO_CLIENT.containsKey(id)) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to be sent to clients");
        }
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        try {
            Identifier.STREAM_CODEC.encode(buf, id);
            write(TO_CLIENT.get(id), buf, payload);
            // The client side, if one plays as the player: read the id, then the payload it names.
            ClientHost client = ClientHost.current();
            if (client != null && client.joinedAs(player)) receive(TO_CLIENT.get(Identifier.STREAM_CODEC.decode(buf)), buf, client);
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void write(
            Registration<T> registration, RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        registration.codec().encode(buf, (T) payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(
            Registration<T> registration, RegistryFriendlyByteBuf buf, ClientHost client) {
        T payload = registration.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + registration.type().id() + " was larger than its codec read: "
                    + buf.readableBytes() + " bytes extra");
        }
        var handler = (IPayloadHandler<T>) CLIENT_HANDLERS.get(registration.type().id());
        if (handler != null) handler.handle(payload, new Context());
    }
}
