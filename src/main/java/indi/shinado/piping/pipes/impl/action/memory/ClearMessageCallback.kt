/*
 * Completion callback for the cleaning message; it does nothing when typing ends.
 */
package indi.shinado.piping.pipes.impl.action.memory

import com.ss.aris.open.console.text.OnMessageDisplayedCallback

internal object ClearMessageCallback : OnMessageDisplayedCallback {
    override fun onMessageDisplayed() {
    }
}
