// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket: a player's digging and hand actions, sent to the server.
package net.minecraft.network.protocol.game;

/** Only its action is named: the stand-in has no connection to send the packet over. */
public final class ServerboundPlayerActionPacket {
    private ServerboundPlayerActionPacket() {}

    public enum Action {
        /** The player starts breaking a block. */
        START_DESTROY_BLOCK
    }
}
