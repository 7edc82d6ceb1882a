/*
 * Shows one ladder rung for one machine. The constructor folds the accepted base items into a
 * single ingredient and makes upgrade.result() the only output. addWidgets draws the input, an
 * arrow and the output. For the mutation chamber it then adds the cost and the chance as a whole
 * percent. For the void crucible it adds, once the config has loaded, the crucible time for the
 * cost as a duration.
 */
package io.github.quavotor.voidworks.compat.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import io.github.quavotor.voidworks.VoidworksConfig;
import io.github.quavotor.voidworks.mutation.CrucibleTime;
import io.github.quavotor.voidworks.mutation.Upgrade;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.Item;

/** One rung of one ladder: any of the base items upgrades to the next, for a cost and a chance. */
final class UpgradeEmiRecipe extends BasicEmiRecipe {

    /** Text colour: opaque mid grey (0xFF808080). */
    private static final int GREY = -8355712;

    /** Which machine runs this recipe. */
    enum Machine {
        MUTATION_CHAMBER("mutation_chamber"), VOID_CRUCIBLE("void_crucible");

        /**
         * This string is the segment that id writes after /upgrade/, and it matches the path of
         * the category that UpgradeEmiPlugin creates for the same machine.
         */
        private final String name;

        Machine(String name) {
            this.name = name;
        }
    }

    private final Machine machine;
    private final Upgrade<Item> upgrade;

    UpgradeEmiRecipe(EmiRecipeCategory category, Machine machine, Upgrade<Item> upgrade, Set<Item> items) {
        super(category, id(machine, upgrade), 112, 44);
        this.machine = machine;
        this.upgrade = upgrade;
        // Each alternative holds upgrade.count() of one base item, so any one of them fills the
        // single input slot that addWidgets reads as index 0.
        inputs.add(EmiIngredient.of(items.stream().map(item -> EmiStack.of(item, upgrade.count())).toList()));
        outputs.add(EmiStack.of(upgrade.result()));
    }

    /** Built from the machine and every part of the rung, so each recipe gets its own id. */
    private static Identifier id(Machine machine, Upgrade<Item> upgrade) {
        Identifier result = BuiltInRegistries.ITEM.getKey(upgrade.result());
        // The chance is scaled to thousandths and rounded so the id holds an integer; for example,
        // a chance of 0.125 becomes 125.
        return Identifier.fromNamespaceAndPath("voidworks", "/upgrade/" + machine.name + "/"
                + result.getNamespace() + "/" + result.getPath() + "/" + upgrade.count() + "/"
                + upgrade.cost() + "/" + Math.round(upgrade.chance() * 1000.0));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 0, 0);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 24, 1);
        widgets.addSlot(outputs.get(0), 54, 0).recipeContext(this);

        switch (machine) {
            case MUTATION_CHAMBER -> {
                widgets.addText(Component.translatable("voidworks.emi.cost", upgrade.cost()),
                        0, 22, GREY, false);
                // The chance is shown as a whole percent, so 0.125 gives 12.5, which rounds to 13.
                widgets.addText(Component.translatable("voidworks.emi.chance",
                                Math.round(upgrade.chance() * 100.0)),
                        0, 33, GREY, false);
            }
            case VOID_CRUCIBLE -> {
                if (VoidworksConfig.loaded()) {
                    /* Crucible time for this rung's cost, shown as a duration. */
                    double ticks = new CrucibleTime(VoidworksConfig.crucibleTicks())
                            .ticks(upgrade.cost(), CrucibleTime.END_PRESSURE, 1);
                    // The tick count is rounded up and clamped to Integer.MAX_VALUE before the int
                    // cast. It is then formatted at 20 ticks per second, so 45.2 ticks become 46
                    // ticks, about 2.3 seconds.
                    String time = StringUtil.formatTickDuration(
                            (int) Math.min(Math.ceil(ticks), Integer.MAX_VALUE), 20);
                    widgets.addText(Component.literal(time), 0, 22, GREY, false);
                }
            }
        }
    }
}
