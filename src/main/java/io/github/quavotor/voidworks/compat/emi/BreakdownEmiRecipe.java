/*
 * Lays out one breakdown in EMI. The constructor puts a single input stack of breakdown.count()
 * items into inputs and one output stack per returns() entry into outputs. addWidgets then draws
 * the input slot, an arrow and a fixed 3×3 output grid. Below these it adds the cost line and,
 * once the config has loaded, the yield range as percentages.
 */
package io.github.quavotor.voidworks.compat.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.mutation.Breakdown;
import io.github.quavotor.voidworks.mutation.UnmakingYield;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** One breakdown: a stack of the item in, what it gives back, and what it costs. */
final class BreakdownEmiRecipe extends BasicEmiRecipe {

    /** Text colour: opaque mid grey (0xFF808080). */
    private static final int GREY = -8355712;

    /**
     * This is the left edge of the output grid, placed right of the input slot at x 0 and the
     * arrow at x 21.
     */
    private static final int GRID_X = 48;

    private final Breakdown<Item> breakdown;

    BreakdownEmiRecipe(EmiRecipeCategory category, Item item, Breakdown<Item> breakdown) {
        // The id comes from the item's registry key, so the id is determined by the input item.
        // The display area is 102 by 78.
        super(category, id(item), 102, 78);
        this.breakdown = breakdown;
        inputs.add(EmiStack.of(item, breakdown.count()));
        breakdown.returns().forEach((ingredient, count) -> outputs.add(EmiStack.of(ingredient, count)));
    }

    private static Identifier id(Item item) {
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        return Identifier.fromNamespaceAndPath("voidworks", "/unmaking/" + key.getNamespace() + "/" + key.getPath());
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // Index 0 is the only input, since the constructor adds exactly one.
        widgets.addSlot(inputs.get(0), 0, 18);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 21, 19);

        /* 3×3 output grid; slots past the outputs stay empty. */
        for (int slot = 0; slot < 9; slot++) {
            EmiStack stack = slot < outputs.size() ? outputs.get(slot) : EmiStack.EMPTY;
            // Slots run row by row in steps of 18. For example, slot 4 lands at x 48 + 1·18 = 66
            // and y 1·18 = 18.
            SlotWidget widget = widgets.addSlot(stack, GRID_X + (slot % 3) * 18, (slot / 3) * 18);
            // Only slots holding a real output get this recipe as context; the padding slots are
            // left without it.
            if (slot < outputs.size()) widget.recipeContext(this);
        }

        widgets.addText(Component.translatable("voidworks.emi.cost", breakdown.cost()),
                0, 57, GREY, false);

        // The yield line is left out until the config has loaded, because the start and cap values
        // come from it.
        if (VoidworksConfig.loaded()) {
            UnmakingYield yield = VoidworksConfig.unmakingYield();
            widgets.addText(Component.translatable("voidworks.emi.yield", percent(yield.start()), percent(yield.cap())),
                    0, 68, GREY, false);
        }
    }

    /** The fraction as a whole percentage. */
    private static long percent(double fraction) {
        // For example, 0.25 gives 25, and 0.125 gives 12.5, which rounds to 13.
        return Math.round(fraction * 100);
    }
}
