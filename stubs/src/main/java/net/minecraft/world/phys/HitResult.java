// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: what a look or a ray met.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
