// Stand-in for Minecraft's net.minecraft.world.phys.EntityHitResult: a look or a ray that met an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity) {}

    @Override
    public Type getType() { return Type.ENTITY; }
}
