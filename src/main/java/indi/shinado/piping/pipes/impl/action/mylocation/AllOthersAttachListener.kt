package indi.shinado.piping.pipes.impl.action.mylocation

import android.view.View

/**
 * Attach-state listener with empty attach and detach handlers, so registering it changes nothing.
 */
class AllOthersAttachListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View?) {
    }

    override fun onViewDetachedFromWindow(v: View?) {
    }
}
