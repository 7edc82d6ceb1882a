/*
 * Keeps each player's client up to date with the pressure entry of the dimension it is in. It
 * registers the payload on the mod bus and sends on the game bus at every point where that entry
 * could change for a player: a datapack sync, which covers reloads, plus login, respawn and a
 * change of dimension.
 */
package io.github.quavotor.voidworks.pressure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/// Sends each player the pressure entry of the dimension it is in, on datapack
/// sync, login, respawn and change of dimension.
final class PressureSync {
    private PressureSync() {}

    /**
     * This must be called with the mod's event bus so the payload gets registered before any send.
     */
    static void register(IEventBus modBus) {
        modBus.addListener(PressureSync::registerPayload);
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) ->
                event.getRelevantPlayers().forEach(PressureSync::sendTo));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> sendTo(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> sendTo(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> sendTo(event.getEntity()));
    }

    /**
     * The server and the client must register the same version string here for the channel to
     * match.
     */
    private static void registerPayload(RegisterPayloadHandlersEvent event) {
        // Optional so clients without the mod can still connect.
        event.registrar("1").optional().playToClient(PressurePayload.TYPE, PressurePayload.STREAM_CODEC);
    }

    /**
     * Only server-side players get a packet, and it holds the entry for the level they are in at
     * the moment of the event.
     */
    private static void sendTo(Player player) {
        if (player instanceof ServerPlayer server) {
            var level = server.level();
            PacketDistributor.sendToPlayer(server,
                    new PressurePayload(level.dimension(), VoidPressure.dimension(level)));
        }
    }
}
