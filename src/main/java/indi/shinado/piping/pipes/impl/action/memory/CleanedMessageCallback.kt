/*
 * When the memory-cleared message finishes typing, posts an OriginInfo tagged "memory" to the
 * default EventBus.
 */
package indi.shinado.piping.pipes.impl.action.memory

import com.ss.aris.open.console.text.OnMessageDisplayedCallback
import com.ss.berris.OriginInfo
import org.greenrobot.eventbus.EventBus

internal object CleanedMessageCallback : OnMessageDisplayedCallback {
    override fun onMessageDisplayed() {
        EventBus.getDefault().post(OriginInfo("memory"))
    }
}
