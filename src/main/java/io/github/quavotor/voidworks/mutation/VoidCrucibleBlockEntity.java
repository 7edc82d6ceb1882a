package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Upgrades the item in its input slot one step along its family, spending the upgrade's count of
 * ingredients per result and placing the result in the output slot. Crafting time comes from
 * {@link CrucibleTime}, the local void pressure and how many working crucibles are nearby.
 *
 * <p>The upcoming result is shown floating above the block; it is synced to clients through the
 * update tag.
 */
public final class VoidCrucibleBlockEntity extends BlockEntity implements MutationItems.Holder {
    /**
     * Slot indices into the item handler. The input holds the ingredient and the output collects
     * results.
     */
    public static final int INPUT = MutationItems.INPUT;
    public static final int OUTPUT = MutationItems.FIRST_OUTPUT;

    /** Height of the floating result above the block, in blocks. */
    public static final double FLOAT_HEIGHT = 1.3;

    /** Progress at or above this counts as finished. */
    private static final double DONE = 0.999999999;

    private static final String PROGRESS_KEY = "progress";
    private static final String WORKING_ON_KEY = "working_on";
    private static final String FLOATING_KEY = "floating";
    private static final String STILL_KEY = "still";

    private final MutationItems items = new MutationItems(1, Families::hasUpgrade, this::setChanged);
    private final ItemStacksResourceHandler inventory = items.inventory();

    /**
     * The ingredient {@link #progress} is counting toward. When the input slot holds something
     * else, {@code serverTick} resets the progress.
     */
    private ItemResource workingOn = ItemResource.EMPTY;
    private double progress;

    /** The result, drawn above the block. Empty while nothing is shown. */
    private ItemStack floating = ItemStack.EMPTY;
    /** Whether the result is held because the output is full. */
    private boolean still;
    /**
     * Set only on the client, in readDrawn, and never saved. It is the game time at which the
     * floating result last became still.
     */
    private long wentStillAt;

    public VoidCrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.VOID_CRUCIBLE_ENTITY.get(), pos, state);
    }

    @Override
    public MutationItems items() {
        return items;
    }

    /** The contents of the output slot. */
    public ItemStack output() {
        return items.held(OUTPUT);
    }

    /** The result drawn above the block, or an empty stack. */
    public ItemStack floating() {
        return floating;
    }

    /** True while a result is shown and it is not held still. */
    public boolean glimmers() {
        return !floating.isEmpty() && !still;
    }

    public boolean floatingStill() {
        return still;
    }

    /** When the client last saw the result become still, in game time. */
    public long wentStillAt() {
        return wentStillAt;
    }

    public double progress() {
        return progress;
    }

    /** The upgrade for the ingredient, if it has one. */
    public Optional<Upgrade<Item>> next() {
        return Families.next(inventory.getResource(INPUT));
    }

    /**
     * Order matters. Progress is first reset if the ingredient changed, then advanced and possibly
     * finished. After that the floating result and the WORKING state are refreshed, so both
     * reflect this tick's outcome.
     */
    public void serverTick(ServerLevel level) {
        ItemResource ingredient = inventory.getResource(INPUT);
        // a different ingredient starts over
        if (!ingredient.equals(workingOn)) {
            workingOn = ingredient;
            progress = 0.0;
            setChanged();
        }

        // orElseThrow below cannot fail. working() needs an empty stall, and stall() reports
        // NO_UPGRADE whenever a non-empty input has no upgrade.
        if (working()) {
            // DONE sits just under 1.0 because summed steps can fall short of it. For example, ten
            // steps of 0.1 add up to 0.9999999999999999.
            if (progress < DONE) {
                // The duration is recomputed every tick. A change in pressure or in nearby working
                // crucibles changes the speed of work already under way.
                progress = Math.min(1.0, progress + 1.0 / ticks(level, next().orElseThrow()));
                if (progress >= DONE) progress = 1.0;
                setChanged();
            }
            // This is a separate check rather than an else, so a result finishes on the same tick
            // its progress completes. If the output is full, progress stays at DONE. stall() then
            // reports OUTPUT_FULL until there is room.
            if (progress >= DONE) {
                finish(level, next().orElseThrow());
            }
        }
        showFloating(level);
        showWorking(level);
    }

    /** Keeps the block's WORKING state in line with {@link #working()}. */
    private void showWorking(ServerLevel level) {
        boolean working = working();
        BlockState state = getBlockState();
        if (state.getValue(VoidCrucibleBlock.WORKING) == working) {
            return;
        }
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        level.setBlock(worldPosition, state.setValue(VoidCrucibleBlock.WORKING, working), Block.UPDATE_ALL);
    }

    private void showFloating(ServerLevel level) {
        ItemStack shown = showsResult()
                ? next().map(upgrade -> new ItemStack(upgrade.result())).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        boolean holdsStill = !shown.isEmpty() && stall().equals(Optional.of(Stall.OUTPUT_FULL));
        if (ItemStack.matches(shown, floating) && holdsStill == still) {
            return;
        }
        floating = shown;
        still = holdsStill;
        // only the update tag carries this state, so nothing is marked changed
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private void finish(ServerLevel level, Upgrade<Item> upgrade) {
        // The output insert is tried first. Returning before commit closes the transaction
        // unapplied, so no ingredients are taken when the result does not fit.
        try (Transaction transaction = Transaction.openRoot()) {
            if (inventory.insert(OUTPUT, ItemResource.of(upgrade.result()), 1, transaction) != 1) {
                return; // nowhere for it to go
            }
            inventory.extract(INPUT, workingOn, upgrade.count(), transaction);
            transaction.commit();
        }
        // Reached only after a commit. On the early return, progress stays at DONE and the result
        // waits.
        progress = 0.0;
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    private double ticks(ServerLevel level, Upgrade<Item> upgrade) {
        return new CrucibleTime(VoidworksConfig.crucibleTicks())
                .ticks(upgrade.cost(), VoidPressure.at(level, worldPosition), sharing(level));
    }

    /** Ticks until the current result is done, or zero when nothing is being worked on. */
    public long ticksLeft(ServerLevel level) {
        Optional<Upgrade<Item>> next = next();
        if (next.isEmpty() || !working() || progress >= DONE) {
            return 0;
        }
        // The small epsilon stops rounding noise from adding a tick. With progress 0.5 and 40
        // ticks, 20.0000000001 would otherwise ceil to 21.
        return (long) Math.ceil((1.0 - progress) * ticks(level, next.get()) - 1e-6);
    }

    /** Whether the result is drawn: while working, and also while it is held by a full output. */
    private boolean showsResult() {
        if (inventory.getResource(INPUT).isEmpty()) {
            return false;
        }
        Optional<Stall> stall = stall();
        return stall.isEmpty() || stall.equals(Optional.of(Stall.OUTPUT_FULL));
    }

    public boolean working() {
        return !inventory.getResource(INPUT).isEmpty() && stall().isEmpty();
    }

    /**
     * How many working crucibles within {@link VoidworksConfig#crucibleRadius()} share the work,
     * this one included. Only chunks that are already loaded are looked at.
     */
    public int sharing(ServerLevel level) {
        int radius = VoidworksConfig.crucibleRadius();
        // Starts at 1 to count this crucible itself.
        int count = 1;

        // These are the chunk columns covering the square of blocks within radius. For x = 100 and
        // radius 20, blocks 80..120 fall in chunks 5..7. The exact distance test is
        // CrucibleTime.near.
        int minX = SectionPos.blockToSectionCoord(worldPosition.getX() - radius);
        int maxX = SectionPos.blockToSectionCoord(worldPosition.getX() + radius);
        int minZ = SectionPos.blockToSectionCoord(worldPosition.getZ() - radius);
        int maxZ = SectionPos.blockToSectionCoord(worldPosition.getZ() + radius);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Returns null for chunks that are not loaded. Those are skipped rather than
                // loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity other : chunk.getBlockEntities().values()) {
                    // Excludes this crucible because count already includes it.
                    if (other != this && other instanceof VoidCrucibleBlockEntity crucible
                            && !crucible.isRemoved()
                            && CrucibleTime.near(crucible.worldPosition.subtract(worldPosition), radius)
                            && crucible.working()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** Why the crucible is not working. */
    public enum Stall {
        NO_UPGRADE,
        TOO_FEW,
        OUTPUT_FULL
    }

    public Optional<Stall> stall() {
        // An empty input is idle, not stalled. working() checks the input separately.
        if (inventory.getResource(INPUT).isEmpty()) {
            return Optional.empty();
        }
        Optional<Upgrade<Item>> next = next();
        if (next.isEmpty()) {
            return Optional.of(Stall.NO_UPGRADE);
        }
        if (items.holdsFewer(next.get().count())) {
            return Optional.of(Stall.TOO_FEW);
        }
        // a finished result that does not fit in the output stops the crucible
        if (progress >= DONE && !items.fits(OUTPUT, ItemResource.of(next.get().result()), 1)) {
            return Optional.of(Stall.OUTPUT_FULL);
        }
        return Optional.empty();
    }

    /** The state drawn on the client: the floating result and whether it is still. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the drawn state goes to clients. Items and progress are not sent.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);

        // Left out when empty. readDrawn falls back to an empty stack when the key is missing.
        if (!floating.isEmpty()) {
            output.store(FLOATING_KEY, ItemStack.CODEC, floating);
        }
        output.putBoolean(STILL_KEY, still);
        return output.buildResult();
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        readDrawn(input);
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        readDrawn(input);
    }

    private void readDrawn(ValueInput input) {
        floating = input.read(FLOATING_KEY, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        boolean wasStill = still;
        still = input.getBooleanOr(STILL_KEY, false);
        // stamp the moment the result became still, in the client's game time
        if (still && !wasStill && level != null) {
            wentStillAt = level.getGameTime();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.save(output);
        output.putDouble(PROGRESS_KEY, progress);
        // saved so that progress stays tied to its ingredient across reloads
        if (!workingOn.isEmpty()) {
            output.store(WORKING_ON_KEY, ItemResource.CODEC, workingOn);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items.load(input);
        progress = input.getDoubleOr(PROGRESS_KEY, 0.0);
        // With no saved key, workingOn is empty. The next serverTick then resets progress unless
        // the input is also empty.
        workingOn = input.read(WORKING_ON_KEY, ItemResource.CODEC).orElse(ItemResource.EMPTY);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops the inventory into the world before the block entity goes away.
        if (level != null) {
            items.drop(level, pos);
        }
    }
}
