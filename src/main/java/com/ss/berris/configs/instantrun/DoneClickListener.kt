/*
 * Reads the EditText when clicked, passes its text to the callback and then dismisses the dialog.
 */
package com.ss.berris.configs.instantrun

import android.app.Dialog
import android.view.View
import android.widget.EditText

internal class DoneClickListener(
    private val text: EditText,
    private val callback: (value: String) -> Unit,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val value = text.text.toString()
        callback.invoke(value)
        dialog.dismiss()
    }

}
