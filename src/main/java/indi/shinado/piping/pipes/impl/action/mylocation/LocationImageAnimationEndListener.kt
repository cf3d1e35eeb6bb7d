package indi.shinado.piping.pipes.impl.action.mylocation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Turns an animator's end event into a plain callback; Animator also ends after cancel, so it
 * fires then too.
 */
class LocationImageAnimationEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        callback()
    }
}
