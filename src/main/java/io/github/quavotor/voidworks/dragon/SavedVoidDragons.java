/*
 * Keeps one VoidDragons per server in the overworld's saved data, created empty or decoded through
 * its codec on first lookup, and dirtied on each reported change. The presences map of dragon
 * entities by id is never written by the codec, so it starts empty after every load.
 */
package io.github.quavotor.voidworks.dragon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The {@link VoidDragons} saved on the overworld, dirtied whenever it changes.
 */
public final class SavedVoidDragons extends SavedData {
    private static final SavedDataType<SavedVoidDragons> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("voidworks", "void_dragons"),
        () -> new SavedVoidDragons(new VoidDragons()),
        VoidDragons.CODEC.xmap(SavedVoidDragons::new, saved -> saved.dragons)
    );

    private final VoidDragons dragons;

    /** Dragon entities currently present, by id; not saved. */
    final Map<UUID, VoidDragon> presences = new HashMap<>();

    private SavedVoidDragons(VoidDragons dragons) {
        this.dragons = dragons;
        dragons.onChange(this::setDirty);
    }

    /**
     * Returns the holder itself, for code in this package that needs presences as well as the
     * saved dragons.
     */
    static SavedVoidDragons saved(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * The server's {@link VoidDragons}.
     */
    public static VoidDragons of(MinecraftServer server) {
        return saved(server).dragons;
    }
}
