package io.github.quavotor.voidworks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.github.quavotor.voidworks.well.FillTarget;
import io.github.quavotor.voidworks.well.VoidWellBlockEntity;
import io.github.quavotor.voidworks.well.WellStructure;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** The one world the tests share, the mod started once through the same start as the README's, and what the tests build in it. */
final class Started {
    private static Path dir;
    private static Main.Running running;

    private Started() {}

    static synchronized Main.Running world() {
        if (running == null) {
            try {
                dir = Files.createTempDirectory("voidworks-world");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            running = Main.start(dir);
        }
        return running;
    }

    /** Where the world keeps its files. */
    static Path dir() {
        world();
        return dir;
    }

    /** Puts {@code motes} motes of {@code grade} into the network of the store at {@code store}: all of them. */
    static void deposit(ServerLevel level, BlockPos store, int grade, int motes) {
        try (var transaction = Transaction.openRoot()) {
            assertEquals(motes, VoidstoneNetworks.of(level).deposit(store, MoteResource.of(grade), motes, transaction));
            transaction.commit();
        }
    }

    static void clear(ServerLevel level, BlockPos... positions) {
        for (BlockPos pos : positions) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /** A whole Void Well of {@code owner}'s with its core at {@code core}, facing north, claimed and paid. */
    static BlockPos well(ServerLevel level, BlockPos core, Player owner, FillTarget target) {
        WellStructure.layout(core, Direction.NORTH).forEach((pos, part) -> level.setBlockAndUpdate(pos, switch (part) {
            case CASING -> VoidworksBlocks.WELL_CASING.get().defaultBlockState();
            case RIM -> VoidworksBlocks.WELL_RIM.get().defaultBlockState();
            default -> Blocks.AIR.defaultBlockState();
        }));
        level.setBlockAndUpdate(core, VoidworksBlocks.VOID_WELL.get().defaultBlockState());
        ((VoidWellBlockEntity) level.getBlockEntity(core)).ready(level, owner, target);
        return core;
    }

    static void removeWell(ServerLevel level, BlockPos core) {
        clear(level, core);
        WellStructure.layout(core, Direction.NORTH).keySet().forEach(pos -> clear(level, pos));
    }
}
