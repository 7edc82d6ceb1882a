/*
 * Overworld Displacer entity: it accepts only blocks in the overworld terrain tag, tags its
 * harvests with the OVERWORLD kind, and turns each harvested state into an item through
 * Displacement.result, passing along the density given by the base class.
 */
package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.pressure.HarvestKind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A {@link DisplacerBlockEntity} for the overworld: it harvests overworld
 * terrain and turns it into its displaced item.
 */
public final class OverworldDisplacerBlockEntity extends DisplacerBlockEntity {
    public OverworldDisplacerBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.OVERWORLD_DISPLACER_ENTITY.get(), pos, state);
    }

    @Override
    protected HarvestKind kind() {
        return HarvestKind.OVERWORLD;
    }

    @Override
    protected boolean harvestable(BlockState state) {
        return state.is(VoidworksBlocks.OVERWORLD_TERRAIN);
    }

    @Override
    protected ItemStack displaced(BlockState harvested, int density) {
        // The harvested state and density are handed on unchanged, so the resulting item depends
        // only on Displacement.
        return Displacement.result(harvested, density);
    }
}
