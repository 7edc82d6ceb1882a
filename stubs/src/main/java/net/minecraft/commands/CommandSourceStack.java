// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where, and where replies go.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Vec2 rotation;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    /**
     * The host builds one; the server console is {@code new CommandSourceStack(server, server.overworld(),
     * Vec3.ZERO, new Vec2(0, 0), 4, null)}. Its replies are printed to standard output and kept in {@link #messages()}.
     */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Vec2 rotation,
                              int permissionLevel, @Nullable Entity entity) {
        this.level = level;
        this.position = position;
        this.rotation = rotation;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    /** Pitch in x, yaw in y, in degrees. */
    public Vec2 getRotation() { return rotation; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    /** Stand-in only: every reply sent to this source, in order, for the host and tests to read. */
    public List<Component> messages() { return messages; }

    private void send(Component message) {
        messages.add(message);
        System.out.println(message.getString());
    }
}
