// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: registers payloads builder-style.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.InProcessNetwork;

public class PayloadRegistrar {
    public PayloadRegistrar(String version) {
        if (version.isEmpty()) throw new IllegalArgumentException("A network version may not be empty");
    }

    /** A registrar whose payloads a client without them may still connect without: this one, as the one client has them all. */
    public PayloadRegistrar optional() {
        return this;
    }

    /** Registers a payload that the server sends to clients; its handler is registered on the client side. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader) {
        InProcessNetwork.registerToClient(type, reader);
        return this;
    }
}
