/*
 * Gathers a displacer's state on the server, carries it to the client and turns it into tooltip
 * lines. `of` reads each value from the block entity; the stall is a prediction, made with a trial
 * delivery that is never committed. `STREAM_CODEC` writes the six fields in its own fixed order,
 * and both sides decode with that same order. `lines` then builds the text: the fed line and the
 * harvests-left line always appear, and the rest appear only when their values are present.
 */
package io.github.quavotor.voidworks.displacer;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * What the server has to say about a displacer, for Jade to show: what is fed, harvests left,
 * upgrades, and what is stalling it.
 */
public record DisplacerReport(
        ItemStack fed,
        int harvestsLeft,
        int levels,
        OptionalLong nextPrice,
        Optional<DisplacerBlockEntity.Payment> upgrade,
        Optional<DisplacerBlockEntity.Stall> stall) {

    /**
     * A stall travels as its ordinal and is decoded by indexing `values()`, so both sides must
     * list the constants in the same order.
     */
    private static final StreamCodec<ByteBuf, DisplacerBlockEntity.Stall> STALL_CODEC =
            ByteBufCodecs.idMapper(ordinal -> DisplacerBlockEntity.Stall.values()[ordinal], Enum::ordinal);

    /**
     * There is no optional codec for `OptionalLong`, so the price is carried as `Optional<Long>`
     * and mapped in both directions. Empty writes only the absent flag.
     */
    private static final StreamCodec<ByteBuf, OptionalLong> PRICE_CODEC = ByteBufCodecs.optional(ByteBufCodecs.VAR_LONG)
            .map(
                    price -> price.map(OptionalLong::of).orElseGet(OptionalLong::empty),
                    price -> price.isPresent() ? Optional.of(price.getAsLong()) : Optional.empty());

    /**
     * Written as two var-longs, paid first and then price.
     */
    private static final StreamCodec<ByteBuf, DisplacerBlockEntity.Payment> PAYMENT_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, DisplacerBlockEntity.Payment::paid,
            ByteBufCodecs.VAR_LONG, DisplacerBlockEntity.Payment::price,
            (paid, price) -> new DisplacerBlockEntity.Payment(paid, price));

    /**
     * Needs a `RegistryFriendlyByteBuf` because the item stack codec uses one. The optional stack
     * codec also lets an empty fed slot be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplacerReport> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, DisplacerReport::fed,
            ByteBufCodecs.VAR_INT, DisplacerReport::harvestsLeft,
            ByteBufCodecs.VAR_INT, DisplacerReport::levels,
            PRICE_CODEC, DisplacerReport::nextPrice,
            ByteBufCodecs.optional(PAYMENT_CODEC), DisplacerReport::upgrade,
            ByteBufCodecs.optional(STALL_CODEC), DisplacerReport::stall,
            DisplacerReport::new);

    /**
     * Must run on the server, since `stall` needs the `ServerLevel` to look at pressure, the
     * network and the frontier.
     */
    public static DisplacerReport of(DisplacerBlockEntity displacer, ServerLevel level) {
        return new DisplacerReport(
                displacer.fed(),
                displacer.harvestsLeft(),
                displacer.upgradeLevels(),
                displacer.nextUpgradePrice(),
                displacer.upgradePayment(),
                displacer.stall(level));
    }

    public List<Component> lines() {
        ArrayList<Component> lines = new ArrayList<>();
        // An empty fed slot gives a gray "nothing fed" line. Otherwise the line shows the count
        // and the name, for example 3 and the item's hover name.
        lines.add(fed.isEmpty()
                ? Component.translatable("voidworks.jade.displacer.nothing_fed").withStyle(ChatFormatting.GRAY)
                : Component.translatable("voidworks.jade.displacer.fed", fed.getCount(), fed.getHoverName()));
        lines.add(Component.translatable("voidworks.jade.displacer.harvests_left", harvestsLeft));
        // Only when there is a next upgrade to price.
        if (nextPrice.isPresent()) {
            lines.add(Component.translatable("voidworks.jade.displacer.upgrades", levels, nextPrice.getAsLong())
                    .withStyle(ChatFormatting.GRAY));
        }
        // Shown as paid against total, for example 40 of 100.
        upgrade.ifPresent(payment -> lines.add(
                Component.translatable("voidworks.jade.displacer.upgrading", payment.paid(), payment.price())));
        stall.ifPresent(reason -> lines.add(Component.translatable(stallKey(reason)).withStyle(ChatFormatting.RED)));
        return lines;
    }

    /**
     * The switch covers every `Stall` constant, so a new constant needs a translation key here.
     */
    private static String stallKey(DisplacerBlockEntity.Stall stall) {
        return switch (stall) {
            case PRESSURE_TOO_HIGH -> "voidworks.jade.displacer.stall.pressure_too_high";
            case NETWORK_FULL -> "voidworks.jade.displacer.stall.network_full";
            case OUTPUT_FULL -> "voidworks.jade.displacer.stall.output_full";
            case TANK_FULL -> "voidworks.jade.displacer.stall.tank_full";
            case OUTPUT_UNEMPTIED -> "voidworks.jade.displacer.stall.output_unemptied";
            case UPGRADE_UNPAID -> "voidworks.jade.displacer.stall.upgrade_unpaid";
        };
    }
}
