// Stand-in for Minecraft's net.minecraft.world.entity.monster.Ghast: here only for its float-about goal, which other fliers use.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Ghast extends Mob {
    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    /**
     * When the mob wants to go nowhere, or where it wants to go is under a block or over 60 blocks off, picks a
     * spot up to 16 blocks away on each axis (within its home, if it has one) with {@code distanceToBlocks} of
     * air around it, and flies there.
     */
    public static class RandomFloatAroundGoal extends Goal {
        private static final int RANGE = 16;
        private static final int TRIES = 64;

        private final Mob mob;
        private final int distanceToBlocks;

        public RandomFloatAroundGoal(Mob mob, int distanceToBlocks) {
            this.mob = mob;
            this.distanceToBlocks = distanceToBlocks;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            MoveControl control = mob.getMoveControl();
            if (!control.hasWanted()) return true;
            double dx = control.getWantedX() - mob.getX();
            double dy = control.getWantedY() - mob.getY();
            double dz = control.getWantedZ() - mob.getZ();
            double distanceSqr = dx * dx + dy * dy + dz * dz;
            return distanceSqr < 1.0 || distanceSqr > 3600.0;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            Vec3 to = flyToPosition();
            mob.getMoveControl().setWantedPosition(to.x, to.y, to.z, 1.0);
        }

        private Vec3 flyToPosition() {
            RandomSource random = mob.getRandom();
            Vec3 last = mob.position();
            for (int i = 0; i < TRIES; i++) {
                last = mob.position().add(offset(random), offset(random), offset(random));
                BlockPos pos = new BlockPos((int) Math.floor(last.x), (int) Math.floor(last.y), (int) Math.floor(last.z));
                if ((!mob.hasHome() || mob.isWithinHome(pos)) && clear(pos)) return last;
            }
            return last;
        }

        private static double offset(RandomSource random) {
            return (random.nextFloat() * 2.0F - 1.0F) * RANGE;
        }

        private boolean clear(BlockPos pos) {
            Level level = mob.level();
            if (!level.getBlockState(pos).isAir()) return false;
            for (Direction direction : Direction.values()) {
                for (int step = 1; step < distanceToBlocks; step++) {
                    if (!level.getBlockState(pos.relative(direction, step)).isAir()) return false;
                }
            }
            return true;
        }
    }
}
