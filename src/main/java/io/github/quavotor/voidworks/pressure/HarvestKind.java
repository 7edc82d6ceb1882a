package io.github.quavotor.voidworks.pressure;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/// The kind of harvest a dimension's pressure entry names.
public enum HarvestKind implements StringRepresentable {
    /**
     * Order matters: PressurePayload sends each kind as its ordinal.
     */
    END,
    OVERWORLD,
    NETHER,
    NONE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
