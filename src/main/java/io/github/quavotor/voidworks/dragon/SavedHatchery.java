/*
 * Keeps one Hatchery per server in the overworld's saved-data storage, loaded through Hatchery's
 * codec or created empty on the first of call.
 */
package io.github.quavotor.voidworks.dragon;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The {@link Hatchery} saved on the overworld, dirtied whenever it changes.
 */
public final class SavedHatchery extends SavedData {
    private static final SavedDataType<SavedHatchery> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("voidworks", "hatchery"),
        () -> new SavedHatchery(new Hatchery()),
        Hatchery.CODEC.xmap(SavedHatchery::new, saved -> saved.hatchery)
    );

    private final Hatchery hatchery;

    private SavedHatchery(Hatchery hatchery) {
        this.hatchery = hatchery;
        // Both the decoded and the fresh path go through this constructor, so every instance marks
        // itself dirty when its hatchery reports a change.
        hatchery.onChange(this::setDirty);
    }

    /**
     * The server's {@link Hatchery}.
     */
    public static Hatchery of(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE).hatchery;
    }
}
