/*
 * Overlay callback that ignores focus changes and returns true when the view closes.
 */
package com.ss.arison.tutorial

import com.ss.aris.open.console.impl.AdvanceConsole

class WindowEventCallback : AdvanceConsole.ViewEventCallback {
    override fun onFocusChange(hasFocus: Boolean) {}

    override fun onViewClosed(): Boolean {
        return true
    }
}
