package io.github.quavotor.voidworks.dragon;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** One Call as the client draws it: a label, its game-time span and its colour. */
public record DiveShown(Component label, long from, long until, int colour) {
	/** How far along the span the Call is at {@code now}, from 0 to 1; 1 when the span is empty. */
	public float progress(long now, float partialTick) {
		// An empty or reversed span counts as finished, which also avoids dividing by zero. from
		// 100, until 140, now 120, partial 0.5 gives 20.5 / 40, about 0.51.
		return until <= from
				? 1
				: Mth.clamp((now - from + partialTick) / (until - from), 0, 1);
	}
}
