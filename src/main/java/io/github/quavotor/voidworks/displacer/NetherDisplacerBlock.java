package io.github.quavotor.voidworks.displacer;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.dormant.Dormancy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The Nether harvester's block -- a Displacer variant driving
 * {@link NetherDisplacerBlockEntity}.
 *
 * <p>Using a fluid container that can take a bucket of lava on the block
 * interacts with its lava tank; anything else gets the ordinary Displacer use.
 */
public final class NetherDisplacerBlock extends DisplacerBlock {
    public static final MapCodec<NetherDisplacerBlock> CODEC = simpleCodec(NetherDisplacerBlock::new);

    public NetherDisplacerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts dormant. DORMANT must be in the state definition below, or setting it here fails.
        registerDefaultState(stateDefinition.any().setValue(Dormancy.DORMANT, true));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only DORMANT is declared here, so it must stay in step with the default state set in the
        // constructor.
        builder.add(Dormancy.DORMANT);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        // Only a container that could take a full bucket of lava goes to the
        // tank; if the tank interaction does nothing, the ordinary use runs.
        if (!takesLava(player, hand)) return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        // The client reports success without touching the tank. The fluid moves only on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // If the server-side exchange moves nothing, the ordinary Displacer use runs instead, same
        // as for non-lava items.
        return FluidUtil.interactWithFluidHandler(player, hand, level, pos, hitResult.getDirection(), null)
                ? InteractionResult.SUCCESS
                : super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * Whether the item {@code player} holds in {@code hand} could take a full
     * bucket of lava, tested in a transaction that is never committed.
     */
    private static boolean takesLava(Player player, InteractionHand hand) {
        // Returns false for items with no fluid capability, so they fall through to the ordinary
        // use.
        ResourceHandler<FluidResource> item =
                ItemAccess.forPlayerInteraction(player, hand).oneByOne().getCapability(Capabilities.Fluid.ITEM);
        if (item == null) return false;
        // The root transaction is closed without commit, so the trial insert is rolled back and
        // the held item is left unchanged.
        try (Transaction transaction = Transaction.openRoot()) {
            // 1000 mB is one bucket. A container that would take only part of it does not count.
            return item.insert(FluidResource.of(Fluids.LAVA), FluidType.BUCKET_VOLUME, transaction) == FluidType.BUCKET_VOLUME;
        }
    }

    @Override
    protected BlockEntityType<? extends DisplacerBlockEntity> entityType() {
        return VoidworksBlocks.NETHER_DISPLACER_ENTITY.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetherDisplacerBlockEntity(pos, state);
    }
}
