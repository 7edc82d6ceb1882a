package io.github.quavotor.voidworks.dragon;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/// Which stage a dragon's cargo puts it at, each stage lasting `length`, and the factors each stage
/// applies to speed and load.
public record LifeStages(long length, Map<LifeStage, Factors> factors) {
    /// Speed scales a dragon's health share; load scales the base load.
    public record Factors(double speed, double load) {
        public Factors {
            // Written as !(x > 0) so that NaN is rejected too.
            if (!(speed > 0) || !(load > 0)) {
                throw new IllegalArgumentException("a stage's factors are positive: " + speed + ", " + load);
            }
        }
    }

    /// The factors used when none valid are given.
    public static final Map<LifeStage, Factors> DEFAULTS = Collections.unmodifiableMap(new EnumMap<>(Map.of(
            LifeStage.YOUNG, new Factors(1.0, 1.0),
            LifeStage.ADULT, new Factors(0.6, 2.0),
            LifeStage.SENIOR, new Factors(0.35, 3.5),
            LifeStage.OLD, new Factors(0.2, 6.0))));

    /// The defaults as the lists [LifeStages#of] reads, in stage order.
    public static final List<Double> DEFAULT_SPEEDS =
            Arrays.stream(LifeStage.values()).map(stage -> DEFAULTS.get(stage).speed()).toList();
    public static final List<Double> DEFAULT_LOADS =
            Arrays.stream(LifeStage.values()).map(stage -> DEFAULTS.get(stage).load()).toList();

    /// The least health share a speed is worked from.
    private static final int SLOWEST = 25;

    public LifeStages {
        // At least one, since cargo is divided by it.
        if (length < 1) {
            throw new IllegalArgumentException("a stage lasts at least a mote: " + length);
        }
        // A missing stage would leave the factor lookups in load and speed with nothing.
        if (!factors.keySet().containsAll(Arrays.asList(LifeStage.values()))) {
            throw new IllegalArgumentException("every stage has its factors: " + factors);
        }
        // The EnumMap keeps stage order, and the copy is detached from the caller's map.
        factors = Collections.unmodifiableMap(new EnumMap<>(factors));
    }

    /// Zips the two lists into the factors: `speeds[i]` and `loads[i]` are stage `i`'s, in
    /// [LifeStage] order. Lists of the wrong length, or any factor not above zero, give [#DEFAULTS]
    /// instead.
    public static LifeStages of(long length, List<? extends Double> speeds, List<? extends Double> loads) {
        LifeStage[] stages = LifeStage.values();
        // Any bad entry makes every stage fall back to the defaults, not just that one. !(f > 0)
        // also catches NaN.
        if (speeds.size() != stages.length || loads.size() != stages.length
                || speeds.stream().anyMatch(factor -> !(factor > 0))
                || loads.stream().anyMatch(factor -> !(factor > 0))) {
            return new LifeStages(length, DEFAULTS);
        }
        EnumMap<LifeStage, Factors> factors = new EnumMap<>(LifeStage.class);
        for (LifeStage stage : stages) {
            // Stage i reads element i of each list.
            factors.put(stage, new Factors(speeds.get(stage.ordinal()), loads.get(stage.ordinal())));
        }
        return new LifeStages(length, factors);
    }

    /// The stage `cargo` puts a dragon at; past the last stage it stays `OLD`.
    public LifeStage of(long cargo) {
        LifeStage[] stages = LifeStage.values();
        // With length 1000, cargo 2500 is SENIOR and cargo 9000 stays OLD. Negative cargo gives a
        // negative index and throws.
        return stages[(int) Math.min(stages.length - 1, cargo / length)];
    }

    /// The cargo at which `stage` begins.
    public long start(LifeStage stage) {
        // ADULT begins at one length and OLD at three.
        return stage.ordinal() * length;
    }

    /// Whether `cargo` is past the end of every stage.
    public boolean outlived(long cargo) {
        // With length 1000, cargo 4000 is outlived, while of still gives OLD.
        return cargo / length >= LifeStage.values().length;
    }

    /// `base` scaled by the load factor of `cargo`'s stage, at least one.
    public long load(long base, long cargo) {
        // Truncates toward zero: base 10 at SENIOR gives 35, and a result below one becomes one.
        return Math.max(1, (long) (base * factors.get(of(cargo)).load()));
    }

    /// The dragon's speed: its health share, no less than [#SLOWEST], scaled by its stage's factor,
    /// at least one.
    public int speed(VoidDragonRecord dragon) {
        // Health under 25 counts as 25.
        int share = Math.max(SLOWEST, VoidDragonRecord.WHOLE_SPEED * dragon.health() / VoidDragonRecord.FULL_HEALTH);
        // Health 80 at ADULT gives 48, and the result is at least 1.
        return Math.max(1, (int) Math.round(share * factors.get(of(dragon.cargo())).speed()));
    }

    /// How much of `motes` carried on from `cargo` falls within the adult stage.
    public long towardEggs(long cargo, long motes) {
        long start = length * LifeStage.ADULT.ordinal();
        long end = start + length;
        // The overlap of [cargo, cargo + motes) with [length, 2 × length). With length 1000, cargo
        // 800 and motes 500 this gives 300. No overlap gives 0.
        return Math.max(0, Math.min(end, cargo + motes) - Math.max(start, cargo));
    }
}
