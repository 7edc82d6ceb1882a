package io.github.quavotor.voidworks.command;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.mutation.MutationChamberBlock;
import io.github.quavotor.voidworks.network.VoidstoneBlock;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Builds a voidstone run with a mutation chamber at its end and seeds its network with motes.
 */
public final class Showcase {
    public static final int LENGTH = 8;
    public static final int MOTES = 32;

    private Showcase() {}

    /**
     * Builds the run from {@code start} along {@code facing} and deposits motes into its network.
     * Returns the amount inserted, or -1 when the pressure there gives no valid mote grade.
     */
    public static int build(ServerLevel level, BlockPos start, Direction facing) {
        // The grade is one above the pressure at start, so pressure 2 gives grade 3. It is checked
        // before any block is placed, so a -1 return leaves the world unchanged.
        int grade = VoidPressure.at(level, start) + 1;
        if (!VoidEnergy.isGrade(grade)) {
            return -1;
        }
        BlockState voidstone = VoidworksBlocks.VOIDSTONE.get().in(level);
        // Voidstone fills offsets 0 to LENGTH - 1, so the chamber lands on the next cell, offset
        // 8.
        for (int i = 0; i < LENGTH; i++) {
            level.setBlock(start.relative(facing, i), voidstone, Block.UPDATE_ALL);
        }
        level.setBlock(start.relative(facing, LENGTH), VoidworksBlocks.MUTATION_CHAMBER.get().defaultBlockState(), Block.UPDATE_ALL);
        // Without the commit, closing the root transaction rolls the deposit back.
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = VoidstoneNetworks.of(level).deposit(start, MoteResource.of(grade), MOTES, transaction);
            transaction.commit();
            return inserted;
        }
    }
}
