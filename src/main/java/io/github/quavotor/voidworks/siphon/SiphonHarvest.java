package io.github.quavotor.voidworks.siphon;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.displacer.Density;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.VoidPressure;
import io.github.quavotor.voidworks.taking.VoidTaking;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.PlayerInventoryWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Harvesting by hand with a Siphon: the off hand feeds an item of some Density, the targeted
 * block turns to Voidstone, and the Siphon in the main hand gains motes of the grade the
 * pressure there gives.
 */
public final class SiphonHarvest {

    /** The taking, or why it didn't happen. */
    public enum Outcome {
        HARVESTED,
        /** this dimension has no harvest */
        NO_HARVEST_HERE,
        /** the off hand holds nothing with a Density */
        NOTHING_TO_FEED,
        /** the target is not what this dimension lets you take */
        NOTHING_TO_HARVEST,
        /** the Nether's lava found no container to go into */
        NO_CONTAINER,
        /** the Siphon has no room for all the motes */
        FULL,
        /**
         * The pressure at the target gives no grade a mote can have.
         */
        NO_GRADE,
        /**
         * The player may not interact at the target, or may not use the main-hand item there.
         */
        NOT_ALLOWED;

        /**
         * The key is the constant's name in lower case, so renaming a constant changes its key.
         * For example, NO_CONTAINER gives "voidworks.siphon.harvest.no_container". Locale.ROOT
         * keeps the lowering the same whatever the server's locale.
         */
        public Component message() {
            return Component.translatable("voidworks.siphon.harvest." + name().toLowerCase(Locale.ROOT));
        }
    }

    private SiphonHarvest() {}

    /** Harvests the block hit — or, in the End, the space in front of it. */
    public static Outcome harvest(ServerLevel level, Player player, BlockHitResult hit, HarvestKind kind) {
        if (kind == HarvestKind.NONE) return Outcome.NO_HARVEST_HERE;

        ItemStack fed = player.getOffhandItem();
        int density = Density.of(ItemResource.of(fed));
        // A Density of 0 means the off-hand item has none, so there is nothing to feed.
        if (density == 0) return Outcome.NOTHING_TO_FEED;

        // In the End the thing taken is air, so the target is the space on the face that was hit,
        // not the block itself.
        var target = kind == HarvestKind.END ? hit.getBlockPos().relative(hit.getDirection())
                : hit.getBlockPos();
        BlockState harvested = level.getBlockState(target);
        if (!harvestable(level, target, harvested, kind)) return Outcome.NOTHING_TO_HARVEST;

        // The target is checked for what it is before permission. An unharvestable target in a
        // protected place reports NOTHING_TO_HARVEST, not NOT_ALLOWED.
        if (!level.mayInteract(player, target)
                || !player.mayUseItemAt(target, hit.getDirection(), player.getMainHandItem()))
            return Outcome.NOT_ALLOWED;

        // The motes take their grade from the pressure at the target
        int grade = VoidPressure.at(level, target) + 1;
        // For example, a pressure of 3 gives grade 4. It is checked here because a pressure
        // outside the grades would have no mote to give.
        if (!VoidEnergy.isGrade(grade)) return Outcome.NO_GRADE;
        int motes = SiphonMotes.handYield(density, VoidworksConfig::motes);

        // Harvest is only reached with the Siphon in the main hand, so the selected slot is the
        // Siphon being used.
        ResourceHandler<MoteResource> siphon = VoidSiphonItem.moteStore(
                ItemAccess.forPlayerSlot(player, player.getInventory().getSelectedSlot()));

        // The whole harvest is one transaction: the motes, the Nether's container and the fed
        // item go through together or not at all
        try (var tx = Transaction.openRoot()) {
            // Anything short of every mote fitting returns without a commit. Nothing is kept,
            // neither the motes nor a container fill nor the fed item.
            if (siphon.insert(MoteResource.of(grade), motes, tx) != motes) return Outcome.FULL;
            // This runs after the motes go in and before the fed item is taken. If no container
            // takes the lava, the motes already inserted are undone as well.
            if (kind == HarvestKind.NETHER && !fillAContainer(player, tx)) return Outcome.NO_CONTAINER;
            // Slot 40 is the off hand. Players with infinite materials feed nothing and keep the
            // item.
            if (!player.hasInfiniteMaterials()
                    && PlayerInventoryWrapper.of(player).extract(Inventory.SLOT_OFFHAND, ItemResource.of(fed), 1, tx) != 1)
                return Outcome.NOTHING_TO_FEED;
            // Nothing happens to the world until this commit succeeds.
            tx.commit();
        }
        // Only a harvest complete gets to change the world

        level.setBlock(target, VoidworksBlocks.VOIDSTONE.get().in(level), Block.UPDATE_ALL);
        if (kind == HarvestKind.OVERWORLD) {
            // In the Overworld the player also gets the block's own item. A block with no item
            // gives an empty stack, and nothing is handed over.
            ItemStack natural = new ItemStack(harvested.getBlock().asItem());
            if (!natural.isEmpty()) player.getInventory().placeItemBackInInventory(natural);
        }
        // harvested is the state read before the block became Voidstone, so this shows what was
        // taken.
        VoidTaking.show(level, target, harvested);

        // The motes are already in the Siphon by now.
        MoteFlight.toEntity(level, target.getCenter(), player, grade, motes);
        // The pitch varies between 0.9 and 1.1.
        level.playSound(null, target, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.6f,
                0.9f + level.getRandom().nextFloat() * 0.2f);
        return Outcome.HARVESTED;
    }

    /** What the Siphon can take in this dimension — and, for the Nether, only a source of lava. */
    private static boolean harvestable(ServerLevel level, BlockPos target, BlockState state, HarvestKind kind) {
        // In the Nether only a lava source counts. Flowing lava, or lava that is not a
        // LiquidBlock, is refused.
        return switch (kind) {
            case OVERWORLD -> state.is(VoidworksBlocks.OVERWORLD_TERRAIN);
            case END -> state.isAir();
            case NETHER -> state.getBlock() instanceof LiquidBlock && level.getFluidState(target).is(FluidTags.LAVA)
                    && level.getFluidState(target).isSource();
            case NONE -> false;
        };
    }

    /** Puts a bucket of lava into the first container in the inventory that takes it whole. */
    private static boolean fillAContainer(Player player, TransactionContext tx) {
        var lava = FluidResource.of(Fluids.LAVA);
        for (int i = 0; i < PlayerInventoryWrapper.of(player).size(); i++) {
            // Each slot is tried in its own nested transaction. A container that takes less than a
            // whole bucket is rolled back, so it is never left part filled.
            var container = ItemAccess.forPlayerSlot(player, i).oneByOne()
                    .getCapability(Capabilities.Fluid.ITEM);
            if (container == null) continue;
            try (var attempt = Transaction.open(tx)) {
                if (container.insert(lava, FluidType.BUCKET_VOLUME, attempt) == FluidType.BUCKET_VOLUME) {
                    attempt.commit();
                    return true;
                }
            }
        }
        // No slot took a full bucket. The caller then abandons the whole harvest.
        return false;
    }

}
