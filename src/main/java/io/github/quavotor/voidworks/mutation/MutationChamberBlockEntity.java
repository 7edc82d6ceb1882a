package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.TouchingMotes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Climbs the item in its input one upgrade at a time, into its {@link #output()}. */
public final class MutationChamberBlockEntity extends BlockEntity implements Dormancy.Holder, MutationItems.Holder {
    /** The slot the item to upgrade sits in. */
    public static final int INPUT = MutationItems.INPUT;
    /** The slot the upgrades fall into. */
    public static final int OUTPUT = MutationItems.FIRST_OUTPUT;

    /** Why the chamber cannot take its next upgrade right now. */
    public enum Stall {
        /**
         * stallBeforePaying checks the first three in this order. Only stall() reports the two
         * mote stalls.
         */
        NO_UPGRADE,
        TOO_FEW,
        OUTPUT_FULL,
        NO_MOTE_STORE,
        CANNOT_AFFORD,
        ;
    }

    private final Dormancy dormancy = new Dormancy(this);
    /**
     * One output slot. Only items that have an upgrade are taken, and every slot change marks the
     * tile for saving.
     */
    private final MutationItems items =
            new MutationItems(1, Families::hasUpgrade, this::setChanged);
    private final ItemStacksResourceHandler inventory = items.inventory();

    /**
     * Not saved, so a reload restarts the count.
     */
    private int sinceUpgrade;

    public MutationChamberBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.MUTATION_CHAMBER_ENTITY.get(), pos, state);
    }

    @Override
    public Dormancy dormancy() {
        return dormancy;
    }

    @Override
    public MutationItems items() {
        return items;
    }

    /** The upgrades made so far, until a player takes them. */
    public ItemStack output() {
        return items.held(OUTPUT);
    }

    /** One server tick: while awake, count toward the next upgrade. */
    public void serverTick(ServerLevel level) {
        // Counting only happens on ticks where soak returns true.
        if (!dormancy.soak(level)) {
            return;
        }
        // Pre-increment: with an interval of 20, the upgrade runs on the 20th counted tick. An
        // interval of 1 or less runs it every counted tick.
        if (++sinceUpgrade < VoidworksConfig.mutationInterval()) {
            return;
        }
        // Reset even if the upgrade then stalls, so a stalled chamber waits a full interval before
        // trying again.
        sinceUpgrade = 0;
        upgrade(level);
    }

    private void upgrade(ServerLevel level) {
        var held = inventory.getResource(INPUT);

        // One step is taken at a time; nothing happens while the chamber is stalled.
        var next = Families.next(held);
        // Stalls are checked before paying, so a stalled step never spends motes.
        if (next.isEmpty() || stallBeforePaying(next).isPresent()) {
            return;
        }
        var upgrade = next.get();

        // The motes are spent before the roll, so a failed attempt still costs them.
        if (!TouchingMotes.spend(level, worldPosition, upgrade.cost())) {
            return;
        }

        // A failed roll keeps the input.
        if (level.getRandom().nextDouble() >= upgrade.chance()) {
            level.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.5F, 0.6F);
            return;
        }

        // stallBeforePaying checked the input count and output room this tick. Both moves land
        // only on commit.
        try (var transaction = Transaction.openRoot()) {
            inventory.extract(INPUT, held, upgrade.count(), transaction);
            inventory.insert(OUTPUT, ItemResource.of(upgrade.result()), 1, transaction);
            transaction.commit();
        }
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1f);
    }

    /** The step the item in the input climbs next, if any. */
    public Optional<Upgrade<Item>> next() {
        return Families.next(inventory.getResource(INPUT));
    }

    /** Why the chamber cannot climb its input, if it cannot; empty for an empty input. */
    public Optional<Stall> stall(ServerLevel level) {
        // An empty input is not a stall, as opposed to NO_UPGRADE for an input with no step.
        if (inventory.getResource(INPUT).isEmpty()) {
            return Optional.empty();
        }
        var next = next();
        var refusal = stallBeforePaying(next);
        // The motes are only checked for an awake chamber that would otherwise climb
        // and whose step costs something.
        var cost = next.map(Upgrade::cost).orElse(0L);
        // A free step, a dormant chamber or an earlier stall skips the mote lookup.
        if (refusal.isPresent() || !dormancy.awake() || cost == 0L) {
            return refusal;
        }
        // Worth equal to the cost is enough. No store in reach gives NO_MOTE_STORE.
        return TouchingMotes.totalWorth(level, worldPosition)
                .map(worth -> worth < cost ? Optional.of(Stall.CANNOT_AFFORD) : Optional.<Stall>empty())
                // No mote store within reach.
                .orElse(Optional.of(Stall.NO_MOTE_STORE));
    }

    private Optional<Stall> stallBeforePaying(Optional<Upgrade<Item>> next) {
        return next.isEmpty() ? Optional.of(Stall.NO_UPGRADE)
                : items.holdsFewer(next.get().count())
                        ? Optional.of(Stall.TOO_FEW)
                        : !items.fits(OUTPUT, ItemResource.of(next.get().result()), 1)
                                ? Optional.of(Stall.OUTPUT_FULL)
                                : Optional.empty();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        dormancy.save(output);
        items.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Reads back what saveAdditional wrote.
        dormancy.load(input);
        items.load(input);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // The stacks are scattered before removal. With no level there is nowhere to drop them.
        if (level != null) {
            items.drop(level, pos);
        }
    }
}
