/*
 * Two sources a load can come from, saved by lowercase name through a codec built from the enum's
 * values.
 */
package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/// The two lines a load can come from.
public enum Line implements StringRepresentable {
    MOTE("mote"),
    MATTER("matter");

    public static final Codec<Line> CODEC = StringRepresentable.fromEnum(Line::values);

    /**
     * Saved data is read back by this name, so changing it breaks loading.
     */
    private final String name;

    Line(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
