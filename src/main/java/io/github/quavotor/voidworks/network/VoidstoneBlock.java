package io.github.quavotor.voidworks.network;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Voidstone: what a harvest leaves behind, and the store motes are kept in. Each block is a store
 * of its level's {@link VoidstoneNetworks}, joined as it is placed and taken out as it goes.
 */
public final class VoidstoneBlock extends Block {
    public static final MapCodec<VoidstoneBlock> CODEC = simpleCodec(VoidstoneBlock::new);
    /** The look of the stone, after the harvest that left it; Voidstone of any kind joins one network. */
    public static final EnumProperty<HarvestKind> KIND = EnumProperty.create("kind", HarvestKind.class);

    public VoidstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(KIND, HarvestKind.OVERWORLD));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(KIND);
    }

    /** The Voidstone a harvest in {@code level} leaves. */
    public BlockState in(ServerLevel level) {
        return defaultBlockState().setValue(KIND, VoidPressure.harvestKind(level));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A change of KIND alone leaves the store as it is.
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            VoidstoneNetworks.of(server).join(pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        VoidstoneNetworks.of(level).leave(pos);
    }
}
