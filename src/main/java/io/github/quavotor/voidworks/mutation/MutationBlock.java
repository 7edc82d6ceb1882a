package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.siphon.VoidSiphonItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The hand handling shared by the Mutation blocks: feeding the input from a held
 * item, and taking the stacks out with an empty hand.
 *
 * <p>The refusal telling a player what this machine does not take is the
 * subclass's, as is the tile.
 */
public abstract class MutationBlock extends BaseEntityBlock {
    protected MutationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The message for an {@code item} this machine does not accept. */
    protected abstract Component refusal(ItemStack item);

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // An empty hand or the siphon goes on to the empty-hand path.
        if (stack.isEmpty() || stack.getItem() instanceof VoidSiphonItem) {
            // Returning TRY_WITH_EMPTY_HAND lets the game fall through to useWithoutItem.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client only reports success so the hand swings. The server does the work. A tile
        // that is not a Holder still consumes the click.
        if (level.isClientSide()
                || !(level.getBlockEntity(pos) instanceof MutationItems.Holder holder)) {
            return InteractionResult.SUCCESS;
        }

        var items = holder.items();
        // accepts refuses an empty stack and anything the machine's predicate rejects.
        if (!items.accepts(ItemResource.of(stack))) {
            // A refused or unplaceable item is reported; a successful feed is silent.
            player.sendOverlayMessage(refusal(stack));
        } else if (items.insertFromHand(stack) == 0) {
            player.sendOverlayMessage(
                    Component.translatable("voidworks.mutation.input_full", items.held(0).getHoverName()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        var offered = player.getMainHandItem();
        // Only an empty main hand takes the stacks out.
        if (!offered.isEmpty() || !(level.getBlockEntity(pos) instanceof MutationItems.Holder holder)) {
            // PASS leaves the click to other handling when the hand is full or there are no stacks
            // here.
            return InteractionResult.PASS;
        }
        // The client reports success without taking anything. The server gives the stacks.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (holder.items().giveTo(player)) {
            return InteractionResult.SUCCESS;
        }
        // Nothing to give: a dormant machine says why.
        if (holder instanceof Dormancy.Holder machine && !machine.dormancy().awake()) {
            player.sendOverlayMessage(machine.dormancy().status());
            return InteractionResult.SUCCESS;
        }
        // An awake machine with nothing to give does not consume the click.
        return InteractionResult.PASS;
    }
}
