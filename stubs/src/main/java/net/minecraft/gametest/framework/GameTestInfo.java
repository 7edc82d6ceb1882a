// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestInfo: one game test as it runs, with its ticks, timed tasks, sequences and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import org.jspecify.annotations.Nullable;

/**
 * The test's tick 0 is its first tick after its setup ticks: its function runs then. On each tick the tasks that are
 * due run, then the sequences; at its tick limit a sequence still waiting fails the test, and a test with nothing
 * left to wait for fails as timed out. The first outcome, passed or failed, is the one that stands.
 */
public class GameTestInfo {
    private record Timed(long tick, Runnable action) {}

    private final Holder.Reference<GameTestInstance> test;
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Timed> timed = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private int tickCount;
    private boolean done;
    private @Nullable Throwable error;

    /** Host side: the test, to be run in {@code level} with its structure's corner at {@code origin}. */
    public GameTestInfo(Holder.Reference<GameTestInstance> test, ServerLevel level, BlockPos origin) {
        this.test = test;
        this.level = level;
        this.origin = origin.immutable();
        this.tickCount = -test.value().setupTicks() - 1;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getTestOrigin() {
        return origin;
    }

    public int getTick() {
        return tickCount;
    }

    public void setRunAtTickTime(long tick, Runnable action) {
        timed.add(new Timed(tick, action));
    }

    public GameTestSequence createSequence() {
        var sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    public void succeed() {
        done = true;
    }

    /** Ends the test as failed, unless it has already ended. */
    void fail(Throwable cause) {
        if (!done) {
            error = cause;
            done = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    /** Why the test failed; null while it runs and once it has passed. */
    @Nullable Throwable getError() {
        return error;
    }

    /** One tick of the test, run after the server's tick. */
    void tick() {
        if (done) return;
        tickCount++;
        if (tickCount < 0) return;
        try {
            if (tickCount == 0) {
                test.value().run(new GameTestHelper(this));
            }
            var due = timed.stream().filter(task -> task.tick() <= tickCount).toList();
            timed.removeAll(due);
            for (var task : due) {
                if (done) return;
                task.action().run();
            }
            boolean last = tickCount > test.value().maxTicks();
            for (var sequence : List.copyOf(sequences)) {
                if (done) return;
                if (last) {
                    sequence.tickAndFailIfNotComplete(tickCount);
                } else {
                    sequence.tickAndContinue(tickCount);
                }
            }
            if (last) {
                fail(new GameTestAssertException(Component.literal("Timed out after " + test.value().maxTicks() + " ticks"), tickCount));
            }
        } catch (RuntimeException | Error e) {
            fail(e);
        }
    }
}
