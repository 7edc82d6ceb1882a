// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe: one recipe page.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public interface EmiRecipe {
    @Nullable Identifier getId();

    /** Adds the page's widgets. */
    void addWidgets(WidgetHolder widgets);
}
