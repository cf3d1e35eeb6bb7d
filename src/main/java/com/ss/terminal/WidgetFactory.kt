/*
 * Loads the LockedWidget implementation by reflection, returning null if the class is missing,
 * cannot be instantiated or cannot be cast.
 */
package com.ss.terminal

import com.ss.berris.dialog.LockedWidget

object WidgetFactory {
    fun loadWidget(): LockedWidget? {
        var widget: LockedWidget? = null
        try {
            widget = Class.forName("com.ss.a3is.Widget").newInstance() as LockedWidget
        } catch (e: Exception) {

        }

        return widget
    }
}
