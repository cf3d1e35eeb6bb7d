/*
 * An immutable record of one text overlay: every field is final and set once in the constructor.
 * The size is an int in pixels while both positions are floats, and the text and typeface are kept
 * as passed, null included.
 */
package com.ss.namecard;

import android.graphics.Typeface;

/**
 * Text drawn at (xPercent, yPercent) of the base bitmap, in the typeface, colour and size (px)
 * given; "\n" starts a new line.
 */
public class TextElement extends DrawElement {
    public final String text;
    public final Typeface typeface;
    public final int color;
    public final int textSize;
    public final float xPercent;
    public final float yPercent;

    public TextElement(String text, Typeface typeface, int color, int textSize, float xPercent, float yPercent) {
        this.text = text;
        this.typeface = typeface;
        this.color = color;
        this.textSize = textSize;
        this.xPercent = xPercent;
        this.yPercent = yPercent;
    }
}
