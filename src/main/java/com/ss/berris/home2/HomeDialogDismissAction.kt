/*
 * Wraps a dialog as a no-argument function that dismisses it.
 */
package com.ss.berris.home2

import android.app.Dialog

private class HomeDialogDismissAction(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
