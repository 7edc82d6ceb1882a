/*
 * Listens for item tooltips on the NeoForge event bus and, for an item with a density tag, inserts
 * one gray line giving its density, plus its mote worth once the config has loaded.
 */
package io.github.quavotor.voidworks.displacer;

import io.github.quavotor.voidworks.VoidworksConfig;

import java.util.OptionalInt;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Adds an item's density, and its mote worth once the config is loaded, to the item's tooltip. */
public final class DensityTooltip {
    private DensityTooltip() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(DensityTooltip::onItemTooltip);
    }

    private static void onItemTooltip(ItemTooltipEvent event) {
        // Density.of gives 0 for empty or untagged stacks, so those get no line.
        int density = Density.of(ItemResource.of(event.getItemStack()));
        if (density > 0) {
            OptionalInt motes = VoidworksConfig.loaded() ? OptionalInt.of(VoidworksConfig.motes(density)) : OptionalInt.empty();
            // Index 1 puts the line just after the tooltip's first line.
            event.getToolTip().add(1, line(density, motes));
        }
    }

    /** The gray density line, with the mote count when it is known. */
    static Component line(int density, OptionalInt motes) {
        // A count of exactly 1 picks the singular key; any other count, 0 included, takes the
        // plural.
        MutableComponent line = motes.isEmpty()
                ? Component.translatable("voidworks.density.tooltip", density)
                : Component.translatable(motes.getAsInt() == 1
                        ? "voidworks.density.tooltip.mote" : "voidworks.density.tooltip.motes",
                        density, motes.getAsInt());
        return line.withStyle(ChatFormatting.GRAY);
    }
}
