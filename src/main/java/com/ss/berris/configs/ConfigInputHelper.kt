/*
 * Shows a modal text-entry dialog that is prefilled with a current value, a title and a list of
 * hint lines. When the done button is pressed, it hands the edited text to a callback. The
 * four-argument overload fixes the keyboard to multi-line text and forwards to the five-argument
 * one, which builds the dialog, fills its views and wires the button.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.berries.R

class ConfigInputHelper(val context: Context) {

    fun input(data: String, title: Int, hints: Array<Int>, then: (String) -> Unit) {
        input(data, title, hints, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, then)
    }

    fun input(data: String, title: Int, hints: Array<Int>, inputType: Int, then: (String) -> Unit) {
        val dialog = Dialog(context, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val hint = dialog.findViewById<LinearLayout>(R.id.config_input_hints_layout)
        val titleView = dialog.findViewById<TextView>(R.id.config_input_title)
        titleView.setText(title)
        for (hintRes in hints) {
            // Inflated with attachToRoot false so the layout params come from the hints container,
            // then added explicitly below. An empty hints array leaves the container empty.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_config_hint, hint, false) as TextView
            view.setText(hintRes)
            hint.addView(view)
        }
        val input = dialog.findViewById<EditText>(R.id.config_input_input)
        input.inputType = inputType
        input.setText(data)
        // Only this button reports the text. Touching outside, which is allowed above, closes the
        // dialog without calling then.
        dialog.findViewById<View>(R.id.config_input_btn_done).setOnClickListener {
            then(input.text.toString())
            dialog.dismiss()
        }
    }

}
