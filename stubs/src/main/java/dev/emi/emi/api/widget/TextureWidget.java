// Stand-in for EMI's dev.emi.emi.api.widget.TextureWidget: a texture region drawn on a recipe page.
package dev.emi.emi.api.widget;

public class TextureWidget extends Widget {
    TextureWidget() {}
}
