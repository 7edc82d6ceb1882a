// Stand-in for EMI's dev.emi.emi.api.render.EmiTexture: a region of a texture EMI draws.
package dev.emi.emi.api.render;

import net.minecraft.resources.Identifier;

public class EmiTexture {
    /** EMI's empty recipe arrow. */
    public static final EmiTexture EMPTY_ARROW = new EmiTexture(Identifier.fromNamespaceAndPath("emi", "textures/gui/widgets.png"), 44, 0, 24, 17);

    /** The texture and its region only matter when drawing, which the stand-in does not do. */
    public EmiTexture(Identifier texture, int u, int v, int width, int height) {}
}
