package io.github.quavotor.voidworks.displacer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.energy.TouchingMotes;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The zone upgrades of one Displacer: how many have been bought, and the
 * purchase currently being paid for.
 *
 * <p>A committed purchase is soaked from the touching mote network over time;
 * the zone is raised only once the full price is paid. Cancelling refunds
 * nothing already paid.
 */
final class ZoneUpgrades {
    private static final String KEY = "zone_upgrades";
    private static final String LEVELS_KEY = "levels";
    private static final String SOAKING_KEY = "soaking";

    private final BlockEntity displacer;

    /**
     * The two-step confirmation behind sneak-uses: a first use arms an offer
     * (buy or cancel), a second one confirms it.
     */
    private final Confirmation confirmation = new Confirmation();

    /** Completed upgrades; the price of the next one grows with this. */
    private int levels;

    /** The purchase being paid for, if one is: the upgrade, the price fixed
     * at commit, and how much has been paid so far. */
    private @Nullable Soaking soaking;

    /** Soak calls since the last payment attempt. */
    private int sinceSoak;

    ZoneUpgrades(BlockEntity displacer) {
        this.displacer = displacer;
    }

    private record Soaking(ZoneUpgrade upgrade, long price, long paid) {
        private static final Codec<Soaking> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                        ZoneUpgrade.CODEC.fieldOf("upgrade").forGetter(Soaking::upgrade),
                        Codec.LONG.fieldOf("price").forGetter(Soaking::price),
                        Codec.LONG.fieldOf("paid").forGetter(Soaking::paid))
                .apply(instance, Soaking::new));

        DisplacerBlockEntity.Payment payment() {
            // Paid is capped at the price, so reported progress never exceeds 100%.
            return new DisplacerBlockEntity.Payment(Math.min(paid, price), price);
        }
    }

    int levels() {
        return levels;
    }

    Optional<DisplacerBlockEntity.Payment> payment() {
        return soaking == null ? Optional.empty() : Optional.of(soaking.payment());
    }

    /**
     * A sneak-use on the block. While a purchase is being paid for, a first
     * use offers to cancel it and a confirming use cancels it. Otherwise the
     * next upgrade is quoted, and a confirming use commits to it if the
     * network is worth its price.
     */
    Component sneakUse(ServerLevel level, Player player, int zone, boolean reachable) {
        long now = level.getGameTime();
        if (this.soaking != null) {
            // While a purchase is soaking, every sneak-use deals only with cancelling it; buying
            // is not offered.
            if (confirmation.confirms(player.getUUID(), Confirmation.Offer.CANCEL, now)) {
                this.cancel();
                return Component.translatable("voidworks.displacer.upgrade.cancelled");
            }

            // A use that does not confirm arms the cancel offer, and a confirming use will be
            // needed to act on it.
            confirmation.arm(player.getUUID(), Confirmation.Offer.CANCEL, now);
            DisplacerBlockEntity.Payment payment = this.soaking.payment();
            return Component.translatable(
                    "voidworks.displacer.upgrade.cancel", payment.paid(), payment.price());
        }

        Optional<ZoneUpgrade> upgrade = ZoneUpgrade.of(this.displacer.getBlockState());
        if (upgrade.isEmpty()) {
            // Voids any armed offer so that a later use cannot confirm a quote that no longer
            // applies.
            confirmation.lapse();
            return Component.translatable("voidworks.displacer.upgrade.none");
        }

        if (!reachable) {
            confirmation.lapse();
            return Component.translatable("voidworks.displacer.upgrade.unreachable");
        }

        int to = upgrade.get().raise(zone);
        long price = upgrade.get().price(this.levels);
        // Read before the worth check. When the network falls short below, nothing is committed or
        // armed.
        boolean confirmed = confirmation.confirms(player.getUUID(), Confirmation.Offer.BUY, now);
        // Worth only gates the commit. Nothing is taken now; payment comes later through soak.
        long worth = TouchingMotes.networkWorth(level, this.displacer.getBlockPos());

        if (worth < price) {
            return Component.translatable(
                    "voidworks.displacer.upgrade.unaffordable", zone, to, price, worth);
        }

        if (confirmed) {
            // Stores the upgrade and the price as they are now. Later changes to levels or to the
            // data map do not alter this purchase.
            this.soaking = new Soaking(upgrade.get(), price, 0L);
            // Restarts the count so that the first payment waits a full interval.
            this.sinceSoak = 0;
            this.displacer.setChanged();

            return Component.translatable("voidworks.displacer.upgrade.committed", zone, to, price);
        }

        confirmation.arm(player.getUUID(), Confirmation.Offer.BUY, now);
        return Component.translatable("voidworks.displacer.upgrade.quote", zone, to, price);
    }

    /** Voids the standing confirmation -- see {@link Confirmation}. */
    void lapse() {
        confirmation.lapse();
    }

    /** Drops the purchase in progress, refunding nothing. */
    private void cancel() {
        this.soaking = null;
        this.displacer.setChanged();
    }

    /**
     * Pays toward the purchase in progress from the touching mote network
     * every {@linkplain VoidworksConfig#soakInterval() interval}, and returns
     * the raised zone once the full price is paid.
     */
    OptionalInt soak(ServerLevel level, int zone) {
        if (this.soaking == null) {
            return OptionalInt.empty();
        }

        this.sinceSoak++;

        // Once paid covers the price, for example after a load, completion does not wait out the
        // interval.
        if (this.sinceSoak < VoidworksConfig.soakInterval() && this.soaking.paid() < this.soaking.price()) {
            return OptionalInt.empty();
        }

        this.sinceSoak = 0;
        // Zero or less when paid already covers the price. No further soak is attempted then.
        long owed = this.soaking.price() - this.soaking.paid();

        if (owed > 0L) {
            // Payment may come in parts. At a price of 800 with a network yielding 300 per
            // attempt, completion takes three intervals.
            long soaked = TouchingMotes.soak(level, this.displacer.getBlockPos(), Set.of(), owed);

            if (soaked > 0L) {
                this.soaking = new Soaking(this.soaking.upgrade(), this.soaking.price(), this.soaking.paid() + soaked);
                this.displacer.setChanged();
            }
        }

        if (this.soaking.paid() < this.soaking.price()) {
            return OptionalInt.empty();
        }

        // Raises by the step stored at commit, not by the current data map entry.
        int raised = this.soaking.upgrade().raise(zone);
        // levels counts up before cancel() clears the purchase. cancel() also marks the entity
        // changed.
        this.levels++;
        cancel();
        return OptionalInt.of(raised);
    }

    void save(ValueOutput output) {
        ValueOutput child = output.child(KEY);
        child.putInt(LEVELS_KEY, this.levels);
        // With no purchase in progress, no entry is written, and load then reads that back as
        // null.
        child.storeNullable(SOAKING_KEY, Soaking.CODEC, this.soaking);
    }

    void load(ValueInput input) {
        ValueInput child = input.childOrEmpty(KEY);
        // Data with no levels entry loads as zero upgrades.
        this.levels = child.getIntOr(LEVELS_KEY, 0);
        this.soaking = child.read(SOAKING_KEY, Soaking.CODEC).orElse(null);
    }
}
