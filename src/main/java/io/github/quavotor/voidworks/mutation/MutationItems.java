package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.inventory.ItemFace;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The stacks the Mutation machines share: one input, one or more outputs, and an
 * automation face that can feed only what the machine accepts. Hand handling is
 * the block's.
 */
public final class MutationItems {
    /** The input slot. */
    public static final int INPUT = 0;

    /** The first output slot. */
    public static final int FIRST_OUTPUT = 1;

    /** What a tile uses from this: the stacks, and what automation may feed them. */
    public interface Holder {
        /**
         * The default methods below all read through this one.
         */
        MutationItems items();

        default ItemStacksResourceHandler inventory() {
            return items().inventory();
        }

        default ResourceHandler<ItemResource> itemFace() {
            return items().itemFace();
        }

        default ItemStack input() {
            return items().held(INPUT);
        }
    }

    private static final String KEY = "items";

    private final Predicate<ItemResource> accepts;
    private final ItemStacksResourceHandler inventory;
    private final ItemFace face;

    /**
     * @param outputs the machine's outputs, numbered from {@link #FIRST_OUTPUT};
     *     at least one
     */
    public MutationItems(int outputs, Predicate<ItemResource> accepts, Runnable onChanged) {
        // A machine needs at least one output, so outputs of 0 or less throw.
        if (outputs < 1) {
            throw new IllegalArgumentException("a Mutation block has at least one output, not " + outputs);
        }
        this.accepts = accepts;
        // Slot count is 1 + outputs: one output gives slot 0 as the input and slot 1 as the
        // output.
        inventory = new ItemStacksResourceHandler(FIRST_OUTPUT + outputs) {
            @Override
            protected void onContentsChanged(int slot, ItemStack before) {
                // Every slot change runs onChanged.
                onChanged.run();
            }
        };
        // Automation is built over INPUT only, with the same predicate as accepts.
        face = new ItemFace(inventory, INPUT, accepts);
    }

    public ItemStacksResourceHandler inventory() {
        return inventory;
    }

    public ResourceHandler<ItemResource> itemFace() {
        return face;
    }

    /** Whether {@code resource} is one this machine takes in. */
    public boolean accepts(ItemResource resource) {
        // An empty resource is never accepted, whatever the predicate says.
        return !resource.isEmpty() && accepts.test(resource);
    }

    /** The stack in {@code slot}. */
    public ItemStack held(int slot) {
        return inventory.getResource(slot).toStack(inventory.getAmountAsInt(slot));
    }

    /** Whether the input holds fewer than {@code needed}. */
    public boolean holdsFewer(int needed) {
        // holdsFewer(0) is always false.
        return inventory.getAmountAsInt(INPUT) < needed;
    }

    /** Whether {@code amount} of {@code resource} fits in {@code slot} right now. */
    public boolean fits(int slot, ItemResource resource, int amount) {
        try (var transaction = Transaction.openRoot()) {
            // The transaction closes without commit, so the insert rolls back. A partial fit
            // counts as not fitting.
            return inventory.insert(slot, resource, amount, transaction) == amount;
        }
    }

    /**
     * Feed from a held stack, as a player does: only what {@link #accepts} goes,
     * into the input.
     *
     * @return how much left the stack
     */
    public int insertFromHand(ItemStack stack) {
        var resource = ItemResource.of(stack);
        try (var transaction = Transaction.openRoot()) {
            // Going through the face applies the accepts filter. At most the whole stack is
            // offered, and only what fits is taken.
            var taken = face.insert(INPUT, resource, stack.getCount(), transaction);
            transaction.commit();
            // Shrinks by what was taken, so a return of 0 leaves the held stack untouched.
            stack.shrink(taken);
            return taken;
        }
    }

    /**
     * Hand the outputs to {@code player}, or the input if every output is empty.
     *
     * @return whether anything was taken
     */
    public boolean giveTo(Player player) {
        var anything = false;
        for (int slot = FIRST_OUTPUT; slot < inventory.size(); slot++) {
            // Uses |= rather than ||, so every output is emptied in one call and not just the
            // first full one.
            anything |= giveSlot(player, slot);
        }

        // The input only when no output had anything.
        return anything || giveSlot(player, INPUT);
    }

    private boolean giveSlot(Player player, int slot) {
        var stack = held(slot);
        if (stack.isEmpty()) {
            return false;
        }
        // The slot is emptied before the stack goes to the player.
        inventory.set(slot, ItemResource.EMPTY, 0);
        player.getInventory().placeItemBackInInventory(stack);
        return true;
    }

    /** Scatter the stacks when the block breaks. */
    public void drop(Level level, BlockPos pos) {
        face.drop(level, pos);
    }

    public void save(ValueOutput output) {
        // The stacks are stored under their own child key.
        inventory.serialize(output.child(KEY));
    }

    public void load(ValueInput input) {
        // A missing key loads as empty slots.
        inventory.deserialize(input.childOrEmpty(KEY));
    }
}
