package io.github.quavotor.voidworks;

import io.github.quavotor.voidworks.dragon.Life;
import io.github.quavotor.voidworks.dragon.LifeStages;
import io.github.quavotor.voidworks.dragon.Line;
import io.github.quavotor.voidworks.mutation.UnmakingYield;
import io.github.quavotor.voidworks.siphon.SiphonTier;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's tunables, each a config value with a comment.
 */
public final class VoidworksConfig {
    /** The densities a block grades into, one to four. */
    public static final int DENSITIES = 4;

    /**
     * Built once in the static block below, after every value is defined on the builder.
     */
    static final ModConfigSpec SPEC;

    /**
     * Each getter below reads through the spec on every call, so a reload shows at once; only the
     * lives table is cached.
     */
    private static final ModConfigSpec.IntValue ZONE;
    private static final ModConfigSpec.IntValue VOIDSTONE_CAPACITY;
    private static final ModConfigSpec.IntValue WELL_CAPACITY;
    private static final ModConfigSpec.IntValue WELL_HATCH_SLOTS;
    private static final ModConfigSpec.IntValue CONDUCTION_INTERVAL;
    private static final ModConfigSpec.IntValue CONDUCTION_RATE;
    private static final ModConfigSpec.IntValue HARVEST_INTERVAL;
    private static final ModConfigSpec.IntValue SOAK_INTERVAL;
    private static final ModConfigSpec.IntValue MUTATION_INTERVAL;
    private static final ModConfigSpec.DoubleValue UNMAKING_YIELD_START;
    private static final ModConfigSpec.DoubleValue UNMAKING_YIELD_CAP;
    private static final ModConfigSpec.IntValue UNMAKING_YIELD_HALVING;
    private static final ModConfigSpec.IntValue CRUCIBLE_TICKS;
    private static final ModConfigSpec.IntValue CRUCIBLE_RADIUS;
    private static final ModConfigSpec.ConfigValue<List<? extends Integer>> DENSITY_MOTES;
    private static final ModConfigSpec.ConfigValue<List<? extends Integer>> SIPHON_CAPACITY;
    private static final ModConfigSpec.IntValue SIPHON_INTERVAL;
    private static final ModConfigSpec.ConfigValue<List<? extends Integer>> SIPHON_RATE;
    private static final ModConfigSpec.LongValue FE_PER_VOID_ENERGY;
    private static final ModConfigSpec.IntValue DRAGONLING_GROW_TICKS;
    private static final ModConfigSpec.LongValue DRAGONLING_FEED_ENERGY;
    private static final ModConfigSpec.IntValue DRAGON_LOAD;
    private static final ModConfigSpec.IntValue DRAGON_MATTER_LOAD;
    private static final ModConfigSpec.IntValue DRAGON_STOP_TICKS;
    private static final ModConfigSpec.IntValue DRAGON_DIVE_TICKS;
    private static final ModConfigSpec.IntValue DRAGON_DIVE_BLOCKS_PER_SECOND;
    private static final ModConfigSpec.IntValue DRAGON_RIDDEN_DIVE_TICKS;
    private static final ModConfigSpec.IntValue DRAGON_WEAKEN_TICKS;
    private static final ModConfigSpec.IntValue DRAGON_HEAL_MOTES;
    private static final ModConfigSpec.LongValue DRAGON_EGG_MOTES;
    private static final ModConfigSpec.LongValue LIFE_STAGE_MOTES;
    private static final ModConfigSpec.LongValue DRAGON_EGG_STACKS;
    private static final ModConfigSpec.LongValue LIFE_STAGE_STACKS;
    private static final ModConfigSpec.ConfigValue<List<? extends Double>> LIFE_STAGE_SPEEDS;
    private static final ModConfigSpec.ConfigValue<List<? extends Double>> LIFE_STAGE_LOADS;

    /**
     * Null until first built and again after each load of this spec; life() fills it on demand.
     */
    private static volatile Map<Line, Life> lives;

    private VoidworksConfig() {}

    static {
        // Bounds written as shifts: 1 << 13 is 8,192, 1 << 16 is 65,536, 1 << 20 is 1,048,576, 1
        // << 30 is 1,073,741,824.
        var b = new ModConfigSpec.Builder();

        ZONE = b.comment(
                        "How many positions a new Void Displacer harvests before it becomes Voidstone.")
                .defineInRange("zone", 64, 1, 1 << 20);
        VOIDSTONE_CAPACITY = b.comment(
                        "How many motes each Voidstone holds: about one harvest at a middling Density, so a Displacer's body",
                        "holds its harvest. A harvest of more motes than this settles into the nearest Voidstone with room,",
                        "and one its network has no room for stalls the Displacer until it has.")
                .defineInRange("voidstoneCapacity", 16, 1, 1 << 20);
        WELL_CAPACITY = b.comment(
                        "How many motes a Void Well holds, of every grade together: many times a Void"
                                +" Siphon's top tier.")
                .defineInRange("wellCapacity", 1 << 16, 1, 1 << 30);
        WELL_HATCH_SLOTS = b.comment(
                        "How many slots a Well hatch holds, as many as a shulker box. A hatch keeps the"
                                +" slots it was placed with.")
                .defineInRange("wellHatchSlots", 27, 1, 256);
        CONDUCTION_INTERVAL = b.comment(
                        "Ticks between steps of conduction, in which motes move one Voidstone through their"
                                +" network.")
                .defineInRange("conductionInterval", 10, 1, 24000);
        CONDUCTION_RATE = b.comment(
                        "How many motes of each grade cross a face between two Voidstone, or a Voidstone and a Void Well,",
                        "in one step of conduction, at most.")
                .defineInRange("conductionRate", 4, 1, 1 << 20);
        HARVEST_INTERVAL = b.comment(
                        "Ticks between a Void Displacer's harvests.")
                .defineInRange("harvestInterval", 20, 1, 24000);
        SOAK_INTERVAL = b.comment(
                        "Ticks between a Dormant machine's soaks of its cost from the mote stores touching"
                                +" it.")
                .defineInRange("soakInterval", 20, 1, 24000);
        MUTATION_INTERVAL = b.comment(
                        "Ticks between a Mutation Chamber's upgrades, each one result for its Rung's count"
                                +" of items.")
                .defineInRange("mutationInterval", 20, 1, 24000);
        UNMAKING_YIELD_START = b.comment(
                        "The chance each ingredient item comes back from an Unmaking Chamber that has spent"
                                +" nothing on breakdowns.")
                .defineInRange("unmakingYieldStart", 0.25, 0.0, 1.0);
        UNMAKING_YIELD_CAP = b.comment(
                        "What an Unmaking Chamber's yield rises toward as it spends on breakdowns, and never reaches; below",
                        "the start, the yield stays at the start.")
                .defineInRange("unmakingYieldCap", 0.75, 0.0, 1.0);
        // At the defaults, spending 25,600 raises the yield from 0.25 to 0.5, and 51,200 raises it
        // to 0.625, never 0.75.
        UNMAKING_YIELD_HALVING = b.comment(
                        "The void energy an Unmaking Chamber spends on breakdowns to close half the gap"
                                +" from its yield to the cap.")
                .defineInRange("unmakingYieldHalving", 25_600, 1, Integer.MAX_VALUE);
        // At the defaults a Rung costing 10 takes 300 ticks alone at pressure 3, 150 at pressure
        // 4, and 600 with a second working Crucible in range.
        CRUCIBLE_TICKS = b.comment(
                        "Ticks a Void Crucible takes per void energy of a Rung's cost, alone at a Void Pressure of 3, the End's",
                        "by default: each step of pressure above halves the time and each below doubles it.")
                .defineInRange("crucibleTicks", 30, 1, 24000);
        // A radius of 0 leaves each Crucible alone in its cube, so none shares a rate.
        CRUCIBLE_RADIUS = b.comment(
                        "How near, in blocks, working Void Crucibles share one rate: each one's time is multiplied by the",
                        "working Crucibles within this distance of it on every axis, a cube, itself included.")
                .defineInRange("crucibleRadius", 8, 0, 64);
        // The validator checks each entry, not the list's length; motes() falls back to the last
        // entry for a list shorter than the Density.
        DENSITY_MOTES = b.comment(
                        "How many motes a fed block yields, by its Density from 1 to 4: steeply rising,"
                                +" about 4^(Density - 1).")
                .defineList("densityMotes", List.of(1, 4, 16, 64), () -> 1,
                        v -> v instanceof Integer n && n > 0);
        SIPHON_CAPACITY = b.comment(
                        "How many motes a Void Siphon holds, of every grade together, by tier: the Void Siphon, the Resonant",
                        "and the Draconic. Even the top is a small fraction of a Void Well, enough to start a base or pay a",
                        "Dormant machine, never to supply one.")
                .defineList("siphonCapacity", SiphonTier.DEFAULT_CAPACITIES, () -> 1,
                        v -> v instanceof Integer n && n > 0);
        SIPHON_INTERVAL = b.comment(
                        "Ticks between a Void Siphon's charges from, or emptyings into, the Voidstone its"
                                +" holder stands on.")
                .defineInRange("siphonInterval", 10, 1, 24000);
        SIPHON_RATE = b.comment(
                        "How many motes a Void Siphon charges or empties each time, at most, by tier: the Void Siphon, the",
                        "Resonant and the Draconic.")
                .defineList("siphonRate", SiphonTier.DEFAULT_RATES, () -> 1,
                        v -> v instanceof Integer n && n > 0);
        // The bounds are longs; 1 << 20 is an int widened to 1,048,576.
        FE_PER_VOID_ENERGY = b.comment(
                        "The FE each void energy a Void Siphon releases charges into the FE items its holder wears or holds,",
                        "any mod's. Provisional, tuned against Gearworks' Gear, whose battery upgrade holds 100,000 FE;",
                        "balance it against the FE mods in the pack.")
                .defineInRange("fePerVoidEnergy", 10L, 1L, 1 << 20);
        // 48,000 ticks is 40 minutes of loaded time.
        DRAGONLING_GROW_TICKS = b.comment(
                        "Ticks a Dragonling takes to grow into a Void Dragon, counted only while its"
                                +" chunk is loaded.")
                .defineInRange("dragonlingGrowTicks", 48_000, 1, Integer.MAX_VALUE);
        // At the defaults 1,000 void energy takes 1,200 ticks off 48,000, so 40,000 grows a
        // Dragonling at once.
        DRAGONLING_FEED_ENERGY = b.comment(
                        "The void energy its owner feeds a Dragonling, from a Void Siphon, that takes a"
                                +" minute off its growing.")
                .defineInRange("dragonlingFeedEnergy", 1_000L, 1L, Long.MAX_VALUE);
        DRAGON_LOAD = b.comment(
                        "How many motes a Void Dragon carries on a trip, of every grade together, at most.")
                .defineInRange("dragonLoad", 1 << 13, 1, 1 << 30);
        DRAGON_MATTER_LOAD = b.comment(
                        "How many stacks a young Matter-line Void Dragon carries on a trip, each full by its item's stack size;",
                        "a filled container, such as a shulker box, takes one. Its life stage multiplies it.")
                .defineInRange("dragonMatterLoad", 27, 1, 1 << 20);
        // Zero is allowed, for a stop with no wait.
        DRAGON_STOP_TICKS = b.comment(
                "Ticks a Void Dragon stops at a Void Well to load or unload.")
                .defineInRange("dragonStopTicks", 100, 0, 24000);
        // Zero is allowed here, yet the 2-second floor still makes any dive at least 40 ticks.
        DRAGON_DIVE_TICKS = b.comment(
                        "Ticks a Void Dragon's dive through the void between two Void Wells in different dimensions takes,",
                        "however near; a dive within one dimension takes only its distance's time, and any dive at least 2 seconds.")
                .defineInRange("dragonDiveTicks", 200, 0, 24000);
        // At the default 64, Wells 640 Overworld blocks apart, or 80 Nether blocks, take a
        // 10-second dive.
        DRAGON_DIVE_BLOCKS_PER_SECOND = b.comment(
                        "How many blocks apart two Void Wells are, in Overworld blocks, for each second a dive between them",
                        "takes: a Nether block counts eight, an End block one.")
                .defineInRange("dragonDiveBlocksPerSecond", 64, 1, 1 << 20);
        // At the defaults a 200-tick dive ridden takes 60, so the load is cut to 60/200, 30
        // percent.
        DRAGON_RIDDEN_DIVE_TICKS = b.comment(
                        "The most ticks a Void Dragon's dive takes with its owner riding it, however far; its load is cut by the",
                        "share of time saved, so riding carries no more motes a second. A dive takes at least 2 seconds all the same.")
                .defineInRange("dragonRiddenDiveTicks", 60, 0, 24000);
        DRAGON_WEAKEN_TICKS = b.comment(
                        "Ticks in which a Void Dragon diving between Void Wells loses a point of its health for each step the",
                        "Void Pressure at the worse of the dive's two ends is below the End's: twice as fast to or from the Nether",
                        "as in the Overworld, and not at all between End Wells. Hurt, it flies more slowly, down to a quarter of its",
                        "speed; its health never drops below 1.")
                .defineInRange("dragonWeakenTicks", 200, 1, Integer.MAX_VALUE);
        DRAGON_HEAL_MOTES = b.comment(
                        "Motes a Void Dragon takes from a Void Well before it dives from it, lowest grade first, to heal a point",
                        "of health.")
                .defineInRange("dragonHealMotes", 16, 1, 1 << 20);
        DRAGON_EGG_MOTES = b.comment(
                        "Motes a grown Mote-line Void Dragon carries, counted as it unloads them at Void Wells, for each Drained",
                        "Dragon Egg it lays at a Well it stops at.")
                .defineInRange("dragonEggMotes", 1L << 16, 1L, Long.MAX_VALUE);
        // The default, 1 << 19 or 524,288 motes a stage, is eight times the default 65,536 per
        // egg.
        LIFE_STAGE_MOTES = b.comment(
                        "Motes a grown Mote-line Void Dragon unloads at Void Wells over each of its four life stages, young, adult,",
                        "senior and old; once its old stage runs out, it dies at the end of a stop at a loaded Well with nothing aboard.",
                        "Only an adult lays Drained Dragon Eggs.")
                .defineInRange("lifeStageMotes", 1L << 19, 1L, Long.MAX_VALUE);
        DRAGON_EGG_STACKS = b.comment(
                        "Stacks a grown Matter-line Void Dragon carries, counted as it unloads them at Void Wells, for each Matter",
                        "Dragon Egg it lays at a Well it stops at.")
                .defineInRange("dragonEggStacks", 216L, 1L, Long.MAX_VALUE);
        // The default 1,728 stacks a stage is eight times the default 216 per egg.
        LIFE_STAGE_STACKS = b.comment(
                        "Stacks a grown Matter-line Void Dragon unloads at Void Wells over each of its four life stages, young,",
                        "adult, senior and old; once its old stage runs out, it dies at the end of a stop at a loaded Well with nothing",
                        "aboard. Only an adult lays Matter Dragon Eggs.")
                .defineInRange("lifeStageStacks", 216L * 8, 1L, Long.MAX_VALUE);
        // Only each entry is checked here; a list of the wrong length is passed on to
        // LifeStages.of, which the config text says falls back to the defaults.
        LIFE_STAGE_SPEEDS = b.comment(
                        "What each life stage, young, adult, senior and old, multiplies a Void Dragon's speed by, stacked on its",
                        "health's share. Four positive factors; any other list is taken as the defaults.")
                .defineList("lifeStageSpeeds", LifeStages.DEFAULT_SPEEDS, () -> 1.0,
                        v -> v instanceof Double f && f > 0.0);
        LIFE_STAGE_LOADS = b.comment(
                        "What each life stage, young, adult, senior and old, multiplies a Void Dragon's load by. Four positive",
                        "factors; any other list is taken as the defaults.")
                .defineList("lifeStageLoads", LifeStages.DEFAULT_LOADS, () -> 1.0,
                        v -> v instanceof Double f && f > 0.0);

        // Values defined after this line would be missing from the spec.
        SPEC = b.build();
    }

    /** The positions a new Void Displacer harvests before it becomes Voidstone. */
    public static int zone() {
        return ZONE.getAsInt();
    }

    /** The motes each Voidstone holds, of every grade together. */
    public static int voidstoneCapacity() {
        return VOIDSTONE_CAPACITY.getAsInt();
    }

    /** The motes a Void Well holds, of every grade together. */
    public static int wellCapacity() {
        return WELL_CAPACITY.getAsInt();
    }

    /** The slots a Well hatch holds. */
    public static int wellHatchSlots() {
        return WELL_HATCH_SLOTS.getAsInt();
    }

    /** The ticks between steps of conduction. */
    public static int conductionInterval() {
        return CONDUCTION_INTERVAL.getAsInt();
    }

    /** The motes of a grade that cross a face in one step of conduction, at most. */
    public static int conductionRate() {
        return CONDUCTION_RATE.getAsInt();
    }

    /** The ticks between a Void Displacer's harvests. */
    public static int harvestInterval() {
        return HARVEST_INTERVAL.getAsInt();
    }

    /** The ticks between a Dormant machine's soaks. */
    public static int soakInterval() {
        return SOAK_INTERVAL.getAsInt();
    }

    /** The ticks between a Mutation Chamber's upgrades: one result for a Rung's count of items. */
    public static int mutationInterval() {
        return MUTATION_INTERVAL.getAsInt();
    }

    /** The yield curve of Unmaking Chambers; a cap below the start is raised to the start. */
    public static UnmakingYield unmakingYield() {
        // Read once so the start and the cap floor below use the same value.
        double start = UNMAKING_YIELD_START.getAsDouble();
        // A cap below the start is raised to it, so the curve stays flat: start 0.25 with cap 0.1
        // yields 0.25 however much is spent.
        return new UnmakingYield(start, Math.max(start, UNMAKING_YIELD_CAP.getAsDouble()),
                UNMAKING_YIELD_HALVING.getAsInt());
    }

    /** The ticks a Void Crucible takes per void energy of a Rung's cost, alone at a pressure of 3. */
    public static int crucibleTicks() {
        return CRUCIBLE_TICKS.getAsInt();
    }

    /** How near, in blocks, working Void Crucibles share one rate. */
    public static int crucibleRadius() {
        return CRUCIBLE_RADIUS.getAsInt();
    }

    /** The motes a Void Siphon of a tier holds, of every grade together. */
    public static int siphonCapacity(SiphonTier tier) {
        return tier.of(SIPHON_CAPACITY.get());
    }

    /** The ticks between a Void Siphon's charges and emptyings. */
    public static int siphonInterval() {
        return SIPHON_INTERVAL.getAsInt();
    }

    /** The motes a Void Siphon of a tier charges or empties at a time, at most. */
    public static int siphonRate(SiphonTier tier) {
        return tier.of(SIPHON_RATE.get());
    }

    /** The FE each void energy a Void Siphon releases charges into held or worn FE items. */
    public static long fePerVoidEnergy() {
        return FE_PER_VOID_ENERGY.getAsLong();
    }

    /** The ticks a Dragonling takes to grow, counted only while it is loaded. */
    public static int dragonlingGrowTicks() {
        return DRAGONLING_GROW_TICKS.getAsInt();
    }

    /** The void energy fed to a Dragonling by its owner that takes a minute off its growing. */
    public static long dragonlingFeedEnergy() {
        return DRAGONLING_FEED_ENERGY.getAsLong();
    }

    /** Whether the config has been loaded. */
    public static boolean loaded() {
        // Config values read before the spec loads throw in NeoForge, so code that may run early
        // checks this first.
        return SPEC.isLoaded();
    }

    /** The motes a fed block of a Density yields: steeply rising, about 4^(Density - 1). */
    public static int motes(int density) {
        var list = DENSITY_MOTES.get();
        // Density must be at least 1: Density 1 reads index 0. Above the list's length it clamps
        // to the last entry: Density 4 with three entries reads index 2.
        return list.get(Math.min(density, list.size()) - 1);
    }

    /** The motes a Void Dragon carries on a trip, of every grade together, at most. */
    public static int dragonLoad() {
        return DRAGON_LOAD.getAsInt();
    }

    /** The stacks a young Matter-line Void Dragon carries on a trip, at most; its stage scales it. */
    public static int dragonMatterLoad() {
        return DRAGON_MATTER_LOAD.getAsInt();
    }

    /** The ticks a Void Dragon stops at a Void Well to load or unload. */
    public static int dragonStopTicks() {
        return DRAGON_STOP_TICKS.getAsInt();
    }

    /** The ticks a Void Dragon takes to dive the void between two wells in different dimensions. */
    public static int dragonDiveTicks() {
        return DRAGON_DIVE_TICKS.getAsInt();
    }

    /**
     * The Overworld blocks apart two wells are for each second a dive between them takes: a Nether
     * block counts eight, an End block one.
     */
    public static int dragonDiveBlocksPerSecond() {
        return DRAGON_DIVE_BLOCKS_PER_SECOND.getAsInt();
    }

    /** The most ticks a ridden dive takes; a dive takes at least 2 seconds all the same. */
    public static int dragonRiddenDiveTicks() {
        return DRAGON_RIDDEN_DIVE_TICKS.getAsInt();
    }

    /** The ticks a Void Dragon diving between wells takes to lose a point of health. */
    public static int dragonWeakenTicks() {
        return DRAGON_WEAKEN_TICKS.getAsInt();
    }

    /** The motes a Void Dragon takes from a Well before a dive, to heal a point of health. */
    public static int dragonHealMotes() {
        return DRAGON_HEAL_MOTES.getAsInt();
    }

    /**
     * The life a Dragon's line lives: its four stages and what it lays. Built once from the config
     * and cached until the config loads again.
     */
    public static synchronized Life life(Line line) {
        // Read the volatile field once, so an onLoad clearing it between the null check and the
        // get cannot yield null.
        var table = lives;
        if (table == null) {
            // Only MOTE and MATTER are put; get returns null for any other Line.
            var built = new EnumMap<Line, Life>(Line.class);
            // The Mote line counts motes and the Matter line stacks; both share the same speed and
            // load factors.
            built.put(Line.MOTE, new Life(LifeStages.of(LIFE_STAGE_MOTES.getAsLong(),
                    LIFE_STAGE_SPEEDS.get(), LIFE_STAGE_LOADS.get()), DRAGON_EGG_MOTES.getAsLong()));
            built.put(Line.MATTER, new Life(LifeStages.of(LIFE_STAGE_STACKS.getAsLong(),
                    LIFE_STAGE_SPEEDS.get(), LIFE_STAGE_LOADS.get()), DRAGON_EGG_STACKS.getAsLong()));
            table = built;
            // Published only once fully built. life and onLoad hold the same lock, so a load never
            // clears the cache midway through a build from the old values.
            lives = table;
        }
        return table.get(line);
    }

    /** The stages a Dragon of a line passes through to its death, from its config values. */
    public static LifeStages lifeStages(Line line) {
        return life(line).stages();
    }

    /** Drops the cached lives when this config loads, so they are rebuilt from fresh values. */
    public static synchronized void onLoad(ModConfigEvent event) {
        // Loads of any other config leave the cache; the next life() call after this rebuilds it
        // from the fresh values.
        if (event.getConfig().getSpec() == SPEC) {
            lives = null;
        }
    }
}
