package com.ss.namecard;

/**
 * Something BitmapUtils.drawOverlays draws over a bitmap, placed by fractions of its size.
 */
public abstract class DrawElement {
}
