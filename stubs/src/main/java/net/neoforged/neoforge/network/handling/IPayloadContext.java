// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: where a received payload is handled.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {}
