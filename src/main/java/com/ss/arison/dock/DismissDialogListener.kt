/*
 * Click listener that dismisses the dialog it was constructed with.
 */
package com.ss.arison.dock

import android.app.Dialog
import android.view.View

internal class DismissDialogListener(private val dialog: Dialog):View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
