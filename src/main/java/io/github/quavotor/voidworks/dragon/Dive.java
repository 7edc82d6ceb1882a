package io.github.quavotor.voidworks.dragon;

import java.util.Comparator;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.Identifier;

/**
 * The cost of one dive: the glide time over the scaled horizontal distance, plus a flat charge
 * whenever the dimension changes, never under {@link #MINIMUM_TICKS}.
 *
 * Integer ticks throughout, and deterministic: nothing here touches a level.
 */
public record Dive(int betweenDimensionsTicks, int blocksPerSecond, int riddenTicks,
				   ToDoubleFunction<Identifier> scale) {
	/** Game ticks per second. */
	private static final int TICKS_PER_SECOND = 20;

	/** The floor of one leg. */
	public static final int MINIMUM_TICKS = 40;

	/** A dive with no limit on ridden ticks. */
	public Dive(int betweenDimensionsTicks, int blocksPerSecond, ToDoubleFunction<Identifier> scale) {
		// With Integer.MAX_VALUE, ridden() returns the whole leg.
		this(betweenDimensionsTicks, blocksPerSecond, Integer.MAX_VALUE, scale);
	}

	/** How long a dragon takes from one place to another, in ticks. */
	public long ticks(Place from, Place to) {
		if (from.equals(to)) {
			return 0;
		}
		// Rounds up to whole ticks: 100 blocks at 8 blocks per second is 100 * 20 / 8 = 250 ticks.
		long glideTicks = (long) Math.ceil(blocks(from, to) * TICKS_PER_SECOND / blocksPerSecond);
		long ticks = from.dimension().equals(to.dimension()) ? glideTicks : betweenDimensionsTicks + glideTicks;
		// Moving to a different place always costs at least 40 ticks: 10 blocks at 10 blocks per
		// second is 20 ticks, raised to 40.
		return Math.max(MINIMUM_TICKS, ticks);
	}

	/** Orders places by how soon a dragon at {@code from} reaches them, then by distance. */
	Comparator<Place> soonestFrom(Place from) {
		// The 40-tick floor makes many near places tie on ticks, so the distance breaks ties.
		return Comparator.<Place>comparingLong(place -> ticks(from, place)).thenComparingDouble(place -> blocks(from, place));
	}

	/** The part of a leg of {@code legTicks} spent ridden: at most the ridden ticks, but never under the leg floor. */
	public long ridden(long legTicks) {
		// riddenTicks 10 is raised to 40, so a 100-tick leg rides 40 ticks and a 30-tick leg rides
		// all 30.
		return Math.min(legTicks, Math.max(MINIMUM_TICKS, riddenTicks));
	}

	/** The horizontal block distance, each place brought to its dimension's scale. */
	double blocks(Place from, Place to) {
		double fromScale = scale.applyAsDouble(from.dimension());
		double toScale = scale.applyAsDouble(to.dimension());
		// Each side is multiplied by its own dimension's scale. x = 100 at scale 8 counts as 800.
		// Height is ignored.
		double dx = from.pos().getX() * fromScale - to.pos().getX() * toScale;
		double dz = from.pos().getZ() * fromScale - to.pos().getZ() * toScale;
		return Math.sqrt(dx * dx + dz * dz);
	}
}
