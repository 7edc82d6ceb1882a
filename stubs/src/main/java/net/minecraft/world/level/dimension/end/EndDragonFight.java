// Stand-in for Minecraft's net.minecraft.world.level.dimension.end.EndDragonFight: whether the End's dragon was ever killed.
package net.minecraft.world.level.dimension.end;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;

public class EndDragonFight {
    private boolean previouslyKilled;

    public boolean hasPreviouslyKilledDragon() { return previouslyKilled; }

    /**
     * As in the game, the kill is recorded as the dragon dies, before it leaves the level; the first kill leaves the
     * dragon egg on top of the exit podium (the podium of the dragon's fight origin, which is the fight's).
     */
    public void setDragonKilled(EnderDragon dragon) {
        if (!previouslyKilled) {
            var level = dragon.level();
            level.setBlockAndUpdate(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
                    EndPodiumFeature.getLocation(dragon.getFightOrigin())), Blocks.DRAGON_EGG.defaultBlockState());
        }
        previouslyKilled = true;
    }
}
