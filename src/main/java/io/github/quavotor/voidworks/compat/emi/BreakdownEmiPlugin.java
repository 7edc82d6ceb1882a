/*
 * Registers a single EMI category for the unmaking chamber and adds one BreakdownEmiRecipe for
 * each entry in KnownBreakdowns.all(). The chamber's block item serves as both the category icon
 * and its workstation. Each map key becomes the input item of its own recipe.
 */
package io.github.quavotor.voidworks.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import io.github.quavotor.voidworks.VoidworksBlocks;
import io.github.quavotor.voidworks.mutation.KnownBreakdowns;

import net.minecraft.resources.Identifier;

/**
 * Shows every breakdown in {@code KnownBreakdowns} as an EMI recipe of the unmaking chamber.
 */
@EmiEntrypoint
public final class BreakdownEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        EmiStack chamber = EmiStack.of(VoidworksBlocks.UNMAKING_CHAMBER_ITEM.get());
        EmiRecipeCategory category = new EmiRecipeCategory(
                Identifier.fromNamespaceAndPath("voidworks", "unmaking_chamber"), chamber);

        registry.addCategory(category);
        registry.addWorkstation(category, chamber);

        // Every recipe gets the same category object, so all breakdowns are listed under the
        // chamber. The map's key is passed on as the input item and its value as the breakdown.
        KnownBreakdowns.all().forEach((item, breakdown) ->
                registry.addRecipe(new BreakdownEmiRecipe(category, item, breakdown)));
    }
}
