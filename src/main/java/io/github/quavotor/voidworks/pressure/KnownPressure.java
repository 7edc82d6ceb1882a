package io.github.quavotor.voidworks.pressure;

import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/// The client's copy of the pressure entry the server last sent.
public final class KnownPressure {
    /**
     * Volatile so a payload stored by one thread is seen by readers on another.
     */
    private static volatile @Nullable PressurePayload known;

    /// Whose pressure "here" means.
    private static volatile Supplier<@Nullable Player> viewer = () -> null;

    private KnownPressure() {}

    public static void receive(PressurePayload payload) {
        known = payload;
    }

    /// Drops the known entry.
    public static void forget() {
        known = null;
    }

    /// Names whose pressure [here] reads.
    public static void setViewer(Supplier<@Nullable Player> player) {
        viewer = player;
    }

    /// The player whose pressure [here] reads, or null when there is none.
    public static @Nullable Player viewer() {
        return viewer.get();
    }

    /// The viewer's local pressure, or empty when the server has not been heard
    /// from, it is a different dimension, or the viewer is absent.
    public static OptionalInt here() {
        Player player = viewer.get();
        // Read once into a local, so the null check and the use see the same entry even if receive
        // or forget runs in between.
        PressurePayload entry = known;
        if (player == null || entry == null || !entry.dimension().equals(player.level().dimension())) {
            return OptionalInt.empty();
        }
        // Only the entry comes from the server; whether the viewer is open to the void is worked
        // out locally.
        return OptionalInt.of(entry.entry().pressure(VoidPressure.openToVoid(player.level(), player.blockPosition())));
    }
}
