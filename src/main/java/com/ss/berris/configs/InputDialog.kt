/*
 * Passes every show call unchanged to the one ConfigInputDialog made with the context, so all
 * calls share that dialog and the entered text reaches the then callback.
 */
package com.ss.berris.configs

import android.content.Context

/**
 * A text input dialog (see ConfigInputDialog): a title, hint lines and the input, of the given
 * input type; the entered text goes to then when the user is done.
 */
class InputDialog(context: Context) {

    private val dialog = ConfigInputDialog(context)

    fun show(data: String, title: Int, hints: Array<Int>, inputType: Int, then: (String) -> Unit) {
        dialog.showInputDialog(data, title, hints, inputType, then)
    }
}
