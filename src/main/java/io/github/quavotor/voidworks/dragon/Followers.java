package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.energy.VoidEnergy;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The grades a dragon follows, one bit per grade from 2 to 16.
 *
 * @param bits one bit per grade
 */
public record Followers(int bits) {

    /**
     * Bits 2 to 16 set, one per grade; bits 0 and 1 and those above 16 are always clear.
     */
    private static final int GRADE_BITS = 0x1FFFC;

    public static final Followers NONE = new Followers(0);

    public Followers {
        // Masked here so stray bits never survive, which keeps equality and isEmpty true to the
        // grades.
        bits &= GRADE_BITS;
    }

    /**
     * @param grades the grades followed; anything that is not a grade is left out
     * @return what the dragon follows
     */
    public static Followers of(Collection<Integer> grades) {
        int bits = 0;
        for (int grade : grades) {
            if (VoidEnergy.isGrade(grade)) {
                // Grade n sets bit n: grades 2 and 5 give 4 | 32 = 36.
                bits |= 1 << grade;
            }
        }
        return new Followers(bits);
    }

    /**
     * @return ascending
     */
    public SortedSet<Integer> grades() {
        TreeSet<Integer> grades = new TreeSet<>();
        // Reads the same range the mask keeps.
        for (int grade = VoidEnergy.LOWEST_GRADE; grade <= VoidEnergy.HIGHEST_GRADE; grade++) {
            if ((bits & (1 << grade)) != 0) {
                grades.add(grade);
            }
        }
        return grades;
    }

    public boolean isEmpty() {
        return bits == 0;
    }
}
