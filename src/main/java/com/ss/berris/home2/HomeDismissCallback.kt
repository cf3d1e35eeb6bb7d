/*
 * Reports false to the wrapped callback each time the listened dialog is dismissed.
 */
package com.ss.berris.home2

import android.content.DialogInterface

private class HomeDismissCallback(private val callback: (Boolean) -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        callback(false)
    }
}
