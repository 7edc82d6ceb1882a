// Stand-in for Minecraft's net.minecraft.world.level.GameType: a player's game mode.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /** Gives {@code abilities} what this mode allows: creative uses up nothing, and only survival and creative build. */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
