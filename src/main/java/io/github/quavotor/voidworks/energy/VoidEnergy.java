package io.github.quavotor.voidworks.energy;

import com.google.common.math.LongMath;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.TreeMap;

/**
 * What motes are worth. A mote of a grade releases energy only where the Void Pressure is below its
 * grade: 100 for each grade it stands above the pressure, so one grade above releases 100 and three
 * above release 300. At or below the pressure a mote is worthless and is never spent.
 */
public final class VoidEnergy {
    /** The lowest and highest grade; a store has a slot for each (slot = grade - 2). */
    public static final int LOWEST_GRADE = 2;
    public static final int HIGHEST_GRADE = 16;
    /** The release of one mote one grade above the pressure, the unit every price is counted in. */
    private static final long PER_GRADE = 100L;

    private VoidEnergy() {}

    /** What a spend took, grade by grade, and the energy those motes released. */
    public record Spend(Map<Integer, Integer> motes, long released) {}

    public static boolean isGrade(int grade) {
        return grade >= LOWEST_GRADE && grade <= HIGHEST_GRADE;
    }

    public static int requireGrade(int grade) {
        if (!isGrade(grade)) {
            throw new IllegalArgumentException("a mote's grade runs from 2 to 16, not " + grade);
        }
        return grade;
    }

    /** The energy one mote of {@code grade} releases at {@code pressure}; empty when it is worth nothing there. */
    public static OptionalLong release(int grade, int pressure) {
        return grade > pressure ? OptionalLong.of(PER_GRADE * (grade - pressure)) : OptionalLong.empty();
    }

    /** What the counts are worth at {@code pressure}; worthless grades count nothing. */
    public static long worth(Map<Integer, ? extends Number> byGrade, int pressure) {
        long total = 0L;
        for (var entry : byGrade.entrySet()) {
            var each = release(entry.getKey(), pressure);
            if (each.isPresent()) {
                total = LongMath.saturatedAdd(total, LongMath.saturatedMultiply(entry.getValue().longValue(), each.getAsLong()));
            }
        }
        return total;
    }

    /**
     * The whole motes that release at least {@code required}, taken lowest worth-bearing grade
     * first (as the dragon-healing setting describes spends); the last mote may release more than
     * is left to cover. Empty when all the counts together are worth less.
     */
    public static Optional<Spend> plan(Map<Integer, Integer> counts, int pressure, long required) {
        Spend spend = planUpTo(counts, pressure, required);
        return spend.released() >= required ? Optional.of(spend) : Optional.empty();
    }

    /** Like {@link #plan}, but when the counts cover less than {@code most}, every worth-bearing mote is taken. */
    public static Spend planUpTo(Map<Integer, Integer> counts, int pressure, long most) {
        var taken = new TreeMap<Integer, Integer>();
        long released = 0L;
        for (var entry : new TreeMap<>(counts).entrySet()) {
            var each = release(entry.getKey(), pressure);
            if (released >= most) break;
            if (each.isEmpty() || entry.getValue() <= 0) continue;
            long left = most - released;
            long wanted = (left + each.getAsLong() - 1) / each.getAsLong();
            int take = (int) Math.min(entry.getValue(), wanted);
            taken.put(entry.getKey(), take);
            released = LongMath.saturatedAdd(released, take * each.getAsLong());
        }
        return new Spend(taken, released);
    }
}
