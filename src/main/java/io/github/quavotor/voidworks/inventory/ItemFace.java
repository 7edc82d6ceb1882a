package io.github.quavotor.voidworks.inventory;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * The face a machine's inventory shows hoppers and pipes: every slot can be seen, but items go in
 * only through the input slot, and only those the machine accepts, and come out only from the
 * other slots.
 */
public final class ItemFace implements ResourceHandler<ItemResource> {
    private final ItemStacksResourceHandler inventory;
    private final int inputSlot;
    private final Predicate<ItemResource> accepts;

    public ItemFace(ItemStacksResourceHandler inventory, int inputSlot, Predicate<ItemResource> accepts) {
        this.inventory = inventory;
        this.inputSlot = inputSlot;
        this.accepts = accepts;
    }

    @Override
    public int size() {
        return inventory.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return inventory.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return inventory.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        if (!resource.isEmpty() && !isValid(index, resource)) {
            return 0;
        }
        return inventory.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return index == inputSlot && !resource.isEmpty() && accepts.test(resource) && inventory.isValid(index, resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return isValid(index, resource) ? inventory.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return index == inputSlot ? 0 : inventory.extract(index, resource, amount, transaction);
    }

    /** Spills every slot, the input included, as item entities at {@code pos}. */
    public void drop(Level level, BlockPos pos) {
        drop(level, pos, inventory);
    }

    /** Spills every slot of {@code contents} as item entities at {@code pos}. */
    public static void drop(Level level, BlockPos pos, ItemStacksResourceHandler contents) {
        for (int slot = 0; slot < contents.size(); slot++) {
            ItemResource resource = contents.getResource(slot);
            if (!resource.isEmpty()) {
                Block.popResource(level, pos, resource.toStack(contents.getAmountAsInt(slot)));
            }
        }
    }
}
