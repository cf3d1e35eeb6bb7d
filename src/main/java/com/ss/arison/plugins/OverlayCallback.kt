/*
 * Answers overlay view events by reporting true when the view closes and ignoring focus changes.
 */
package com.ss.arison.plugins

import com.ss.aris.open.console.impl.AdvanceConsole

class OverlayCallback : AdvanceConsole.ViewEventCallback {
    override fun onViewClosed() = true
    override fun onFocusChange(hasFocus: Boolean){}
}
