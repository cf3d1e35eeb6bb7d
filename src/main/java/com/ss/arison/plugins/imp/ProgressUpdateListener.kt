/*
 * Copies each integer frame of a ValueAnimator into a RadiusProgressLineView's progress and a
 * TextView's text, so the bar and its label move together. The animator must produce Int values,
 * or the cast fails.
 */
package com.ss.arison.plugins.imp

import android.animation.ValueAnimator
import android.widget.TextView
import com.ss.common.Logger
import com.ss.views.RadiusProgressLineView

class ProgressUpdateListener(private val progressView: RadiusProgressLineView, private val text: TextView) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator) {
        Logger.d("AllPluginPass", "animate")
        val animatedValue = animation.animatedValue as Int
        progressView.progress = animatedValue
        text.text = animatedValue.toString()
    }

}
