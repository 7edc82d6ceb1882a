// Stand-in for EMI's dev.emi.emi.api.widget.SlotWidget: a slot showing an ingredient on a recipe page.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

public class SlotWidget extends Widget {
    protected final EmiIngredient stack;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    /** Marks the slot as holding {@code recipe}'s output, which only drawing and clicking use. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        return this;
    }
}
