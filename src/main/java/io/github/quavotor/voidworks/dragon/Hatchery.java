package io.github.quavotor.voidworks.dragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.UUIDUtil;

/// Counts each owner's hatched and lost dragons, and which eggs are soaking for whom.
public final class Hatchery {
    /// A soaking egg and its owner, as saved.
    private record Soaking(Place egg, java.util.UUID owner) {
        static final Codec<Soaking> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Place.CODEC.fieldOf("egg").forGetter(Soaking::egg),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Soaking::owner)
        ).apply(instance, Soaking::new));
    }

    /**
     * Losses are kept apart from hatched counts, so losing a dragon never removes an owner from
     * `hatched`.
     */
    private final Map<java.util.UUID, Integer> hatched = new HashMap<>();
    private final Map<java.util.UUID, Integer> lost = new HashMap<>();
    /**
     * One owner per egg. Soaking the same egg again replaces its owner.
     */
    private final Map<Place, java.util.UUID> soaking = new HashMap<>();

    // Run after every change
    private Runnable onChange = () -> {};

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void onChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /// Begins a soak and returns what it costs, priced on the owner's dragons before this egg.
    public long startSoaking(Place egg, java.util.UUID owner, EggPrice eggPrice) {
        // Priced before the put, so a new egg does not count toward its own price.
        long price = eggPrice.of(dragons(owner));
        soaking.put(egg, owner);
        onChange.run();
        return price;
    }

    /// Counts the egg's owner one more hatched dragon; an egg not soaking counts nothing.
    public void hatch(Place egg) {
        // Removing the egg first means a second hatch of the same place counts nothing.
        UUID owner = soaking.remove(egg);
        if (owner != null) {
            hatched.merge(owner, 1, Integer::sum);
            onChange.run();
        }
    }

    /// Forgets a soaking egg that will not hatch.
    public void lose(Place egg) {
        if (soaking.remove(egg) != null) {
            onChange.run();
        }
    }

    /// Counts one of `owner`'s living dragons lost; nothing when none are living.
    public void lose(java.util.UUID owner) {
        // Keeps lost from passing hatched, so living never drops below zero.
        if (living(owner) > 0) {
            lost.merge(owner, 1, Integer::sum);
            onChange.run();
        }
    }

    /// `owner`'s hatched dragons less the lost ones.
    private int living(java.util.UUID owner) {
        return hatched.getOrDefault(owner, 0) - lost.getOrDefault(owner, 0);
    }

    /// Forgets every egg soaking for `owner` that `gone` picks.
    public void forgetGone(java.util.UUID owner, Predicate<Place> gone) {
        // removeIf reports whether anything went, so the listener runs only on a real change.
        if (soaking.entrySet().removeIf(entry -> entry.getValue().equals(owner) && gone.test(entry.getKey()))) {
            onChange.run();
        }
    }

    /// `owner`'s living dragons plus the eggs still soaking for them.
    public int dragons(java.util.UUID owner) {
        int soakingNow = (int) soaking.values().stream().filter(owner::equals).count();
        return living(owner) + soakingNow;
    }

    /// Whether any egg has hatched yet (no founder is placed once one has).
    public boolean anyHatched() {
        // Losses never remove entries from `hatched`, so this stays true once any egg has hatched.
        return !hatched.isEmpty();
    }

    /**
     * "lost" is optional and defaults to empty, so data saved without it still loads. Soaking eggs
     * are saved as a list of egg-owner pairs.
     */
    public static final Codec<Hatchery> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT).fieldOf("hatched").forGetter(hatchery -> hatchery.hatched),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT).optionalFieldOf("lost", Map.of()).forGetter(hatchery -> hatchery.lost),
            Soaking.CODEC.listOf().fieldOf("soaking")
                    .forGetter(hatchery -> hatchery.soaking.entrySet().stream()
                            .map(entry -> new Soaking(entry.getKey(), entry.getValue())).toList())
    ).apply(instance, Hatchery::read));

    /**
     * Builds without running the listener. When the list repeats an egg, the later owner wins.
     */
    private static Hatchery read(Map<java.util.UUID, Integer> hatched,
                                 Map<java.util.UUID, Integer> lost,
                                 List<Soaking> soaking) {
        Hatchery hatchery = new Hatchery();
        hatchery.hatched.putAll(hatched);
        hatchery.lost.putAll(lost);
        soaking.forEach(egg -> hatchery.soaking.put(egg.egg(), egg.owner()));
        return hatchery;
    }
}
