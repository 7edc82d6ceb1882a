package io.github.quavotor.voidworks.taking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * Posted when the void takes a block, before the clients tracking it are told.
 */
public final class VoidTakesBlockEvent extends Event {
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState taken;

    public VoidTakesBlockEvent(ServerLevel level, BlockPos pos, BlockState taken) {
        this.level = level;
        this.pos = pos.immutable();
        this.taken = taken;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos pos() {
        return pos;
    }

    /** What the void drank from. */
    public BlockState taken() {
        return taken;
    }
}
