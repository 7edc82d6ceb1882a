package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.well.WellStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Where a dragon rests over a well: three blocks above the well's shaft, lying along the horizontal {@link #along}.
 */
record Seat(BlockPos pos, Direction along) {
    static Seat of(BlockPos core, Direction facing) {
        return new Seat(
            WellStructure.shaft(core, facing).above(3),
            facing.getClockWise()
        );
    }

    /**
     * The horizontal way a dragon facing {@code yaw} lies in this seat - {@link #along}, turned to the end it's nearer.
     */
    Direction headWay(float yaw) {
        // The yaw's angle from along, folded into 0..180; e.g. along SOUTH (0) and yaw 170 gives
        // 170, so the head points NORTH. Exactly 90 keeps along.
        float off = Math.abs(Mth.wrapDegrees(yaw - along.toYRot()));
        return off <= 90f ? along : along.getOpposite();
    }
}
