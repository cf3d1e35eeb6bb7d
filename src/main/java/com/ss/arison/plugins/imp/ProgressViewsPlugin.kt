/*
 * Animates a column of rows, each a label, a ProgressLineView and a percentage text, whose bars
 * keep filling to random values. start first scales each row in with a staggered delay, and each
 * row starts its progress loop when its scale-in ends. onResume restarts the loops without the
 * scale-in, and only when the inherited animationFinished flag is set. Each row's loop feeds
 * itself: when one progress run finishes, it starts the next one while isVisible() holds.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.views.ProgressLineView
import kotlin.math.absoluteValue

class ProgressViewsPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsPlugin(context, console, parent) {

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_progresses, parent, false)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        (contentView as ViewGroup).let {
            // Every child of the content view must be a row whose children 0, 1 and 2 are a
            // TextView, a ProgressLineView and a TextView, in that order; any other layout throws
            // ClassCastException here and in startAnimation.
            for (i in 0 until it.childCount) {
                val ll = it.getChildAt(i) as ViewGroup
                (ll.getChildAt(0) as TextView).setTextColor(color)
                (ll.getChildAt(1) as ProgressLineView).setColor(color)
                (ll.getChildAt(2) as TextView).setTextColor(color)
            }
        }
    }

    override fun start(then: () -> Unit) {
        super.start(then)
        startAnimation(true)
    }

    override fun onResume() {
        super.onResume()
        if (animationFinished) {
            animationFinished = false
            startAnimation(false)
        }
    }

    private fun startAnimation(init: Boolean) {
        (contentView as ViewGroup).let {
            for (i in 0 until it.childCount) {
                val ll = it.getChildAt(i) as ViewGroup
                // Each row's id becomes its index, so the first row gets id 0.
                ll.id = i
                if (init)
                    // init is true only when called from start, so the scale-in runs once and
                    // later restarts skip straight to the progress loop.
                    initAnimation(ll, i)
                else {
                    ll.alpha = 1f
                    startAnimation(ll)
                }
            }
        }
    }

    private fun initAnimation(view: ViewGroup, index: Int) {
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 1f

        // Row i waits 200 ms × i before starting, so the third row (i = 2) starts at 400 ms and is
        // fully scaled at 800 ms; its progress loop begins in onAnimationEnd.
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(400)
                .setStartDelay(200L * index)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        startAnimation(view)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                .start()

    }

    private fun startAnimation(view: ViewGroup) {
        val progressLineView: ProgressLineView = view.getChildAt(1) as ProgressLineView
        val percent: TextView = view.getChildAt(2) as TextView
        // nextInt(100) gives 0 to 99. The second callback writes each value it receives as text
        // such as "42%". The third callback calls this method again, so the loop ends the first
        // time a run finishes while the plugin is not visible.
        progressLineView.setProgress(java.util.Random().nextInt(100).absoluteValue,
                { percent.text = "$it%" },
                {
                    if(isVisible()) {
                        startAnimation(view)
                    }
                })
    }
}
