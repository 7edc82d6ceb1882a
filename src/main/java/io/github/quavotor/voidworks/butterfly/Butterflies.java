package io.github.quavotor.voidworks.butterfly;

import java.util.ArrayList;
import java.util.List;

/**
 * How moving motes are shown: as a few butterflies, each standing for a share of them, so a large
 * flow shows as larger butterflies rather than as more.
 */
public final class Butterflies {
    /** The most butterflies one movement shows. */
    private static final int MOST = 8;

    private Butterflies() {}

    /** The motes each butterfly stands for, as even as they split: none for no motes. */
    public static List<Integer> sizes(int count) {
        int shown = Math.min(Math.max(count, 0), MOST);
        var sizes = new ArrayList<Integer>(shown);
        for (int i = 0; i < shown; i++) {
            // The first count % shown butterflies carry one mote more.
            sizes.add(count / shown + (i < count % shown ? 1 : 0));
        }
        return sizes;
    }
}
