// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder: what a recipe adds its page's widgets to.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;

/** Widgets are recorded, not drawn, so positions, colours and shadows are not kept. */
public interface WidgetHolder {
    <T extends Widget> T add(T widget);

    default SlotWidget addSlot(EmiIngredient ingredient, int x, int y) {
        return add(new SlotWidget(ingredient, x, y));
    }

    default TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget());
    }

    default TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text));
    }
}
