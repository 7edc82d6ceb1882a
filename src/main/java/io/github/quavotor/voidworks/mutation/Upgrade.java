package io.github.quavotor.voidworks.mutation;

/**
 * One upgrade: {@code count} of an input become {@code result} for {@code cost} void energy,
 * succeeding with {@code chance}.
 */
public record Upgrade<I>(I result, int count, long cost, double chance) {
    public Upgrade {
        if (count < 1) {
            throw new IllegalArgumentException("an upgrade takes at least one item: " + count);
        } else if (cost < 0) {
            throw new IllegalArgumentException("an upgrade cannot cost negative void energy: " + cost);
        } else if (!(chance > 0 && chance <= 1)) {
            throw new IllegalArgumentException("an upgrade's chance is above 0 and at most 1: " + chance);
        }
    }
}
