/*
 * Builds the well core's overlay data on the server, carries it to the client as a packet value
 * and turns it into text lines there. of gathers the core's label, its owner's name, its wholeness
 * and its fill target, plus the capacity of the voidstone network at the core. lines then lays out
 * three or four lines in a fixed order: label, an optional red warning, the target or reservoir
 * line, and the owner line.
 */
package io.github.quavotor.voidworks.well;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.network.MoteNetwork;
import io.github.quavotor.voidworks.network.VoidstoneNetworks;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;

/**
 * What the well core's overlay shows, computed on the server from the core and the capacity
 * of its network.
 */
public record WellReport(Component label, Optional<String> owner, boolean whole,
        FillTarget target, long capacity) {

    /**
     * Targets travel as their ordinal, so server and client must list the FillTarget constants in
     * the same order.
     */
    private static final StreamCodec<ByteBuf, FillTarget> TARGET_CODEC = ByteBufCodecs.idMapper(
            ordinal -> FillTarget.values()[ordinal], Enum::ordinal);

    /**
     * Fields are written and read in this order and handed back to the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WellReport> STREAM_CODEC =
            StreamCodec.composite(
                    ComponentSerialization.STREAM_CODEC, WellReport::label,
                    ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), WellReport::owner,
                    ByteBufCodecs.BOOL, WellReport::whole,
                    TARGET_CODEC, WellReport::target,
                    ByteBufCodecs.VAR_LONG, WellReport::capacity,
                    WellReport::new);

    public static WellReport of(VoidWellBlockEntity well, ServerLevel level) {
        // A core that sits in no network reports the configured well capacity instead.
        long capacity = VoidstoneNetworks.of(level).at(well.getBlockPos())
                .map(MoteNetwork::capacity)
                .orElse((long) VoidworksConfig.wellCapacity());
        return new WellReport(well.label(), well.owner().map(NameAndId::name),
                well.whole(level), well.target(), capacity);
    }

    public List<Component> lines() {
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(label);
        if (!whole) lines.add(Component.translatable("voidworks.jade.well.not_whole")
                .withStyle(ChatFormatting.RED));
        // An empty count means the target gives no mote figure for this capacity, so the reservoir
        // line stands in its place.
        var motes = target.motes(capacity);
        lines.add(motes.isPresent()
                ? Component.translatable("voidworks.jade.well.target",
                        target.label(), motes.getAsLong())
                : Component.translatable("voidworks.jade.well.reservoir"));
        // A well with no owner gets the no-owner line rather than a blank name.
        lines.add(owner.<Component>map(name ->
                        Component.translatable("voidworks.jade.well.owner", name))
                .orElseGet(() -> Component.translatable("voidworks.jade.well.no_owner")));
        return lines;
    }
}
