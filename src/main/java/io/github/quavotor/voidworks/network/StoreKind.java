package io.github.quavotor.voidworks.network;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * The kinds of mote store, each with its own law from fill fraction to pressure.
 */
public enum StoreKind implements StringRepresentable {
    /**
     * A voidstone's pressure equals its fill fraction.
     */
    VOIDSTONE("voidstone") {
        @Override
        double pressure(double fill) {
            return fill;
        }
    },
    /** A Well's pressure rises steeply, only near full. */
    WELL("well") {
        @Override
        double pressure(double fill) {
            // The pressure is fill to the eighth power. Fill 0.5 gives about 0.0039, and fill 0.9
            // about 0.43.
            return Math.pow(fill, WELL_STEEPNESS);
        }
    };

    /** The exponent of the Well's pressure curve. */
    static final int WELL_STEEPNESS = 8;

    private final String name;

    StoreKind(String name) {
        this.name = name;
    }

    /** The pressure at this fill fraction, read through this kind's law. */
    abstract double pressure(double fill);

    /**
     * Encodes by serialized name, so renaming a kind's name changes how saved data reads back.
     */
    public static final Codec<StoreKind> CODEC = StringRepresentable.fromEnum(StoreKind::values);

    @Override
    public String getSerializedName() {
        return name;
    }
}
