package io.github.quavotor.voidworks.well;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * The geometry of a void well: a five-by-five shaft standing two blocks behind its core.
 */
public final class WellStructure {
    private WellStructure() {}

    public enum Part { CASING, RIM, OPEN, NONE }

    /** The shaft's centre column (x and z), two blocks behind the core at core height. */
    public static BlockPos shaft(BlockPos core, Direction facing) {
        // A core at (0, 64, 0) facing north gives a centre of (0, 64, 2).
        return core.relative(facing.getOpposite(), 2);
    }

    /** Positions on the wall ring, three and four blocks above the shaft's centre. */
    public static boolean onRim(BlockPos core, Direction facing, BlockPos pos) {
        var centre = shaft(core, facing);
        var offset = pos.subtract(centre);
        return Math.max(Math.abs(offset.getX()), Math.abs(offset.getZ())) == 2
            && offset.getY() >= 3 && offset.getY() <= 4;
    }

    /** Whether a hatch set on {@code face} of {@code against} sits directly outside the casing wall. */
    public static boolean hatchFace(BlockPos core, Direction facing, BlockPos against, Direction face) {
        var centre = shaft(core, facing);
        var offset = against.relative(face).subtract(centre);
        // A horizontal distance of 3 is one block outside the five-wide wall. |y| <= 1 keeps the
        // hatch level with the three casing rows.
        return face.getAxis().isHorizontal()
            && Math.max(Math.abs(offset.getX()), Math.abs(offset.getZ())) == 3
            && Math.abs(offset.getY()) <= 1
            // and against casing itself
            && layout(core, facing).get(against) == Part.CASING;
    }

    /** The box of the well's fluid: three by three by three around the shaft's centre. */
    public static AABB fluid(BlockPos core, Direction facing) {
        var centre = shaft(core, facing);
        // The max corner is the far side of the block, so +2 covers centre+1. The box spans the
        // open interior from one below to one above centre.
        return new AABB(centre.getX() - 1, centre.getY() - 1, centre.getZ() - 1,
                centre.getX() + 2, centre.getY() + 2, centre.getZ() + 2);
    }

    /**
     * Wholeness: every position of the layout must hold exactly its part.
     */
    public static boolean whole(BlockPos core, Direction facing, Function<BlockPos, Part> parts) {
        // the layout assumes a horizontal facing
        if (facing.getAxis().isVertical()) return false;
        for (var entry : layout(core, facing).entrySet()) {
            // Any block out of place fails wholeness, including an obstruction in an OPEN spot.
            if (parts.apply(entry.getKey()) != entry.getValue()) return false;
        }
        return true;
    }

    public static Map<BlockPos, Part> layout(BlockPos core, Direction facing) {
        var centre = shaft(core, facing);
        var layout = new LinkedHashMap<BlockPos, Part>();
        // Wall columns are casing from one below to one above centre, with rim on top. The inner
        // three by three has a casing floor two below and is open from one below to two above.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            var column = centre.offset(dx, 0, dz);
            boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            if (wall) {
                for (int dy = -1; dy <= 1; dy++) layout.put(column.above(dy), Part.CASING);
                layout.put(column.above(2), Part.RIM);
            } else {
                layout.put(column.below(2), Part.CASING);
                for (int dy = -1; dy <= 2; dy++) layout.put(column.above(dy), Part.OPEN);
            }
        }
        // The core sits in the front wall row at centre height, a spot the loop fills with casing.
        layout.remove(core); // the core itself is not part of the layout
        return layout;
    }
}
