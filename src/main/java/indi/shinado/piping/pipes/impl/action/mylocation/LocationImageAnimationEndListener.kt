package indi.shinado.piping.pipes.impl.action.mylocation

import android.animation.Animator
import com.h6ah4i.android.widget.advrecyclerview.animator.SimpleAnimatorListener

/**
 * Runs the callback when the animator ends. The other animator events are left to the base
 * listener.
 */
class LocationImageAnimationEndListener(private val callback: () -> Unit) : SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator?) {
        callback()
    }
}
