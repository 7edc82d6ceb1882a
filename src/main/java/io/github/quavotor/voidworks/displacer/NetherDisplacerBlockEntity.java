/*
 * Harvests lava source blocks into a single-slot internal tank of 16000 mB instead of producing
 * items, by overriding the harvest hooks of DisplacerBlockEntity. The tank marks the block entity
 * changed on every content change, and saveAdditional and loadAdditional store the dormancy state
 * and the tank alongside the base data. Automation is given fluidFace, which mirrors the tank's
 * contents but refuses every insert and passes extractions straight through. Whether the entity
 * works at all is left to its Dormancy through ready.
 */
package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.pressure.HarvestKind;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A {@link DisplacerBlockEntity} for the Nether: it harvests lava source
 * blocks into an internal tank instead of producing items, and only runs
 * while its {@link Dormancy} allows.
 */
public final class NetherDisplacerBlockEntity extends DisplacerBlockEntity implements Dormancy.Holder {
    /** Tank capacity in millibuckets: sixteen buckets. */
    public static final int TANK_CAPACITY = 16000;

    /**
     * Child key for the tank's saved contents; save and load must use the same key.
     */
    private static final String TANK_KEY = "tank";
    private static final FluidResource LAVA = FluidResource.of(Fluids.LAVA);

    private final Dormancy dormancy = new Dormancy(this);
    /**
     * One slot of up to TANK_CAPACITY; any insert or extract, including ones made through
     * fluidFace, ends in setChanged so the new contents get saved.
     */
    private final FluidStacksResourceHandler tank = new FluidStacksResourceHandler(1, TANK_CAPACITY) {
        @Override
        protected void onContentsChanged(int index, FluidStack previousContents) {
            setChanged();
        }
    };
    /**
     * The lava face exposed to automation: the tank can be drained through
     * it, but nothing can be inserted.
     */
    private final ResourceHandler<FluidResource> fluidFace = new FluidFace();

    public NetherDisplacerBlockEntity(BlockPos pos, BlockState state) {
        super(VoidworksBlocks.NETHER_DISPLACER_ENTITY.get(), pos, state);
    }

    @Override
    public Dormancy dormancy() {
        return dormancy;
    }

    public FluidStacksResourceHandler tank() {
        return tank;
    }

    public ResourceHandler<FluidResource> fluidFace() {
        return fluidFace;
    }

    @Override
    protected HarvestKind kind() {
        return HarvestKind.NETHER;
    }

    @Override
    protected boolean harvestable(BlockState state) {
        FluidState fluid = state.getFluidState();
        // A lava fluid state alone is not enough: the block itself must be a LiquidBlock and the
        // fluid a source, so flowing lava is skipped.
        return state.getBlock() instanceof LiquidBlock && fluid.is(FluidTags.LAVA) && fluid.isSource();
    }

    @Override
    protected ItemStack displaced(BlockState harvested, int density) {
        // Harvested lava goes to the tank, not into an item.
        return ItemStack.EMPTY;
    }

    @Override
    protected boolean toTank(BlockState harvested, TransactionContext transaction) {
        // True only when a whole bucket fits: with 15500 mB stored, only 500 mB can go in, insert
        // returns 500 and the harvest is refused.
        return tank.insert(0, LAVA, FluidType.BUCKET_VOLUME, transaction) == FluidType.BUCKET_VOLUME;
    }

    @Override
    protected boolean ready(ServerLevel level) {
        // Readiness is delegated entirely to the dormancy state for this level.
        return dormancy.soak(level);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Base data is written first, then dormancy, then the tank under its own child key;
        // loadAdditional reads them back in the same order.
        super.saveAdditional(output);
        dormancy.save(output);
        tank.serialize(output.child(TANK_KEY));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        dormancy.load(input);
        // A save without a tank child is read from an empty input rather than failing.
        tank.deserialize(input.childOrEmpty(TANK_KEY));
    }

    private final class FluidFace implements ResourceHandler<FluidResource> {
        @Override
        public int size() {
            return tank.size();
        }

        @Override
        public FluidResource getResource(int index) {
            return tank.getResource(index);
        }

        @Override
        public long getAmountAsLong(int index) {
            return tank.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            return tank.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            // Reporting no resource as valid and inserting nothing keeps automation from filling
            // the tank; only harvesting fills it.
            return false;
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Draining goes straight to the tank, so it changes the real contents and marks the
            // block entity changed.
            return tank.extract(index, resource, amount, transaction);
        }
    }
}
