package io.github.quavotor.voidworks.siphon;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** Whether a Siphon keeps its motes or pays them out. */
public enum SiphonMode implements StringRepresentable {
    /** keeps the motes; paying a dormant machine is refused */
    CHARGE,
    /** pays the held motes into a dormant machine */
    EMPTY;

    /**
     * Saved data uses the lower-case names "charge" and "empty", so renaming a constant breaks
     * Siphons already saved.
     */
    public static final Codec<SiphonMode> CODEC = StringRepresentable.fromEnum(SiphonMode::values);
    /**
     * On the network a mode is a single boolean, where true means EMPTY. A third mode would not
     * fit this form.
     */
    public static final StreamCodec<ByteBuf, SiphonMode> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(emptying -> emptying ? EMPTY : CHARGE, mode -> mode == EMPTY);

    public SiphonMode flipped() {
        return this == CHARGE ? EMPTY : CHARGE;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
