/*
 * Builds a heads-up dashboard from a layout with battery, memory and storage readouts, each shown
 * as a number plus a ring, and a row of decorative bars. On start the bars scale in one after
 * another, and each then loops through random values, chaining a new animation at each end while
 * isResumed() is true. onResume restarts those loops without the scale-in. Readings arrive through
 * onMemoryUpdated, postUnlockEvent and the result of showUnlockDialogs in onStart.
 * createContentView must run first, because every other method reads the lateinit views it
 * assigns.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.ss.arison.R
import com.ss.arison.plugins.SystemStatusPlugin
import com.ss.aris.open.console.Console
import com.ss.views.RadiusProgressLineView
import com.timqi.sectorprogressview.ColorfulRingProgressView
import java.util.Random

class HudPlugin(context: Context, console: Console, group: ViewGroup?): SystemStatusPlugin(context, console, group) {

    private lateinit var equalizerView: View
    private lateinit var decoratorView: View

    private lateinit var barGroup: ViewGroup

    private lateinit var batteryTv: TextView
    private lateinit var memoryTv: TextView
    private lateinit var storageTv: TextView

    private lateinit var batteryGroup: View
    private lateinit var batteryProgressView: ColorfulRingProgressView

    private lateinit var memoryGroup: View
    private lateinit var memoryProgressView: ColorfulRingProgressView
    private lateinit var storageProgressView: ColorfulRingProgressView

    /**
     * Turns the memory text and ring red and blinks the text by fading it between fully visible
     * and invisible every 500 ms, reversing without end. onMemoryUpdated with started set to true
     * stops the blink and restores textColor.
     */
    override fun shouldShowTutorial() {
        memoryTv.setTextColor(Color.RED)
        memoryProgressView.setThemeColor(Color.RED)

        val anim = AlphaAnimation(1f, 0f)
        anim.interpolator = AccelerateInterpolator()
        anim.duration = 500
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        memoryTv.startAnimation(anim)
    }

    /**
     * Each bar child of barGroup must be a ViewGroup whose first child is a RadiusProgressLineView
     * and whose second is a TextView. The casts in the bar methods fail on any other structure.
     */
    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_plugin_hud, parent, false)

        equalizerView = view.findViewById(R.id.equalizer)
        decoratorView = view.findViewById(R.id.decorator)
        barGroup = view.findViewById(R.id.barGroup)
        batteryTv = view.findViewById(R.id.tv_battery)
        memoryTv = view.findViewById(R.id.tv_memory)
        storageTv = view.findViewById(R.id.tv_storage)

        batteryGroup = view.findViewById(R.id.group_battery)
        batteryProgressView = view.findViewById(R.id.progress_battery)

        memoryGroup = view.findViewById(R.id.group_memory)
        memoryProgressView = view.findViewById(R.id.progress_memory)
        storageProgressView = view.findViewById(R.id.progress_storage)

        // Tapping anywhere in the memory group calls cleanMemory.
        view.findViewById<View>(R.id.group_memory).setOnClickListener {
            cleanMemory()
        }
        return view
    }

    /**
     * Gives each bar group its index as its id. When animated is false, the bar is made fully
     * visible and its random loop starts at once.
     */
    private fun setBarsAnimated(animated: Boolean) {
        for(i in 0 until barGroup.childCount) {
            val group = barGroup.getChildAt(i) as ViewGroup
            group.id = i
            if(animated) {
                animateBarIn(group, i)
            } else {
                group.alpha = 1f
                animateRandomProgress(group)
            }
        }
    }

    /**
     * Starts the bar at zero scale and delays it by 200 ms per index. For example, index 2 waits
     * 400 ms and grows for 800 ms, so its random loop begins about 1200 ms after the call. The
     * loop starts only in onAnimationEnd.
     */
    private fun animateBarIn(group: ViewGroup, index: Int) {
        group.scaleX = 0f
        group.scaleY = 0f
        group.alpha = 1f
        group.animate().scaleX(1f)
                .scaleY(1f)
                .setDuration(800)
                .setStartDelay(index * 200L)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        animateRandomProgress(group)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}

                }).start()
    }

    private fun animateRandomProgress(group: ViewGroup) {
        val view = group.getChildAt(0) as RadiusProgressLineView
        val textView = group.getChildAt(1) as TextView

        // nextInt(100) already gives 0 to 99, so the abs leaves the value unchanged. Each step
        // animates from the bar's current progress to the new value over 200 ms.
        val number = Math.abs(Random().nextInt(100))
        val animator = ValueAnimator.ofInt(view.progress, number).setDuration(200)
        animator.addUpdateListener(ProgressUpdateListener(view, textView))
        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // The loop ends once the plugin is not resumed, and onResume is what starts it again.
            override fun onAnimationEnd(animation: Animator) {
                if(isResumed())  {
                    animateRandomProgress(group)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator.start()
    }

    /**
     * The started flag marks the first update after the tutorial blink, so the red highlight is
     * cleared only then. Every call still writes the value to the text and the ring.
     */
    override fun onMemoryUpdated(value: Int, started: Boolean) {
        if(started) {
            memoryTv.clearAnimation()
            memoryTv.setTextColor(textColor)
            memoryProgressView.setThemeColor(textColor)
        }
        memoryTv.text = value.toString()
        memoryProgressView.setPercent(value)
    }

    override fun setTextColor3(textColor: Int) {
        super.setTextColor3(textColor)

        // Looks barGroup up again from contentView before the bars are recoloured.
        barGroup = contentView.findViewById(R.id.barGroup)

        batteryTv.setTextColor(textColor)
        memoryTv.setTextColor(textColor)
        storageTv.setTextColor(textColor)

        batteryProgressView.setThemeColor(textColor)
        memoryProgressView.setThemeColor(textColor)
        storageProgressView.setThemeColor(textColor)

        // Recolours every bar line and its label so that they match the readouts.
        for(i in 0 until barGroup.childCount) {
            val group = barGroup.getChildAt(i) as ViewGroup
            (group.getChildAt(0) as RadiusProgressLineView).setBarColor(textColor)
            (group.getChildAt(1) as TextView).setTextColor(textColor)
        }
    }

    override fun postUnlockEvent(value: Int) {
        batteryTv.text = value.toString()
        batteryProgressView.setPercent(value)
    }

    /**
     * Storage text and ring both show the Int returned by showUnlockDialogs.
     */
    override fun onStart() {
        super.onStart()

        setBarsAnimated(true)

        val unlockDialog = showUnlockDialogs()
        storageTv.text = unlockDialog.toString()
        storageProgressView.setPercent(unlockDialog)
    }

    /**
     * The tutorial is always reported as due, the console is disabled and the title is empty.
     */
    override fun isTutorialDue(): Boolean = true

    override fun isConsoleEnabled(): Boolean {
        return false
    }

    override fun getTitle(): String = "";

    override fun onResume() {
        super.onResume()
        // Runs only when the paused flag is set. It clears the flag and restarts the bar loops
        // directly, skipping the scale-in, because the loops ended once the plugin stopped being
        // resumed.
        if(isPaused()) {
            setPaused(false)
            setBarsAnimated(false)
        }
    }
}
