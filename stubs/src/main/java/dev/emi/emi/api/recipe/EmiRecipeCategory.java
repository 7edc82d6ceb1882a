// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory: a named group of recipes with an icon.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.render.EmiRenderable;
import net.minecraft.resources.Identifier;

public class EmiRecipeCategory {
    public EmiRecipeCategory(Identifier id, EmiRenderable icon) {}
}
