package io.github.quavotor.voidworks.displacer;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

/**
 * The frontier, as pure geometry: the next target is the nearest not-yet-grown neighbour of the
 * displacer or of anything grown, ties broken by position order.
 */
public final class Frontier {

    private Frontier() {
    }

    /**
     * Positions ahead of the displacer along its facing, within a cone whose sideways extent
     * stays below the depth.
     */
    public static Predicate<BlockPos> ahead(BlockPos displacer, Direction facing) {
        Direction.Axis axis = facing.getAxis();
        return position -> {
            BlockPos delta = position.subtract(displacer);
            // Signed distance along the facing: facing west with a delta x of -3 gives a depth of
            // 3, and anything behind is zero or negative.
            int depth = delta.get(axis) * facing.getAxisDirection().getStep();
            // Depth 1 allows only the block straight ahead, and depth 3 allows up to 2 sideways,
            // so the cone widens by one per step.
            return depth >= 1 && aside(delta, axis) < depth;
        };
    }

    private static int aside(Vec3i delta, Direction.Axis facingAxis) {
        int widest = 0;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != facingAxis) {
                widest = Math.max(widest, Math.abs(delta.get(axis)));
            }
        }
        return widest;
    }

    /**
     * @param displacer   the core, itself not a candidate
     * @param grown       everything already grown, core excluded
     * @param harvestable which candidates may be taken
     */
    public static Optional<BlockPos> next(BlockPos displacer, Set<BlockPos> grown, Predicate<BlockPos> harvestable) {
        // The six neighbours of the core and of each grown position. Duplicates are dropped and
        // the nearest by squared distance to the core wins. Ties go by BlockPos order: lowest y,
        // then z, then x. Empty when no candidate passes.
        return Stream.concat(Stream.of(displacer), grown.stream())
                .flatMap(position -> Stream.of(Direction.values()).map(position::relative))
                .filter(position -> !position.equals(displacer) && !grown.contains(position))
                .distinct()
                .filter(harvestable)
                .min(Comparator.comparingDouble((BlockPos position) -> position.distSqr(displacer))
                        .thenComparing(Comparator.naturalOrder()));
    }
}
