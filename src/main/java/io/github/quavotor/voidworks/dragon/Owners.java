package io.github.quavotor.voidworks.dragon;

import java.util.Optional;
import java.util.UUID;

/** Where owners are calling from, and whether they are riding. */
public interface Owners {
    /** The place the owner is calling from, if any. */
    Optional<Place> calling(UUID owner);

    /** Whether the dragon is being ridden. */
    boolean riding(UUID dragonId);
}
