package io.github.quavotor.voidworks.siphon;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.VoidworksItems;
import io.github.quavotor.voidworks.butterfly.GradeColor;
import io.github.quavotor.voidworks.butterfly.MoteFlight;
import io.github.quavotor.voidworks.dormant.Dormancy;
import io.github.quavotor.voidworks.energy.MoteResource;
import io.github.quavotor.voidworks.energy.VoidEnergy;
import io.github.quavotor.voidworks.pressure.HarvestKind;
import io.github.quavotor.voidworks.pressure.KnownPressure;
import io.github.quavotor.voidworks.pressure.VoidPressure;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;

/**
 * A Siphon: carries motes harvested from the world and pays them out to dormant machines.
 */
public final class VoidSiphonItem extends Item {

    private final SiphonTier tier;

    public VoidSiphonItem(SiphonTier tier, Item.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public SiphonTier tier() {
        return tier;
    }

    public int capacity() {
        // This is read from the config on each call, not fixed when the item is made.
        return VoidworksConfig.siphonCapacity(tier);
    }

    public int rate() {
        return VoidworksConfig.siphonRate(tier);
    }

    /** The mote handler over the Siphon the access points at. */
    static SiphonMoteHandler moteStore(ItemAccess siphon) {
        // The access must point at a VoidSiphonItem, or the cast throws.
        return new SiphonMoteHandler(siphon, ((VoidSiphonItem) siphon.getResource().getItem()).capacity());
    }

    /** The mote handler for the Siphon in the given hand; the off hand is inventory slot 40. */
    public static ResourceHandler<MoteResource> motesInHand(Player player, InteractionHand hand) {
        return moteStore(hand == InteractionHand.MAIN_HAND
                ? ItemAccess.forPlayerSlot(player, player.getInventory().getSelectedSlot())
                : ItemAccess.forPlayerSlot(player, Inventory.SLOT_OFFHAND));
    }

    public static SiphonMotes heldMotes(ItemStack stack) {
        return stack.getOrDefault(VoidworksItems.SIPHON_MOTES.get(), SiphonMotes.EMPTY);
    }

    public static SiphonMode mode(ItemStack stack) {
        // A Siphon without a mode set charges
        return stack.getOrDefault(VoidworksItems.SIPHON_MODE.get(), SiphonMode.CHARGE);
    }

    /** Pays a dormant machine from the Siphon in the used hand, if the Siphon is emptying.
     *  Does nothing while sneaking. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        var player = context.getPlayer();
        var level = context.getLevel();
        var pos = context.getClickedPos();
        var state = level.getBlockState(pos);
        // Only a dormant machine, and not while sneaking
        if (player == null || player.isSecondaryUseActive()) return InteractionResult.PASS;
        // The state's property is checked first, so only a dormant block's entity is looked at.
        if (!state.hasProperty(Dormancy.DORMANT) || !state.getValue(Dormancy.DORMANT)) return InteractionResult.PASS;

        if (level instanceof ServerLevel server) {
            if (!(level.getBlockEntity(pos) instanceof Dormancy.Holder machine)) return InteractionResult.PASS;
            var refusal = machine.refusesPayment();
            if (refusal.isPresent()) {
                // A refusal still counts as the use being handled, so the message is all that
                // happens.
                player.sendOverlayMessage(refusal.get());
                return InteractionResult.SUCCESS;
            }
            // Only an emptying Siphon pays
            if (mode(context.getItemInHand()) != SiphonMode.EMPTY) {
                player.sendOverlayMessage(Component.translatable("voidworks.siphon.pay.charging"));
                return InteractionResult.FAIL;
            }
            // This pays from the hand that was used, which may be the off hand. Harvesting is main
            // hand only.
            long paid = machine.dormancy().payFrom(server, motesInHand(player, context.getHand()),
                    MoteFlight.aimAt(player));
            player.sendOverlayMessage(paid > 0
                    ? machine.dormancy().status()
                    : Component.translatable("voidworks.siphon.pay.nothing"));
            // FAIL when nothing moved, even though a message is shown.
            return paid > 0 ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        } else {
            // The server decides; the client just succeeds
            return InteractionResult.SUCCESS;
        }
    }

    /** Sneak-use flips the mode; otherwise the main hand harvests the block looked at. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (player.isSecondaryUseActive()) {
            // Only the server writes the mode. Both sides return SUCCESS.
            if (level instanceof ServerLevel) {
                SiphonMode mode = mode(stack).flipped();
                stack.set(VoidworksItems.SIPHON_MODE.get(), mode);
                player.sendOverlayMessage(Component.translatable("voidworks.siphon.mode." + mode.getSerializedName()));
            }
            return InteractionResult.SUCCESS;
        }

        // Harvesting is main hand only
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        if (level instanceof ServerLevel server) {
            var kind = VoidPressure.harvestKind(server);
            // ray-cast bc we might be aiming into fluid
            BlockHitResult hit = getPlayerPOVHitResult(level, player,
                    kind == HarvestKind.NETHER ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);

            // A ray that hits no block gets the same answer harvest would give for this dimension.
            SiphonHarvest.Outcome outcome = hit.getType() == HitResult.Type.BLOCK
                    ? SiphonHarvest.harvest(server, player, hit, kind)
                    : kind == HarvestKind.NONE
                            ? SiphonHarvest.Outcome.NO_HARVEST_HERE
                            : SiphonHarvest.Outcome.NOTHING_TO_HARVEST;
            // Every outcome other than HARVESTED is shown to the player and fails the use.
            if (outcome != SiphonHarvest.Outcome.HARVESTED) {
                player.sendOverlayMessage(outcome.message());
                return InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /** The bar shows once the config is loaded and the Siphon holds any motes. */
    public boolean isBarVisible(ItemStack stack) {
        // Capacity comes from the config, so no bar is drawn before it loads.
        return VoidworksConfig.loaded() && heldMotes(stack).total() > 0;
    }

    public int getBarWidth(ItemStack stack) {
        // For example, 128 of 256 gives 6.5, which rounds to 7 of 13. The clamp keeps a full bar
        // when the config lowers capacity below what is held.
        return Mth.clamp(Math.round(13.0f * heldMotes(stack).total() / capacity()), 0, 13);
    }

    /** The bar takes the colour of the highest grade held. */
    public int getBarColor(ItemStack stack) {
        var motes = heldMotes(stack).byGrade();
        // The map is sorted, so lastKey is the highest grade held. The mask drops any alpha bits,
        // and an empty Siphon is white.
        return motes.isEmpty() ? 0xFFFFFF : GradeColor.of(motes.lastKey()) & 0xFFFFFF;
    }

    /** Lists the held motes by grade, what they are worth here, and the mode. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> text, TooltipFlag tooltipFlag) {
        var motes = heldMotes(stack);
        // The held-of-capacity line needs the config for capacity. The per-grade lines do not.
        if (VoidworksConfig.loaded())
            text.accept(Component.translatable("voidworks.siphon.tooltip.held", motes.total(), capacity())
                    .withStyle(ChatFormatting.GRAY));
        motes.byGrade().forEach((grade, count) -> text.accept(
                Component.translatable("voidworks.siphon.tooltip.grade", grade, count)
                        .withColor(GradeColor.of(grade) & 0xFFFFFF)));
        // What they are worth at the pressure known here
        if (motes.total() > 0) {
            // The worth lines appear only when a pressure is known here.
            KnownPressure.here().ifPresent(pressure -> {
                long worth = VoidEnergy.worth(motes.byGrade(), pressure);
                text.accept(Component.translatable("voidworks.siphon.tooltip.worth", worth)
                        .withStyle(ChatFormatting.GRAY));
                // ...and in FE, when the viewer wears or holds something FE-charged
                Player viewer = KnownPressure.viewer();
                // The FE rate comes from the config, so this line also needs it loaded.
                if (VoidworksConfig.loaded() && viewer != null && FeCharging.wearsOrHolds(viewer))
                    text.accept(Component.translatable("voidworks.siphon.tooltip.fe",
                            worth * VoidworksConfig.fePerVoidEnergy()).withStyle(ChatFormatting.GRAY));
            });
        }
        text.accept(Component.translatable("voidworks.siphon.tooltip." + mode(stack).getSerializedName())
                        .withStyle(ChatFormatting.DARK_PURPLE));
    }

}
