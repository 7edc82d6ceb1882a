package io.github.quavotor.voidworks.well;

import com.mojang.serialization.Codec;

import java.util.OptionalLong;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * A well's fill target, in quarters of its capacity. NONE names no target.
 */
public enum FillTarget implements StringRepresentable {
    NONE("none", 0),
    QUARTER("quarter", 1),
    HALF("half", 2),
    THREE_QUARTERS("three_quarters", 3),
    FULL("full", 4);

    public static final Codec<FillTarget> CODEC = StringRepresentable.fromEnum(FillTarget::values);

    private final String name;
    private final int quarters;

    FillTarget(String name, int quarters) {
        this.name = name;
        this.quarters = quarters;
    }

    /** The next target, wrapping from FULL back to NONE. */
    public FillTarget next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /** The mote count the target names, or none for NONE. */
    public OptionalLong motes(long capacity) {
        return this == NONE ? OptionalLong.empty() : OptionalLong.of(capacity * quarters / 4);
    }

    public Component label() {
        return Component.translatable("voidworks.well.target." + name);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
