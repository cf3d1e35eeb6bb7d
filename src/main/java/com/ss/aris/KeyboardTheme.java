/*
 * Value holder built either with the defaults of the no-argument constructor or with all six
 * settings at once. Every field is final and only getters are exposed, so changing a setting means
 * creating a new instance.
 */
package com.ss.aris;

/**
 * Immutable set of keyboard appearance settings, the keyboard counterpart of {@link TerminalTheme}:
 * the launcher's own keyboard (input method 0) in the blue style with its symbols row; colors are
 * packed ARGB ints.
 */
public final class KeyboardTheme {

    private final int inputMethod;

    private final int keyboardStyle;

    private final int keyboardBackground;

    private final int keyboardButtonColor;

    private final int keyboardTextColor;

    /**
     * Whether the symbols row is shown; true in the default theme.
     */
    private final boolean displaySymbols;

    public KeyboardTheme() {
        // the blue keyboard of the keyboard dialog, with the terminal theme's text color
        this(0, 5, -870558209, -3881788, -13775925, true);
    }

    /**
     * Stores the values exactly as given; the input method and style are not range-checked.
     */
    public KeyboardTheme(int inputMethod, int keyboardStyle, int keyboardBackground, int keyboardButtonColor,
                         int keyboardTextColor, boolean displaySymbols) {
        this.inputMethod = inputMethod;
        this.keyboardStyle = keyboardStyle;
        this.keyboardBackground = keyboardBackground;
        this.keyboardButtonColor = keyboardButtonColor;
        this.keyboardTextColor = keyboardTextColor;
        this.displaySymbols = displaySymbols;
    }

    /** 0 the launcher's keyboard, 1 the system input method. */
    public final int getInputMethod() {
        return inputMethod;
    }

    public final int getKeyboardStyle() {
        return keyboardStyle;
    }

    public final int getKeyboardBackground() {
        return keyboardBackground;
    }

    public final int getKeyboardButtonColor() {
        return keyboardButtonColor;
    }

    public final int getKeyboardTextColor() {
        return keyboardTextColor;
    }

    public final boolean getDisplaySymbols() {
        return displaySymbols;
    }
}
