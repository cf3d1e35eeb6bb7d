/*
 * Shows a styled dialog with a title, a column of hint lines and a text field prefilled with data.
 * When the done button is pressed, the field's text is handed to then, and the dialog closes after
 * then returns. A touch outside the dialog also closes it, without calling then.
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
import com.ss.a2is.aron.R

class ConfigInputDialog(private val context: Context){

    private class DoneClickListener(val text: EditText, val then: (String) -> Unit, val dialog: Dialog): View.OnClickListener{
        override fun onClick(v: View) {
            val value = text.text.toString()
            then(value)
            dialog.dismiss()
        }

    }

    @JvmOverloads
    fun showInputDialog(data: String, title: Int, hints: Array<Int>,
                        inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        then: (String) -> Unit){
        val dialog = Dialog(context, R.style.MGDialog)

        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.setCanceledOnTouchOutside(true)

        // The dialog is shown before the lookups so that the children of the content view can be
        // found.
        dialog.show()

        val hintView = dialog.findViewById<LinearLayout>(R.id.config_input_hints_layout)

        val textTitle = dialog.findViewById<TextView>(R.id.config_input_title)
        textTitle.setText(title)

        // One TextView is inflated for each string resource in hints, in order. An empty array
        // adds no hints.
        hints.forEach { res ->
            val hint = LayoutInflater.from(context).inflate(R.layout.layout_config_hint, hintView, false) as TextView
            hint.setText(res)
            hintView.addView(hint)
        }

        val text = dialog.findViewById<EditText>(R.id.config_input_input)
        text.inputType = inputType
        text.setText(data)

        dialog.findViewById<View>(R.id.config_input_btn_done).setOnClickListener(DoneClickListener(text, then, dialog))
    }
}
