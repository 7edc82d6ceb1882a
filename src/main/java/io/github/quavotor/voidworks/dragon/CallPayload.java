package io.github.quavotor.voidworks.dragon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A Call's times and colour, as sent over the network. */
public record CallPayload(long from, long until, int colour) implements CustomPacketPayload {
	public static final Type<CallPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("voidworks", "call"));

	/**
	 * Both sides must keep this field order. Colour goes as a fixed four-byte INT, because an ARGB
	 * with alpha set is a negative int, which a var-int spends five bytes on.
	 */
	public static final StreamCodec<ByteBuf, CallPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_LONG, CallPayload::from,
			ByteBufCodecs.VAR_LONG, CallPayload::until,
			ByteBufCodecs.INT, CallPayload::colour,
			CallPayload::new);

	/** The Call as the client draws it, with an empty label. */
	public DiveShown shown() {
		return new DiveShown(Component.empty(), from, until, colour);
	}

	@Override
	public Type<CallPayload> type() {
		return TYPE;
	}
}
