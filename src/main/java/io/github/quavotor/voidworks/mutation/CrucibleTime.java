package io.github.quavotor.voidworks.mutation;

import net.minecraft.core.Vec3i;

public record CrucibleTime(int ticksPerEnergy) {
	public static final int END_PRESSURE = 3;

	// each step of pressure below END_PRESSURE doubles the time, each step above halves it
	public double ticks(long cost, int pressure, int sharing) {
		// Cost 10, 2 ticks per energy, sharing 1, pressure 1: 20 * 2^2 = 80 ticks. The result is
		// never below one tick.
		return Math.max(1.0, Math.scalb((double) cost * ticksPerEnergy * sharing, END_PRESSURE - pressure));
	}

	/**
	 * Inclusive cube around the origin: each axis is checked on its own.
	 */
	public static boolean near(Vec3i offset, int radius) {
		return Math.abs(offset.getX()) <= radius
				&& Math.abs(offset.getY()) <= radius
				&& Math.abs(offset.getZ()) <= radius;
	}
}
