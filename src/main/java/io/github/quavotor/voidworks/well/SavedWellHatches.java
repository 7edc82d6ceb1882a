/*
 * Keeps the server's WellHatches in the overworld's saved data, encoded through WellHatches.CODEC,
 * and marks that data dirty whenever the hatches report a change.
 */
package io.github.quavotor.voidworks.well;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The well hatches, saved with the overworld's data. */
public final class SavedWellHatches extends SavedData {
    private static final SavedDataType<SavedWellHatches> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("voidworks", "well_hatches"),
            () -> new SavedWellHatches(new WellHatches()),
            WellHatches.CODEC.xmap(SavedWellHatches::new, saved -> saved.hatches));

    private final WellHatches hatches;

    private SavedWellHatches(WellHatches hatches) {
        this.hatches = hatches;
        // The empty factory and the decoding xmap both come through here, so every instance gets
        // the dirty hook and its changes are written on save.
        hatches.onChange(this::setDirty);
    }

    public static WellHatches of(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE).hatches;
    }
}
