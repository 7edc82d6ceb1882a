package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.dormant.Dormancy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Base block for displacers: an empty-handed use hands out output or fed items
 *  ({@link DisplacerBlockEntity#giveOutput}), a sneaking use goes to the block entity, and the block entity
 *  ticks on the server. */
public abstract class DisplacerBlock extends BaseEntityBlock {
    protected DisplacerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The block entity type this block ticks. */
    protected abstract BlockEntityType<? extends DisplacerBlockEntity> entityType();

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // This use needs an empty main hand. PASS lets a held item or another block's handling act
        // instead.
        if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof DisplacerBlockEntity displacer)) {
            return InteractionResult.PASS;
        }
        // The client only reports success. All effects happen on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A dormant machine takes no sneak use.
        Dormancy dormancy = displacer instanceof Dormancy.Holder machine && !machine.dormancy().awake()
                ? machine.dormancy()
                : null;
        // A sneaking use on a dormant machine falls through to the ordinary hand-out below.
        if (player.isSecondaryUseActive() && dormancy == null) {
            player.sendOverlayMessage(displacer.sneakUse((ServerLevel) level, player));
            return InteractionResult.SUCCESS;
        }
        // Any other use drops a pending quote.
        displacer.lapseQuote();
        // Output is handed out first. Fed items come back only when there was no output to give.
        if (!displacer.giveOutput(player) && !displacer.giveBackFed(player)) {
            if (dormancy != null) {
                // Nothing to hand out: a dormant machine says what it is waiting on.
                player.sendOverlayMessage(dormancy.status());
                return InteractionResult.SUCCESS;
            }
            // An awake machine with nothing to hand out passes the use on.
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server and only for this block's own entity type, so the
        // cast to DisplacerBlockEntity is reached only for that type.
        return level instanceof ServerLevel && type == entityType()
                ? (world, pos, blockState, entity) -> ((DisplacerBlockEntity) entity).serverTick((ServerLevel) world)
                : null;
    }
}
