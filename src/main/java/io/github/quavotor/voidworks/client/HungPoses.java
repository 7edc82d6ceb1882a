package io.github.quavotor.voidworks.client;

import io.github.quavotor.voidworks.dragon.VoidDragon;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * The pose the dragon was hung and drawn under, kept for the effects that have to meet it where it fell.
 */
final class HungPoses {

    /**
     * Weak keys let a dragon's entry go once nothing else holds the dragon, so removed dragons do
     * not pile up here.
     */
    private static final Map<VoidDragon, Matrix4f> POSES = new WeakHashMap<>();

    private HungPoses() {
    }

    /** Records the pose the dragon was drawn under. */
    static void drawn(VoidDragon dragon, Matrix4fc pose) {
        // Copied, so later changes to the caller's matrix leave the stored pose alone.
        POSES.put(dragon, new Matrix4f(pose));
    }

    /** The last pose recorded for the dragon, or empty if none was. */
    static Optional<Matrix4fc> of(VoidDragon dragon) {
        return Optional.ofNullable(POSES.get(dragon));
    }
}
