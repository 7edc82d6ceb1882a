package io.github.quavotor.voidworks.taking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * The order the void eats a face in, read from the twelve eating-stage masks.
 *
 * <p>Each pixel is reached at the earliest stage whose mask paints it, 1..12. A pixel
 * no mask paints is reached at the twelfth stage.
 */
public final class TakingMask {
    public static final int SIZE = 16;
    public static final int ORIENTATIONS = 8;

    private final byte[] reachedAt;

    private TakingMask(byte[] reachedAt) {
        this.reachedAt = reachedAt;
    }

    /** The twelve masks, earliest bitten first, each 16×16 and row-major. */
    public static TakingMask of(List<boolean[]> masks) {
        if (masks.size() != TakingStages.STAGES) {
            throw new IllegalArgumentException("a face is taken through " + TakingStages.STAGES + " masks, not " + masks.size());
        }
        byte[] reachedAt = new byte[SIZE * SIZE];
        Arrays.fill(reachedAt, (byte) TakingStages.STAGES);
        for (int stage = masks.size(); stage >= 1; stage--) {
            boolean[] mask = masks.get(stage - 1);
            if (mask.length != SIZE * SIZE) {
                throw new IllegalArgumentException("mask " + stage + " has " + mask.length + " pixels, not " + (SIZE * SIZE));
            }
            for (int pixel = 0; pixel < mask.length; pixel++) {
                if (mask[pixel]) {
                    reachedAt[pixel] = (byte) stage;
                }
            }
        }
        return new TakingMask(reachedAt);
    }

    /** The mask texture for a stage. */
    public static Identifier path(int stage) {
        return Identifier.fromNamespaceAndPath("voidworks", "textures/void_taking/stage_" + stage + ".png");
    }

    /** Whether a mask pixel is painted: an alpha of at least half. */
    public static boolean paints(int argb) {
        return argb >>> 24 >= 128;
    }

    /**
     * One of the eight orientations a face's mask is laid in, hashed from the position
     * and the face so neighbouring faces differ.
     */
    public static int orientation(BlockPos pos, Direction face) {
        long hash = pos.asLong() * Direction.values().length + face.get3DDataValue();
        hash = (hash ^ (hash >>> 30)) * 0xBF58476D1CE4E5B9L;
        hash = (hash ^ (hash >>> 27)) * 0x94D049BB133111EBL;
        hash ^= hash >>> 31;
        return (int) (hash & 7);
    }

    /**
     * Still standing: the spans of the face not yet reached at the given stage, as runs
     * in texture coordinates.
     */
    public List<Run> left(int reached, int orientation) {
        ArrayList<Run> runs = new ArrayList<>();
        for (int y = 0; y < SIZE; y++) {
            int start = -1;
            for (int x = 0; x <= SIZE; x++) {
                boolean left = x < SIZE && reachedAt[turned(x, y, orientation)] > reached;
                if (left && start < 0) {
                    start = x;
                } else if (!left && start >= 0) {
                    runs.add(new Run(y, start, x));
                    start = -1;
                }
            }
        }
        return runs;
    }

    private static int turned(int x, int y, int orientation) {
        if ((orientation & 1) != 0) x = SIZE - 1 - x;
        if ((orientation & 2) != 0) y = SIZE - 1 - y;
        if ((orientation & 4) != 0) {
            int swap = x;
            x = y;
            y = swap;
        }
        return y * SIZE + x;
    }

    /** A horizontal run of texture left to draw: row y, columns x0 up to x1. */
    public record Run(int y, int x0, int x1) {
    }
}
