/*
 * Keeps the server's VoidWells in the overworld's saved data, encoded through VoidWells.CODEC, and
 * marks that data dirty whenever the wells report a change.
 */
package io.github.quavotor.voidworks.well;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The void wells, saved with the overworld's data. */
public final class SavedVoidWells extends SavedData {
    private static final SavedDataType<SavedVoidWells> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("voidworks", "void_wells"),
            () -> new SavedVoidWells(new VoidWells()),
            VoidWells.CODEC.xmap(SavedVoidWells::new, saved -> saved.wells));

    private final VoidWells wells;

    private SavedVoidWells(VoidWells wells) {
        this.wells = wells;
        // Both the empty factory and the decoding xmap build through this constructor, so loaded
        // and fresh wells alike get the dirty hook; without it, changes would not be saved.
        wells.onChange(this::setDirty);
    }

    public static VoidWells of(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE).wells;
    }
}
