/*
 * Carries one unmaking chamber's state from server to client and turns it into overlay lines. The
 * server builds a report with `of`, and `STREAM_CODEC` writes it and reads it back. The client
 * then calls `lines`, which reads only the record's own fields, so it never touches the block
 * entity. `stallLine` and `returns` format the parts that need more than one translation key.
 */
package io.github.quavotor.voidworks.mutation;

import io.github.quavotor.voidworks.energy.TouchingMotes;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * What the unmaking chamber's overlay shows: read from the chamber on the server, sent over
 * the wire, and turned into lines on the client.
 */
public record UnmakingReport(
        ItemStack input,
        Optional<Shown> breakdown,
        double yield,
        boolean awake,
        Optional<Long> worth,
        Optional<UnmakingChamberBlockEntity.Stall> stall
) {
    /**
     * Stalls travel as their enum ordinal, so both sides must declare the constants in the same
     * order; reordering or inserting one changes which stall a number decodes to.
     */
    private static final StreamCodec<ByteBuf, UnmakingChamberBlockEntity.Stall> STALL_CODEC =
            ByteBufCodecs.idMapper(ordinal -> UnmakingChamberBlockEntity.Stall.values()[ordinal],
                    UnmakingChamberBlockEntity.Stall::ordinal);

    /**
     * Fields are written and read in this listed order, which must stay aligned with the
     * constructor's parameter order; the optional item codec is needed because the input slot may
     * be empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnmakingReport> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC, UnmakingReport::input,
                    ByteBufCodecs.optional(Shown.STREAM_CODEC), UnmakingReport::breakdown,
                    ByteBufCodecs.DOUBLE, UnmakingReport::yield,
                    ByteBufCodecs.BOOL, UnmakingReport::awake,
                    ByteBufCodecs.optional(ByteBufCodecs.VAR_LONG), UnmakingReport::worth,
                    ByteBufCodecs.optional(STALL_CODEC), UnmakingReport::stall,
                    UnmakingReport::new
            );

    /** Reads the chamber; the mote worth is only read while it is awake. */
    public static UnmakingReport of(UnmakingChamberBlockEntity chamber, ServerLevel level) {
        // Each return becomes a stack of its item at its full count, so the overlay shows what a
        // breakdown gives at full yield, not what a roll returns.
        Optional<Shown> breakdown = chamber.breakdown()
                .map(next -> new Shown(next.count(),
                        next.returns().entrySet().stream()
                                .map(entry -> new ItemStack(entry.getKey(), entry.getValue()))
                                .toList(),
                        next.cost()));
        boolean awake = chamber.dormancy().awake();
        // A dormant chamber reports no worth, which in turn keeps the mote line out of `lines`.
        Optional<Long> worth = awake
                ? TouchingMotes.totalWorth(level, chamber.getBlockPos())
                : Optional.empty();

        return new UnmakingReport(chamber.input(), breakdown, chamber.currentYield(), awake, worth,
                chamber.stall(level));
    }

    /**
     * Order of lines: empty-slot note, breakdown, yield, mote worth, then either the stall or the
     * working note.
     */
    public List<Component> lines() {
        ArrayList<Component> lines = new ArrayList<>();

        if (this.input.isEmpty()) {
            lines.add(Component.translatable("voidworks.jade.unmaking.empty").withStyle(ChatFormatting.GRAY));
        }

        this.breakdown.ifPresent(next -> lines.add(Component.translatable("voidworks.jade.unmaking.breakdown",
                next.count(), returns(next), next.cost())));

        // Yield is shown as a rounded percentage, e.g. 0.375 gives Math.round(37.5) = 38.
        lines.add(Component.translatable("voidworks.jade.unmaking.yield", Math.round(this.yield * 100)));

        // without a mote store the stall line already says so
        boolean noStore = this.stall.equals(Optional.of(UnmakingChamberBlockEntity.Stall.NO_MOTE_STORE));

        if (this.awake && !noStore) {
            lines.add(TouchingMotes.describe(this.worth));
        }

        // A stall is shown even while dormant, since the chamber reports its pre-payment stalls
        // without checking dormancy; the green note needs both an awake chamber and a non-empty
        // slot.
        if (this.stall.isPresent()) {
            lines.add(stallLine(this.stall.get()).withStyle(ChatFormatting.RED));
        } else if (this.awake && !this.input.isEmpty()) {
            lines.add(Component.translatable("voidworks.jade.unmaking.breaking_down").withStyle(ChatFormatting.GREEN));
        }

        return lines;
    }

    /**
     * Joins every return with ", ", each formatted through the ingredient key with its count and
     * hover name; no returns gives an empty component.
     */
    private static Component returns(Shown shown) {
        MutableComponent joined = Component.empty();

        for (int i = 0; i < shown.returns().size(); i++) {
            ItemStack stack = shown.returns().get(i);

            if (i > 0) {
                joined.append(", ");
            }

            joined.append(Component.translatable("voidworks.jade.unmaking.ingredient", stack.getCount(), stack.getHoverName()));
        }

        return joined;
    }

    private MutableComponent stallLine(UnmakingChamberBlockEntity.Stall stall) {
        return switch (stall) {
            case NO_BREAKDOWN -> Component.translatable("voidworks.jade.unmaking.stall.no_breakdown");
            // The shortfall is the breakdown's count minus what the slot holds, e.g. 4 needed and
            // 1 held gives 3.
            case TOO_FEW -> UpgradeLines.tooFew(this.breakdown.map(shown -> shown.count() - this.input.getCount()).orElse(0));
            case OUTPUT_FULL -> Component.translatable("voidworks.jade.unmaking.stall.output_full");
            case NO_MOTE_STORE -> Component.translatable("voidworks.motes.none_touching");
            case CANNOT_AFFORD -> Component.translatable("voidworks.jade.chamber.stall.cannot_afford");
        };
    }

    /** One slot's breakdown: {@code count} of the input makes these, for {@code cost} void energy. */
    public record Shown(int count, List<ItemStack> returns, long cost) {
        static final StreamCodec<RegistryFriendlyByteBuf, Shown> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Shown::count,
                ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()), Shown::returns,
                ByteBufCodecs.VAR_LONG, Shown::cost,
                Shown::new
        );
    }
}
