/*
 * Copies each frame's integer value from a ValueAnimator.ofInt animation straight into the bar's
 * progress, so the animator drives the bar directly.
 */
package com.ss.arison.plugins.imp

import android.animation.ValueAnimator
import com.ss.views.RadiusProgressLineView

class AnimationProgressListener(private val theView: RadiusProgressLineView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        theView.progress = animation.animatedValue as Int
    }

}
