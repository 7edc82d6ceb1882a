// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its client's last input.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jspecify.annotations.Nullable;

/**
 * The stand-in has no connection: what would be sent to the client is kept here, and the input the client
 * would send is set with {@link #setLastClientInput}.
 */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final ClientInformation clientInformation;
    private Input lastClientInput = Input.EMPTY;
    private final List<Component> overlayMessages = new ArrayList<>();

    /** The server is the level's; it is reached through {@link #level()}. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, gameProfile);
        this.clientInformation = clientInformation;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    /** Switches it to {@code gameMode}; false when it already plays in it. */
    public boolean setGameMode(GameType gameMode) {
        return this.gameMode.changeGameModeForPlayer(gameMode);
    }

    /** The movement keys its client last said it held. */
    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** Its client says which movement keys it holds now. */
    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Stand-in only: every overlay message it was sent, oldest first, for a test to read. */
    public List<Component> overlayMessages() {
        return List.copyOf(overlayMessages);
    }

    /** Moved into another level, it tells the mods it changed dimension. */
    @Override
    public @Nullable ServerPlayer teleport(TeleportTransition transition) {
        ResourceKey<Level> from = level().dimension();
        if (super.teleport(transition) == null) return null;
        if (from != level().dimension()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level().dimension()));
        }
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + getGameProfile().name() + ", " + clientInformation.language() + ")";
    }
}
