/*
 * Plugs end-specific rules into the base displacer's tick loop. It runs under the END harvest kind
 * and takes only air, and only inside a cone ahead of its facing. It puts nothing into the output,
 * and it may act only on ticks when its dormancy soak allows it. The dormancy state is saved and
 * loaded after the base state.
 */
package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.pressure.HarvestKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The end displacer: harvests air ahead of its facing, displaces nothing, and only works while
 * its {@link Dormancy} lets it.
 */
public final class EndDisplacerBlockEntity extends DisplacerBlockEntity implements Dormancy.Holder {

    private final Dormancy dormancy = new Dormancy(this);

    public EndDisplacerBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.END_DISPLACER_ENTITY.get(), pos, state);
    }

    @Override
    public Dormancy dormancy() {
        return dormancy;
    }

    @Override
    protected HarvestKind kind() {
        return HarvestKind.END;
    }

    /**
     * The cone test requires depth ≥ 1 and the widest sideways offset to be below the depth.
     * Facing up, a spot 3 above and 2 aside is reachable, but one 3 above and 3 aside is not.
     */
    @Override
    protected boolean reaches(BlockPos pos) {
        // Only the cone ahead of the facing is reachable.
        return Frontier.ahead(worldPosition, getBlockState().getValue(EndDisplacerBlock.FACING)).test(pos);
    }

    @Override
    protected boolean harvestable(BlockState state) {
        return state.isAir();
    }

    /**
     * An empty result makes the base output insert succeed without touching the slots, so the
     * output stays empty.
     */
    @Override
    protected ItemStack displaced(BlockState harvested, int density) {
        return ItemStack.EMPTY;
    }

    /**
     * When the soak returns false, `serverTick` returns before upgrades are soaked and before the
     * harvest counter advances.
     */
    @Override
    protected boolean ready(ServerLevel level) {
        return dormancy.soak(level);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        dormancy.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        dormancy.load(input);
    }
}
