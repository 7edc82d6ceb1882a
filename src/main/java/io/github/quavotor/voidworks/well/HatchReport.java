/*
 * Sums up a well hatch for display on the client. of takes the hatch's mode and request and asks
 * DragonRouting what it holds and may pay. STREAM_CODEC carries those three fields, and lines
 * turns them into translatable text. A provider shows a payment line or the stall toll, and only
 * while it holds something. Any other mode shows whether it requests.
 */
package io.github.quavotor.voidworks.well;

import io.github.quavotor.voidworks.dragon.DragonRouting;
import io.github.quavotor.voidworks.dragon.Payable;
import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;

/**
 * What a hatch reports: its mode, the request it holds, and what it holds and may pay
 * as routed to the dragon.
 */
public record HatchReport(WellHatches.Mode mode, Optional<WellHatches.Request> request, Optional<Payable> payable) {
    /**
     * The mode travels as its ordinal and is read back by indexing values(), so reordering the
     * Mode constants changes what a sent number means to the receiver.
     */
    private static final StreamCodec<ByteBuf, WellHatches.Mode> MODE_CODEC =
            ByteBufCodecs.idMapper(ordinal -> WellHatches.Mode.values()[ordinal], WellHatches.Mode::ordinal);

    /**
     * A request is written as its item's registry entry, then its stack count as a variable-length
     * int; the registry lookup is why this codec needs a RegistryFriendlyByteBuf.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, WellHatches.Request> REQUEST_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.registry(Registries.ITEM), WellHatches.Request::item,
                    ByteBufCodecs.VAR_INT, WellHatches.Request::stacks,
                    WellHatches.Request::new);

    /**
     * holds goes out first, then payable, both as variable-length longs, matching the Payable
     * constructor's order.
     */
    private static final StreamCodec<io.netty.buffer.ByteBuf, Payable> PAYABLE_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, Payable::holds,
                    ByteBufCodecs.VAR_LONG, Payable::payable,
                    Payable::new);

    /**
     * Each optional is written with a presence flag ahead of its value, so an absent request or
     * payable costs only that flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HatchReport> STREAM_CODEC =
            StreamCodec.composite(
                    MODE_CODEC, HatchReport::mode,
                    ByteBufCodecs.optional(REQUEST_CODEC), HatchReport::request,
                    ByteBufCodecs.optional(PAYABLE_CODEC), HatchReport::payable,
                    HatchReport::new);

    public static HatchReport of(WellHatches.Hatch hatch, MinecraftServer server) {
        return new HatchReport(hatch.mode(), hatch.request(), DragonRouting.payable(server, hatch));
    }

    /**
     * What the hatch tells a reader: a holding provider shows the stall toll when it can
     * pay nothing, else its payment; any other hatch shows whether it requests.
     */
    public List<Component> lines() {
        if (mode == WellHatches.Mode.PROVIDER) {
            // A provider with no payable, or one holding nothing, yields an empty list. For
            // example, holds 5 with payable 0 gives the stall toll line, and holds 5 with payable
            // 3 gives the payable line with 5 and 3.
            return payable
                    .filter(lifting -> lifting.holds() > 0)
                    .map(lifting -> lifting.payable() == 0
                            ? List.<Component>of(Component.translatable("voidworks.jade.hatch.stall.toll"))
                            : List.<Component>of(Component.translatable(
                            "voidworks.jade.hatch.payable", lifting.holds(), lifting.payable())))
                    .orElse(List.of());
        }
        // Every mode other than PROVIDER reaches here and gives exactly one line.
        return List.of(Component.translatable(
                request.isPresent() ? "voidworks.jade.hatch.requesting" : "voidworks.jade.hatch.requesting_nothing"));
    }
}
