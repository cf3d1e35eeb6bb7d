/*
 * Shows a system status panel: rings for battery and memory, a line and a text for storage, and
 * groups of decorative rings and vertical lines that animate in on start. createContentView binds
 * every lateinit view and must run before the other overrides. onStart fills memory from
 * showRateUsDialog and storage from showUnlockDialogs, postUnlockEvent updates the battery, and
 * onMemoryUpdated refreshes memory. isTutorialDue always returns true. shouldShowTutorial turns
 * the memory readout red and makes it blink; an onMemoryUpdated call with cleaned set is the only
 * code here that stops the blink and restores the normal color.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.AppResources
import com.ss.arison.plugins.SystemStatusPlugin
import com.ss.views.ProgressLineView
import com.ss.views.ProgressVerticalLineView
import com.ss.views.RingProgressView

class StatusPlugin(context: Context, console: Console, group: ViewGroup?) : SystemStatusPlugin(context, console, group) {

    override fun isTutorialDue() = true

    override fun shouldShowTutorial() {
        memoryText.setTextColor(Color.RED)
        memoryView.setThemeColor(Color.RED)
        // Alpha goes from 1 to 0 in 500 ms and then reverses, with no end, so the text fades out
        // and back once per second until clearAnimation is called.
        val animation = AlphaAnimation(1F, 0F)
        animation.interpolator = AccelerateInterpolator()
        animation.duration = 500
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        memoryText.startAnimation(animation)
    }


    /**
     * Battery and storage outline images; setTextColor3 tints them with a color filter rather than
     * replacing their pictures.
     */
    lateinit var batteryBottom: ImageView
    lateinit var batteryLeft: ImageView
    lateinit var batteryRight: ImageView

    lateinit var storageLeft: ImageView
    lateinit var storageRight: ImageView

    /**
     * The rings and the line take percent values, and the texts next to them show the same number
     * followed by a % sign.
     */
    lateinit var batteryView: RingProgressView
    lateinit var memoryView: RingProgressView
    lateinit var storageView: ProgressLineView
    lateinit var batteryText: TextView
    lateinit var storageText: TextView
    lateinit var memoryText: TextView


    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.layout_plugin_hacker, parent, false)
        batteryBottom = view.findViewById(AppResources.IdRes.painting_battery_bottom)
        batteryLeft = view.findViewById(AppResources.IdRes.painting_battery_left)
        batteryRight = view.findViewById(AppResources.IdRes.painting_battery_right)

        storageLeft = view.findViewById(AppResources.IdRes.painting_storage_left)
        storageRight = view.findViewById(AppResources.IdRes.painting_storage_right)
        batteryView = view.findViewById(AppResources.IdRes.batteryProgressView)
        memoryView = view.findViewById(AppResources.IdRes.memoryProgressRoundView)
        storageView = view.findViewById(AppResources.IdRes.storageProgressView)

        batteryText = view.findViewById(AppResources.IdRes.batteryTv)
        storageText = view.findViewById(AppResources.IdRes.storageTv)
        memoryText = view.findViewById(AppResources.IdRes.memoryTv)
        memoryText.setOnClickListener {
            cleanMemory()
        }
        return view
    }


    override fun onMemoryUpdated(percent: Int, cleaned: Boolean) {
        // cleaned=true undoes shouldShowTutorial: it stops the blink and swaps the red back to
        // textColor before the new value is drawn.
        if (cleaned) {
            memoryText.clearAnimation()
            memoryText.setTextColor(textColor)
            memoryView.setThemeColor(textColor)
        }
        // For example, percent 42 shows "42%" and fills the ring to 42.
        memoryText.text = "$percent%"
        memoryView.setPercent(percent)
    }

    override fun setTextColor3(color: Int) {
        super.setTextColor3(color)
        val ringGroup = contentView.findViewById<ViewGroup>(AppResources.IdRes.ring_view_group)
        (0 until ringGroup.childCount).forEach {
            val ring = ringGroup.getChildAt(it) as RingProgressView
            ring.setThemeColor(color)
        }

        val lineGroup = contentView.findViewById<ViewGroup>(AppResources.IdRes.group_vertical_lines)
        (0 until lineGroup.childCount).forEach {
            val line = lineGroup.getChildAt(it) as ProgressVerticalLineView
            line.color = color
        }

        contentView.findViewById<TextView>(AppResources.IdRes.batteryTextTv)
                .setTextColor(color)
        contentView.findViewById<TextView>(AppResources.IdRes.storageTextTv)
                .setTextColor(color)
        contentView.findViewById<TextView>(AppResources.IdRes.memoryTextTv)
                .setTextColor(color)



        storageText.setTextColor(color)
        batteryText.setTextColor(color)
        memoryText.setTextColor(color)
        batteryView.setThemeColor(color)

        memoryView.setThemeColor(color)

        storageView.color = color
        // MULTIPLY tints each image pixel by the color: white areas take the full color, black
        // stays black and transparent pixels stay transparent.
        batteryBottom.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        batteryLeft.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        batteryRight.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        storageLeft.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        storageRight.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Shows the given percent on both the battery text and the ring; for example, 80 gives "80%"
     * and an 80% ring.
     */
    override fun postUnlockEvent(percent: Int) {
        batteryText.text = "${percent}%"
        batteryView.setPercent(percent)
    }

    override fun onStart() {
        super.onStart()
        // Here the value from showRateUsDialog is treated as a percentage and also drives the
        // ring, whereas ClockPlugin2 shows it as a bare number.
        val memory = showRateUsDialog()
        memoryText.text = "${memory}%"
        memoryView.setPercent(memory)

        val storage = showUnlockDialogs()
        storageText.text = "${storage}%"
        // Storage uses animateProgress, so the line fills gradually, while memory is set directly.
        storageView.animateProgress(storage)
        val lineGroup = contentView.findViewById<ViewGroup>(AppResources.IdRes.group_vertical_lines)
        (0 until lineGroup.childCount).forEach {
            val line = lineGroup.getChildAt(it) as ProgressVerticalLineView
            // Each line's start is delayed by 200 ms per index, so child 0 starts at 0 ms and
            // child 2 at 400 ms.
            line.animateIn(200 * it, true)
        }
        val ringGroup = contentView.findViewById<ViewGroup>(AppResources.IdRes.ring_view_group)
        (0 until ringGroup.childCount).forEach {
            val ring = ringGroup.getChildAt(it) as RingProgressView
            // The rings use the same 200 ms step, so each ring starts together with the line of
            // the same index.
            ring.animateIn(200 * it)
        }
    }

    /**
     * Fixed title shown for this plugin; ClockPlugin2 returns an empty one.
     */
    override fun getTitle() = "/sys/info"

    override fun isConsoleEnabled() = false
}
