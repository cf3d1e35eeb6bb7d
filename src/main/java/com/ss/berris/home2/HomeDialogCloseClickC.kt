/*
 * Dismisses the wrapped dialog each time its host view is clicked.
 */
package com.ss.berris.home2

import android.app.Dialog
import android.view.View

private class HomeDialogCloseClickC(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
