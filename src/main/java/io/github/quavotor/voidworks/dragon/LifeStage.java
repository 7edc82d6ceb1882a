/*
 * Four dragon life stages whose declaration order sets their ordinals, which LifeStages multiplies
 * by stage length; ids are lowercase names.
 */
package io.github.quavotor.voidworks.dragon;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/// The stages of a dragon's life, in order.
public enum LifeStage {
    YOUNG,
    ADULT,
    SENIOR,
    OLD;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching is case-sensitive, so "Young" gives empty.
     */
    public static Optional<LifeStage> byId(String id) {
        return Arrays.stream(values()).filter(stage -> stage.id().equals(id)).findFirst();
    }
}
