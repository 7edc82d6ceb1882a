// Stand-in for the per-slot journal of NeoForge's transfer handlers: one item slot's state for transactions.
package net.neoforged.neoforge.transfer.item;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;

/** A copy of the slot's stack, put back when a transaction rolls back; {@code committed} hears of each root commit. */
final class SlotJournal extends SnapshotJournal<ItemStack> {
    private final Supplier<ItemStack> read;
    private final Consumer<ItemStack> write;
    private final Consumer<ItemStack> committed;

    SlotJournal(Supplier<ItemStack> read, Consumer<ItemStack> write, Consumer<ItemStack> committed) {
        this.read = read;
        this.write = write;
        this.committed = committed;
    }

    @Override
    protected ItemStack createSnapshot() {
        return read.get().copy();
    }

    @Override
    protected void revertToSnapshot(ItemStack snapshot) {
        write.accept(snapshot);
    }

    @Override
    protected void onRootCommit(ItemStack originalState) {
        committed.accept(originalState);
    }
}
