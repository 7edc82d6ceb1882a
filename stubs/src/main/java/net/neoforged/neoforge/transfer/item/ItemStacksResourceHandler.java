// Stand-in for NeoForge's net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler: item slots backed by a list of stacks.
package net.neoforged.neoforge.transfer.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Each slot holds up to a stack of one resource. Inserts and extracts are journalled per slot, so a transaction
 * that does not commit puts the slot back; {@link #onContentsChanged} runs once per changed slot after the root
 * transaction commits, and at once after {@link #set}. (The real class gets this from NeoForge's generic
 * StacksResourceHandler; here it is written out for item stacks alone.)
 */
public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    private static final String VALUE_IO_KEY = "stacks";
    private static final Codec<List<ItemStack>> CODEC = ItemStack.OPTIONAL_CODEC.listOf();

    private final List<ItemStack> stacks = new ArrayList<>();
    private final List<SlotJournal> journals = new ArrayList<>();

    public ItemStacksResourceHandler(int size) {
        this(NonNullList.withSize(size, ItemStack.EMPTY));
    }

    public ItemStacksResourceHandler(NonNullList<ItemStack> stacks) {
        replaceStacks(stacks);
    }

    private void replaceStacks(List<ItemStack> contents) {
        stacks.clear();
        contents.forEach(stack -> stacks.add(stack.copy()));
        for (int index = journals.size(); index < stacks.size(); index++) {
            int slot = index;
            journals.add(new SlotJournal(() -> stacks.get(slot), stack -> stacks.set(slot, stack), original -> onContentsChanged(slot, original)));
        }
    }

    /** Writes every slot, empty ones included, under {@code "stacks"}. */
    public void serialize(ValueOutput output) {
        output.store(VALUE_IO_KEY, CODEC, stacks);
    }

    /** Reads the slots back; the saved list sets the size. Nothing saved leaves the slots as they are. */
    public void deserialize(ValueInput input) {
        input.read(VALUE_IO_KEY, CODEC).ifPresent(this::replaceStacks);
    }

    /**
     * Overwrites a slot outside any transaction, then calls {@link #onContentsChanged}.
     *
     * @throws IllegalArgumentException for a negative amount, or an empty resource with a positive amount
     */
    public void set(int index, ItemResource resource, int amount) {
        TransferPreconditions.checkNonNegative(amount);
        if (resource.isEmpty() && amount > 0) {
            throw new IllegalArgumentException("Resource is empty but the amount is positive: " + amount);
        }
        ItemStack before = stacks.set(Objects.checkIndex(index, size()), stackOf(resource, amount));
        onContentsChanged(index, before);
    }

    /** A copy of every slot. */
    public NonNullList<ItemStack> copyToList() {
        NonNullList<ItemStack> copy = NonNullList.withSize(stacks.size(), ItemStack.EMPTY);
        for (int i = 0; i < stacks.size(); i++) copy.set(i, stacks.get(i).copy());
        return copy;
    }

    /**
     * Called after a slot changed: at once for {@link #set}, and at the end of the root transaction for inserts
     * and extracts, once per changed slot.
     *
     * @param previousContents the slot's stack before the change
     */
    protected void onContentsChanged(int index, ItemStack previousContents) {}

    /** Whether the non-empty resource may go in the slot; any may, unless overridden. */
    @Override
    public boolean isValid(int index, ItemResource resource) {
        return true;
    }

    /** How many of the resource the slot holds at most: its stack size (99 for an empty resource). */
    protected int getCapacity(int index, ItemResource resource) {
        return resource.isEmpty() ? Item.ABSOLUTE_MAX_STACK_SIZE : Math.min(resource.getMaxStackSize(), Item.ABSOLUTE_MAX_STACK_SIZE);
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(stacks.get(Objects.checkIndex(index, size())));
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(Objects.checkIndex(index, size())).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        Objects.checkIndex(index, size());
        return resource.isEmpty() || isValid(index, resource) ? getCapacity(index, resource) : 0;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        Objects.checkIndex(index, size());
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack current = stacks.get(index);
        int held = current.getCount();
        if ((held == 0 || resource.matches(current)) && isValid(index, resource)) {
            int inserted = Math.min(amount, getCapacity(index, resource) - held);
            if (inserted > 0) {
                journals.get(index).updateSnapshots(transaction);
                stacks.set(index, stackOf(resource, held + inserted));
                return inserted;
            }
        }
        return 0;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        Objects.checkIndex(index, size());
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack current = stacks.get(index);
        if (!current.isEmpty() && resource.matches(current)) {
            int extracted = Math.min(amount, current.getCount());
            if (extracted > 0) {
                journals.get(index).updateSnapshots(transaction);
                stacks.set(index, stackOf(resource, current.getCount() - extracted));
                return extracted;
            }
        }
        return 0;
    }

    private static ItemStack stackOf(ItemResource resource, int amount) {
        return resource.isEmpty() || amount == 0 ? ItemStack.EMPTY : resource.toStack(amount);
    }
}
