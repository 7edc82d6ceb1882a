package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.TouchingMotes;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Breaks the stack in slot 0 down into its ingredients, paid for in void energy from the
 * touching motes, and spills the returns into the slots after it. Each returned item comes
 * back by chance; that chance rises with the void energy the block has ever spent.
 */
public final class UnmakingChamberBlockEntity extends BlockEntity implements Dormancy.Holder, MutationItems.Holder {
    /**
     * Nine output slots follow the input in slot 0; insertIntoOutputs walks from slot 1 up to the
     * inventory's size.
     */
    public static final int OUTPUTS = 9;
    private static final String SPENT_KEY = "spent";

    /** Why the slot's stack is not breaking down; see {@link #stall}. */
    public enum Stall {
        /**
         * UnmakingReport sends a stall by its ordinal, so the order of these constants is the wire
         * encoding on both sides.
         */
        NO_BREAKDOWN,
        TOO_FEW,
        OUTPUT_FULL,
        NO_MOTE_STORE,
        CANNOT_AFFORD
    }

    private final Dormancy dormancy = new Dormancy(this);
    /**
     * The input slot only accepts stacks that have a breakdown; every change to the items marks
     * the block dirty.
     */
    private final MutationItems items = new MutationItems(OUTPUTS, UnmakingRecipes::hasBreakdown, this::setChanged);
    private final ItemStacksResourceHandler inventory = items.inventory();
    /**
     * Never saved, so a reload restarts the count toward the next attempt.
     */
    private int sinceBreakdown;
    /**
     * Saved and only ever grows; currentYield reads it, so it raises the chance of every later
     * return.
     */
    private long spent;

    public UnmakingChamberBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.UNMAKING_CHAMBER_ENTITY.get(), pos, state);
    }

    @Override
    public Dormancy dormancy() {
        return dormancy;
    }

    @Override
    public MutationItems items() {
        return items;
    }

    /** The void energy this block has ever spent breaking items down. */
    public long spent() {
        return spent;
    }

    /** The chance each returned item comes back right now. */
    public double currentYield() {
        return VoidworksConfig.unmakingYield().at(spent);
    }

    /**
     * Tries to break the slot's stack down once every mutation interval; the interval only
     * counts while the dormancy soak lets it. A stack too few to break fully breaks nothing.
     */
    public void serverTick(ServerLevel level) {
        // The counter only advances on ticks the soak allows. With an interval of 20, counted
        // ticks 1 to 19 return and the 20th attempts.
        if (!dormancy.soak(level) || ++sinceBreakdown < VoidworksConfig.mutationInterval()) {
            return;
        }

        // Reset before attempting, so a stalled or unpaid attempt still waits a full interval
        // before the next try.
        sinceBreakdown = 0;
        breakDown(level);
    }

    private void breakDown(ServerLevel level) {
        ItemResource held = inventory.getResource(MutationItems.INPUT);
        Optional<Breakdown<Item>> next = breakdown();

        // These checks all come before paying, so a stall never costs energy.
        if (next.isEmpty() || stallBeforePaying(next).isPresent()) {
            return; // stalled: nothing is spent
        }

        Breakdown<Item> breakdown = next.get();
        if (!TouchingMotes.spend(level, worldPosition, breakdown.cost())) {
            return; // could not pay: nothing changes
        }

        // Rolled at the yield from before this cost is added, so a breakdown only improves the
        // ones after it.
        Map<Item, Integer> back = UnmakingYield.roll(breakdown, currentYield(), level.getRandom()::nextDouble);

        // Extraction and insertion commit together. Rolled amounts never exceed the full returns
        // that outputsFit already placed, so the inserted counts are not checked.
        try (Transaction transaction = Transaction.openRoot()) {
            inventory.extract(MutationItems.INPUT, held, breakdown.count(), transaction);
            back.forEach((item, amount) -> insertIntoOutputs(ItemResource.of(item), amount, transaction));
            transaction.commit();
        }

        spent += breakdown.cost();
        setChanged();
        // A lower pitch marks a breakdown where every roll failed.
        level.playSound(null, worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0f,
                back.isEmpty() ? 0.6f : 1.0f);
    }

    /** The recipe the slot's stack breaks down by, if any; read live by the Jade overlay. */
    public Optional<Breakdown<Item>> breakdown() {
        return UnmakingRecipes.of(inventory.getResource(MutationItems.INPUT));
    }

    /**
     * The reason the slot's stack is not breaking down right now, if the slot holds one;
     * read live by the Jade overlay.
     */
    public Optional<Stall> stall(ServerLevel level) {
        // An empty slot reports no stall, though breakDown does nothing then either.
        if (inventory.getResource(MutationItems.INPUT).isEmpty()) {
            return Optional.empty();
        }

        Optional<Breakdown<Item>> next = breakdown();
        Optional<Stall> stall = stallBeforePaying(next);
        // Zero only when there is no breakdown, and then NO_BREAKDOWN is already returned above.
        long cost = next.map(Breakdown::cost).orElse(0L);

        // While dormant the motes are not read, so a stack that passes the checks reports no
        // stall.
        if (stall.isPresent() || !dormancy.awake()) {
            return stall;
        }

        // No mote store at all is NO_MOTE_STORE. A store worth less than the cost is
        // CANNOT_AFFORD.
        return TouchingMotes.totalWorth(level, worldPosition)
                .map(worth -> worth < cost ? Optional.of(Stall.CANNOT_AFFORD) : Optional.<Stall>empty())
                .orElse(Optional.of(Stall.NO_MOTE_STORE));
    }

    /**
     * The first reason that holds wins, in the order of the checks.
     */
    private Optional<Stall> stallBeforePaying(Optional<Breakdown<Item>> next) {
        if (next.isEmpty()) {
            return Optional.of(Stall.NO_BREAKDOWN);
        } else if (items.holdsFewer(next.get().count())) {
            return Optional.of(Stall.TOO_FEW);
        } else if (!outputsFit(next.get())) {
            return Optional.of(Stall.OUTPUT_FULL);
        }

        return Optional.empty();
    }

    /** Whether every return, at full yield, fits the output slots; the trial is never committed. */
    private boolean outputsFit(Breakdown<Item> breakdown) {
        // All returns go into one transaction, so earlier items take up room later ones would
        // need. Closing it without a commit rolls every insert back.
        try (Transaction transaction = Transaction.openRoot()) {
            return breakdown.returns().entrySet().stream()
                    .allMatch(entry -> insertIntoOutputs(ItemResource.of(entry.getKey()), entry.getValue(), transaction)
                            == entry.getValue());
        }
    }

    /** Spills across the output slots, first slot first, as far as it goes. */
    private int insertIntoOutputs(ItemResource resource, int amount, Transaction transaction) {
        int inserted = 0;

        // Slot 0 is the input and is skipped. A short return means the outputs ran out of room.
        for (int slot = MutationItems.FIRST_OUTPUT; slot < inventory.size() && inserted < amount; slot++) {
            inserted += inventory.insert(slot, resource, amount - inserted, transaction);
        }

        return inserted;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        dormancy.save(output);
        items.save(output);
        output.putLong(SPENT_KEY, spent);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        dormancy.load(input);
        items.load(input);
        // Worlds saved without the key start from zero spent.
        spent = input.getLongOr(SPENT_KEY, 0L);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // The level is null until the block entity is placed in one; only then is there anywhere
        // to drop the items.
        if (level != null) {
            items.drop(level, pos);
        }
    }
}
