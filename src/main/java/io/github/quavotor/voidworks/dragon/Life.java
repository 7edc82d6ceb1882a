package io.github.quavotor.voidworks.dragon;

/// A dragon's life: its stages, and the carry an egg costs.
public record Life(LifeStages stages, long perEgg) {
    /**
     * Rejects zero and negative egg costs when the life is built.
     */
    public Life {
        if (perEgg < 1) {
            throw new IllegalArgumentException("an egg takes at least one carried: " + perEgg);
        }
    }
}
