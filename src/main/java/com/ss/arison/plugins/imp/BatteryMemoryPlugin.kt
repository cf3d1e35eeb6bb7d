/*
 * Shows battery and memory percentages as two ring gauges with text labels, taking battery values
 * through postUnlockEvent and memory values through onMemoryUpdated. createContentView inflates
 * the layout and fills the lateinit view fields, so every other override that touches those fields
 * depends on it having run first. shouldShowTutorial turns the memory gauge red and makes it
 * blink, and only a memory update with cleaned=true undoes that. setTextColor3 and onStart also go
 * through each child of progress_group, which must be a ViewGroup holding a progress_view.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.ss.arison.AppResources
import com.ss.arison.plugins.SystemStatusPlugin
import com.ss.aris.open.console.Console
import com.ss.views.ProgressVerticalLineView
import com.ss.views.RingProgressView

class BatteryMemoryPlugin(context: Context, console: Console, group: ViewGroup?) : SystemStatusPlugin(context, console, group) {
    override fun getTitle(): String = ""

    override fun isConsoleEnabled(): Boolean = false

    override fun isTutorialDue(): Boolean = true

    /**
     * These are set only in createContentView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var batteryTv: TextView
    private lateinit var batteryView: RingProgressView
    private lateinit var memoryTv: TextView
    private lateinit var memoryView: RingProgressView

    /**
     * Flags memory in red and blinks the label; onMemoryUpdated with cleaned=true is what stops
     * the blink and restores textColor.
     */
    override fun shouldShowTutorial() {
        memoryTv.setTextColor(Color.RED)
        memoryView.setThemeColor(Color.RED)

        // Blink the memory label until the next memory update resets it
        val animation = AlphaAnimation(1F, 0.0F)
        animation.interpolator = AccelerateInterpolator()
        animation.duration = 500
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        memoryTv.startAnimation(animation)
    }

    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context) .inflate(AppResources.LayoutRes.layout_plugin_linear1, parent, false)
        batteryTv = view.findViewById(AppResources.IdRes.battery_percent_tv)
        batteryView = view.findViewById(AppResources.IdRes.battery_progressview)
        memoryTv = view.findViewById(AppResources.IdRes.memory_percent_tv)
        memoryView = view.findViewById(AppResources.IdRes.memory_progressview)
        // Tapping the memory label calls cleanMemory; the value it reports comes back through
        // onMemoryUpdated.
        memoryTv.setOnClickListener { cleanMemory() }

        return view
    }

    override fun onMemoryUpdated(percent: Int, cleaned: Boolean) {
        // The tutorial styling is reset only when the update comes from a clean, so a plain
        // periodic update leaves the red blinking label in place.
        if(cleaned){
            memoryTv.clearAnimation()
            memoryTv.setTextColor(textColor)
            memoryView.setThemeColor(textColor)
        }

        // The label and the ring are always updated, whether or not a clean happened.
        memoryTv.text = "$percent%"
        memoryView.setPercent(percent)
    }

    override fun setTextColor3(color: Int) {
        super.setTextColor3(color)
        memoryTv.setTextColor(color)
        memoryView.setThemeColor(color)
        batteryTv.setTextColor(color)
        batteryView.setThemeColor(color)

        // Each child of progress_group is cast to ViewGroup, so a child of any other view type
        // throws ClassCastException here.
        val v = contentView.findViewById<ViewGroup>(AppResources.IdRes.progress_group)
        for(i in 0 until v.childCount){
            val c = v.getChildAt(i) as ViewGroup
            c.findViewById<ProgressVerticalLineView>(AppResources.IdRes.progress_view).setColor(color)
        }
    }

    override fun postUnlockEvent(percent: Int) {
        batteryTv.text = "$percent%"
        batteryView.setPercent(percent)
    }

    override fun onStart() {
        super.onStart()

        val v = contentView .findViewById<ViewGroup>(AppResources.IdRes.progress_group)
        for(i in 0 until v.childCount){
            val c = v.getChildAt(i) as ViewGroup
            // The first argument grows by 200 per child index, so the children start in order:
            // child 0 gets 0, child 1 gets 200 and child 3 gets 600.
            c.findViewById<ProgressVerticalLineView>(AppResources.IdRes.progress_view) .animateProgress(200*i, true)
        }
    }
}
