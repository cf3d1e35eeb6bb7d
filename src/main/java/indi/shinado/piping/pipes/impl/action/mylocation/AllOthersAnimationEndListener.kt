/*
 * When the animator it listens to ends, starts an endless 500 ms fade on the button from invisible
 * to visible and back, so it pulses until cleared.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class AllOthersAnimationEndListener(private val button: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.setDuration(500);
        anim.setRepeatCount(Animation.INFINITE);
        anim.repeatMode = Animation.REVERSE;
        button.startAnimation(anim);
    }
}
