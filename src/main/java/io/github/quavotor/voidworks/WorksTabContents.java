/*
 * Puts the mod's blocks and items into the creative tab identified by WorksTab.KEY when that tab's
 * contents are built, and leaves every other tab's event untouched. The items are accepted in a
 * fixed sequence, and the tab lists them in that sequence: the three displacers, then the
 * chambers, crucible and well parts with the siphons, then the two dragon eggs.
 */
package io.github.quavotor.voidworks;

import io.github.quavotor.libworks.WorksTab;

import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * What the tab holds in the inventory: every block and item has to be put here, or the tab leaves it out.
 */
final class WorksTabContents {

    private WorksTabContents() {
    }

    static void add(BuildCreativeModeTabContentsEvent event) {
        // The event is raised once for each tab, so returning here keeps these entries out of
        // every other tab.
        if (event.getTabKey() != WorksTab.KEY) {
            return;
        }
        event.accept(VoidworksBlocks.OVERWORLD_DISPLACER_ITEM.get());
        event.accept(VoidworksBlocks.NETHER_DISPLACER_ITEM.get());
        event.accept(VoidworksBlocks.END_DISPLACER_ITEM.get());

        event.accept(VoidworksBlocks.MUTATION_CHAMBER_ITEM.get());
        event.accept(VoidworksBlocks.UNMAKING_CHAMBER_ITEM.get());
        event.accept(VoidworksBlocks.VOID_CRUCIBLE_ITEM.get());
        event.accept(VoidworksBlocks.VOID_WELL_ITEM.get());
        event.accept(VoidworksBlocks.WELL_CASING_ITEM.get());
        event.accept(VoidworksBlocks.WELL_RIM_ITEM.get());
        event.accept(VoidworksBlocks.WELL_HATCH_ITEM.get());
        event.accept(VoidworksBlocks.WELL_HATCH_REQUESTER_ITEM.get());
        event.accept(VoidworksItems.VOID_SIPHON.get());
        event.accept(VoidworksItems.RESONANT_VOID_SIPHON.get());
        event.accept(VoidworksItems.DRACONIC_VOID_SIPHON.get());

        event.accept(VoidworksBlocks.DRAINED_DRAGON_EGG_ITEM.get());
        event.accept(VoidworksBlocks.MATTER_DRAGON_EGG_ITEM.get());
    }
}
