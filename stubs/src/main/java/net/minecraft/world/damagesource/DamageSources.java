// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the damage sources of a level, one maker per kind of damage.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

/** The stand-in has no damage type registry, so each source is made with its type directly, named by its message id. */
public class DamageSources {
    /** @param registry where the damage types would be looked up, which the stand-in does not */
    public DamageSources(RegistryAccess registry) {}

    /** A hit by {@code player}. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(Holder.direct(new DamageType("player")));
    }
}
