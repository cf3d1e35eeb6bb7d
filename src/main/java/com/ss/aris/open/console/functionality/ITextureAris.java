/*
 * Contract for a text-colour target that reports default and theme text colours and sets a colour
 * for each ColorType category.
 */
package com.ss.aris.open.console.functionality;

import com.ss.berris.TextColorTarget;

public interface ITextureAris extends TextColorTarget {
    int getDefaultTextColor(ColorType type);

    int getThemeTextColor();

    void setTextColor(ColorType type, int color);

    enum ColorType {
        BASE, INIT, FEED, APP, CONTACT, PIPE, THEME, TERMINAL_BAR, TERMINAL_BACKGROUND
    }
}
