/*
 * Posts a new EmptyHolder on the default EventBus whenever a dialog using this listener is
 * dismissed.
 */
package com.ss.berris.configs

import android.content.DialogInterface
import com.ss.arison.EmptyHolder
import org.greenrobot.eventbus.EventBus

internal object EventBusDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        EventBus.getDefault().post(EmptyHolder())
    }
}
