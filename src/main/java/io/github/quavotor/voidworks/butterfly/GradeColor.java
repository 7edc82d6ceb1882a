/*
 * Maps an energy grade to the RGB colour its motes are drawn in, by indexing a fifteen-entry
 * palette from VoidEnergy.LOWEST_GRADE, and gives white to any value VoidEnergy.isGrade rejects.
 */
package io.github.quavotor.voidworks.butterfly;

import io.github.quavotor.voidworks.energy.VoidEnergy;

/**
 * The colour a grade's motes show.
 */
public final class GradeColor {

    private static final int[] PALETTE = {
            0xF75036, 0xC77C2C, 0xF7E436, 0x9BC72C, 0x77F736, 0x2CC734, 0x36F78A, 0x2CC7AA,
            0x36D1F7, 0x2C6CC7, 0x363DF7, 0x622CC7, 0xC436F7, 0xC72CB5, 0xF73697
    };

    /**
     * The colour for any other grade.
     */
    public static final int FALLBACK = 0xFFFFFF;

    static {
        if (PALETTE.length != 15) {
            throw new IllegalStateException("the palette must give every grade a colour");
        }
    }

    private GradeColor() {
    }

    public static int of(int grade) {
        // A grade equal to LOWEST_GRADE reads index 0. The isGrade test runs first, so no other
        // value reaches the array.
        return VoidEnergy.isGrade(grade)
                ? PALETTE[grade - VoidEnergy.LOWEST_GRADE]
                : FALLBACK;
    }
}
