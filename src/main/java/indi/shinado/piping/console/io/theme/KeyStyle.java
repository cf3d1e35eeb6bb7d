/*
 * Carries how one key is drawn: a style int, a theme color, a background color and a ShadowLayer,
 * all fixed when the object is built. Only the horizontal and vertical padding can change
 * afterwards, through their setters. The constructor checks nothing, so a null ShadowLayer or a
 * negative padding is stored as given and handed back unchanged by the getters.
 */
package indi.shinado.piping.console.io.theme;

import kotlin.Metadata;

@Metadata
public final class KeyStyle {

    private final int style;
    private final int themeColor;
    private final int backgroundColor;
    private final ShadowLayer shadowLayer;
    private int paddingHorizontal;
    private int paddingVertical;

    public KeyStyle(int style, int themeColor, int backgroundColor, ShadowLayer shadowLayer, int paddingHorizontal, int paddingVertical) {
        this.style = style;
        this.themeColor = themeColor;
        this.backgroundColor = backgroundColor;
        this.shadowLayer = shadowLayer;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getPaddingHorizontal() {
        return this.paddingHorizontal;
    }

    public final void setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
    }

    public final int getPaddingVertical() {
        return this.paddingVertical;
    }

    public final void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public final ShadowLayer getShadowLayer() {
        return this.shadowLayer;
    }

    public final int getStyle() {
        return this.style;
    }

    public final int getThemeColor() {
        return this.themeColor;
    }

}
