/*
 * Block for the overworld Displacer variant: its codec rebuilds the block from its properties
 * alone, and both entityType and newBlockEntity point at the overworld entity type, so the two
 * must be kept in agreement. Unlike the Nether variant, it adds no block state properties and
 * keeps the ordinary Displacer use.
 */
package io.github.quavotor.voidworks.displacer;

import com.mojang.serialization.MapCodec;

import io.github.quavotor.voidworks.VoidworksBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Overworld harvester's block -- a Displacer variant driving
 * {@link OverworldDisplacerBlockEntity}.
 */
public final class OverworldDisplacerBlock extends DisplacerBlock {
    public static final MapCodec<OverworldDisplacerBlock> CODEC = simpleCodec(OverworldDisplacerBlock::new);

    public OverworldDisplacerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected BlockEntityType<? extends DisplacerBlockEntity> entityType() {
        return VoidworksBlocks.OVERWORLD_DISPLACER_ENTITY.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OverworldDisplacerBlockEntity(pos, state);
    }
}
