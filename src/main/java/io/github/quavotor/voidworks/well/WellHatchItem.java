package io.github.quavotor.voidworks.well;

import io.github.quavotor.voidworks.VoidworksBlocks;

import java.util.Map;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A hatch in hand. Each mode has its own item, so the mode is known before the hatch is set
 * down.
 */
public final class WellHatchItem extends BlockItem {

    /**
     * The mode is fixed per item. Switching modes swaps the held item instead of changing this
     * field.
     */
    private final WellHatches.Mode mode;

    public WellHatchItem(Block block, WellHatches.Mode mode, Properties properties) {
        super(block, properties);
        this.mode = mode;
    }

    public WellHatches.Mode mode() {
        return mode;
    }

    public static WellHatchItem of(WellHatches.Mode mode) {
        return mode == WellHatches.Mode.REQUESTER ? VoidworksBlocks.WELL_HATCH_REQUESTER_ITEM.get()
                : VoidworksBlocks.WELL_HATCH_ITEM.get();
    }

    /**
     * Sneak-right-click swaps the hatch for the item of the other mode, so the mode is chosen
     * before the door is placed; plain use still places.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // isSecondaryUseActive is the sneak check. Without it the item places as any block item.
        if (!player.isSecondaryUseActive()) return super.use(level, player, hand);
        WellHatches.Mode other = mode.other();
        // The sound is played on the server with a null player, so every nearby client, the user
        // included, hears it once.
        if (!level.isClientSide()) level.playSound(null, player.getX(), player.getY(), player.getZ(),
                WellHatches.SWITCH_SOUND, SoundSource.PLAYERS, 0.5F, 1.0F);
        // transmuteCopy keeps the held count and components and changes only the item.
        return InteractionResult.SUCCESS
                .heldItemTransformedTo(player.getItemInHand(hand).transmuteCopy(WellHatchItem.of(other)));
    }

    /**
     * Only the provider registers as the block's item; both items place the same block.
     */
    @Override
    public void registerBlocks(Map<Block, Item> map, Item item) {
        // Item.byBlock then maps the shared block back to the provider item. Registering both
        // would leave whichever came last in the map.
        if (mode == WellHatches.Mode.PROVIDER) super.registerBlocks(map, item);
    }
}
