package io.github.quavotor.voidworks.well;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.dragon.Place;
import io.github.quavotor.voidworks.inventory.ItemFace;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

import org.jspecify.annotations.Nullable;

/**
 * A hatch's block entity. Its working state lives in {@link WellHatches} and is read from
 * there on every use; only the shown item is kept here.
 */
public final class WellHatchBlockEntity extends BlockEntity {

    /**
     * Key of the shown item in the update tag. It is left out whenever nothing is shown.
     */
    private static final String SHOWN_KEY = "shown";

    /** The item face of a hatch with no saved state: no slots at all. */
    private static final ResourceHandler<ItemResource> EMPTY = new ItemStacksResourceHandler(0);

    /**
     * This is the client-visible copy, refreshed by serverTick. This class only sends it with
     * update packets and never writes it to saved block data.
     */
    private ItemStack shown = ItemStack.EMPTY;

    public WellHatchBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.WELL_HATCH_ENTITY.get(), pos, state);
    }

    /**
     * The saved state behind this door, created on first use with the mode of the block
     * state and no well. Empty on the client.
     */
    public Optional<WellHatches.Hatch> hatch() {
        // Saved hatches exist only on the server. The pattern variable shadows the level field.
        if (level instanceof ServerLevel level) {
            Place here = Place.of(level, worldPosition);
            WellHatches hatches = SavedWellHatches.of(level.getServer());
            // Even a plain read creates an entry when none exists, and that fires the change
            // callback.
            return Optional.of(hatches.at(here).orElseGet(() -> hatches.put(here, Optional.empty(),
                    Optional.empty(), getBlockState().getValue(WellHatchBlock.MODE),
                    VoidworksConfig.wellHatchSlots())));
        }
        return Optional.empty();
    }

    /**
     * Ties this hatch to the well it is set against, if {@code owner} owns or may claim that
     * well, and sets its mode. Empty if there is no such well.
     */
    public Optional<WellHatches.Hatch> ready(ServerLevel level, Player owner, WellHatches.Mode mode) {
        var facing = getBlockState().getValue(WellHatchBlock.FACING);
        var well = WellHatchBlock.wellAgainst(level, worldPosition.relative(facing.getOpposite()), facing)
                .filter(core -> core.ownsOrClaims(owner));
        // With no claimable well behind the hatch, it returns before touching the block state or
        // the saved data.
        if (well.isEmpty()) return Optional.empty();
        // hatch() takes a fresh entry's mode from the block state, so the state is set to match
        // the saved mode.
        level.setBlock(worldPosition, getBlockState().setValue(WellHatchBlock.MODE, mode), Block.UPDATE_ALL);
        Place here = Place.of(level, worldPosition);
        WellHatches hatches = SavedWellHatches.of(level.getServer());
        // drop whatever the previous entry here still held
        hatches.remove(here).ifPresent(released -> ItemFace.drop(level, worldPosition, released.contents()));
        // put overwrites silently, so the old contents must already have been removed and dropped
        // above.
        return Optional.of(hatches.put(here, Optional.of(Place.of(level, well.get().getBlockPos())),
                well.get().owner(), mode, VoidworksConfig.wellHatchSlots()));
    }

    public ResourceHandler<ItemResource> itemFace() {
        // On the client hatch() is always empty, so callers get a handler with no slots instead of
        // nothing.
        return hatch().<ResourceHandler<ItemResource>>map(WellHatches.Hatch::contents).orElse(EMPTY);
    }

    /** The item held up against the door: the requested item at a requester, the first item of the stock at a provider. */
    public ItemStack shown() {
        return shown;
    }

    /**
     * Re-read the shown item from the saved hatch, which changes without touching this block
     * entity. A change is sent to clients only.
     */
    void serverTick(ServerLevel level) {
        ItemStack now = hatch().map(WellHatchBlockEntity::toShow).orElse(ItemStack.EMPTY);
        // matches compares item, count and components, so only a real change sends a packet.
        if (!ItemStack.matches(now, shown)) {
            shown = now;
            // UPDATE_CLIENTS resends the block entity data without notifying neighbours.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static ItemStack toShow(WellHatches.Hatch hatch) {
        if (hatch.mode() == WellHatches.Mode.REQUESTER)
            return hatch.request().map(asked -> new ItemStack(asked.item())).orElse(ItemStack.EMPTY);
        var contents = hatch.contents();
        for (int slot = 0; slot < contents.size(); slot++)
            if (!contents.getResource(slot).isEmpty()) return contents.getResource(slot).toStack(1);
        return ItemStack.EMPTY;
    }

    // only the shown item goes to the client
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // An empty item is left out, and the client reads a missing key back as EMPTY.
        if (!shown.isEmpty()) output.store(SHOWN_KEY, ItemStack.CODEC, shown);
        return output.buildResult();
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries what getUpdateTag builds.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // The tag replaces shown outright, so an absent key clears it.
        shown = input.read(SHOWN_KEY, ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        // Single update packets land here, with the same rule as handleUpdateTag.
        shown = input.read(SHOWN_KEY, ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    // forget the saved hatch and drop whatever it still carried
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Only the server holds saved hatches, so a removal on the client does nothing.
        if (!(level instanceof ServerLevel level)) return;
        SavedWellHatches.of(level.getServer()).remove(Place.of(level, pos))
                .ifPresent(hatch -> ItemFace.drop(level, pos, hatch.contents()));
    }
}
