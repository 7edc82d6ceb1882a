// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: the limits a read of NBT is held to.
package net.minecraft.nbt;

/** The stand-in reads only the files it wrote and the mod's data, so it keeps no count. */
public final class NbtAccounter {
    private NbtAccounter() {}

    /** No limit on the bytes read. */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
