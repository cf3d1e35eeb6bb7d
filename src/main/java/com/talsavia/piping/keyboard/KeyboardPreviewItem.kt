/*
 * Holds one keyboard preset as fixed values, and the only method returns the drawable resource
 * passed in as the preview picture.
 */
package com.talsavia.piping.keyboard

/**
 * A ready-made keyboard look the user can pick: its preview picture and the keyboard settings it
 * applies (colours, background, keyboard style, whether symbols show, layout).
 */
class KeyboardPreviewItem(
        val drawableRes: Int,
        val textColor: Int,
        val background: Int,
        val buttonColor: Int,
        val style: Int,
        val displaySymbols: Boolean,
        val layout: Int) {

    fun getPreviewResId(): Int = drawableRes
}
