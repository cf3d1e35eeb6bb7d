/*
 * Shared dismiss listener that ignores every dismiss event and holds no state.
 */
package com.ss.berris.home2

import android.content.DialogInterface

private object HomeDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {}
}
