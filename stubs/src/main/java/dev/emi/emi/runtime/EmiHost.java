// Stand-in for EMI's plugin loading and recipe pages: loads @EmiEntrypoint plugins and records what each recipe page holds.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;
import java.util.ArrayList;
import java.util.List;

/** One EMI reload: every recipe with the widgets of its page. */
public final class EmiHost {
    private final List<Page> pages = new ArrayList<>();

    /** A recipe and the widgets it added to its page, in the order it added them. */
    public record Page(EmiRecipe recipe, List<Widget> widgets) {}

    private EmiHost() {}

    /**
     * Reloads as EMI does: each {@link EmiEntrypoint} class is made with its no-argument
     * constructor and registers; then every recipe lays out its page.
     */
    public static EmiHost reload(Class<?>... pluginClasses) {
        var host = new EmiHost();
        var recipes = new ArrayList<EmiRecipe>();
        var registry = new EmiRegistry() {
            @Override
            public void addCategory(EmiRecipeCategory category) {}

            @Override
            public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {}

            @Override
            public void addRecipe(EmiRecipe recipe) {
                recipes.add(recipe);
            }
        };
        for (var type : pluginClasses) {
            if (!type.isAnnotationPresent(EmiEntrypoint.class) || !EmiPlugin.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(type + " is not an @EmiEntrypoint EmiPlugin");
            }
            try {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                ((EmiPlugin) constructor.newInstance()).register(registry);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make the EMI plugin " + type.getName(), e);
            }
        }
        for (var recipe : recipes) host.pages.add(new Page(recipe, layOut(recipe)));
        return host;
    }

    private static List<Widget> layOut(EmiRecipe recipe) {
        var widgets = new ArrayList<Widget>();
        recipe.addWidgets(new WidgetHolder() {
            @Override
            public <T extends Widget> T add(T widget) {
                widgets.add(widget);
                return widget;
            }
        });
        return List.copyOf(widgets);
    }

    /** Every recipe's page, in the order the recipes were added. */
    public List<Page> pages() {
        return List.copyOf(pages);
    }
}
