/*
 * Builds a status panel on top of InsufficientMemoryPlugin. createContentView inflates the layout,
 * binds the lateinit views and wraps the chart in a LineChartPresenter, and the overridden
 * callbacks push values into them. The time text comes from onTimeUpdated and the battery label
 * and ring from postUnlockEvent. In onStart, the memory and storage bars take the values returned
 * by showRateUsDialog and showUnlockDialogs. The presenter follows the plugin's lifecycle, so
 * every override here relies on createContentView having run first.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.views.ProgressLineView
import com.ss.views.RingProgressView
import indi.shinado.piping.pipes.impl.action.memory.LineChartPresenter
import lecho.lib.hellocharts.view.LineChartView

/**
 * Status panel for time, battery, storage, memory and a memory line chart, built on the memory
 * plugin's updates.
 */
class SystemStatusPlugin2(context: Context, console: Console, parent: ViewGroup?) : InsufficientMemoryPlugin(context, console, parent) {

    private lateinit var timeText: TextView
    private lateinit var batteryText: TextView
    private lateinit var batteryRing: RingProgressView

    private lateinit var storageText: TextView
    private lateinit var storageBar: ProgressLineView

    private lateinit var memoryBar: ProgressLineView

    /**
     * Wraps the chart view found in createContentView; its onCreate, pause, resume and onDestroy
     * calls follow this plugin's lifecycle.
     */
    private lateinit var presenter: LineChartPresenter

    override fun createContentView(parent: ViewGroup): View {
        // Inflated with attachToRoot false, so the view is returned without being added to parent.
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_plugin_h2ck, parent, false)

        timeText = contentView.findViewById(R.id.time_tv)
        batteryRing = contentView.findViewById(R.id.batteryProgressView)

        batteryText = contentView.findViewById(R.id.batteryTv)

        storageText = contentView.findViewById(R.id.storageTv)
        storageBar = contentView.findViewById(R.id.storageProgressView)

        memoryBar = contentView.findViewById(R.id.memoryProgressView)

        val chart = contentView.findViewById<LineChartView>(R.id.lineChartView)
        presenter = LineChartPresenter(context, chart)

        return contentView
    }

    /**
     * The lateinit views are used here, so this must only run after createContentView has set
     * them.
     */
    override fun setTextColor3(color: Int) {
        // The base class colors its views first, then this panel colors its own.
        super.setTextColor3(color)

        timeText.setTextColor(color)
        batteryRing.setThemeColor(color)

        batteryText.setTextColor(color)

        storageText.setTextColor(color)
        storageBar.setColor(color)
        memoryBar.setColor(color)
        presenter.color = color


        // These views are looked up by id on every call instead of being held in fields.
        contentView.findViewById<View>(R.id.time_line).setBackgroundColor(color)
        // MULTIPLY tints the battery drawings by multiplying each pixel with the theme colour.
        contentView.findViewById<ImageView>(R.id.painting_battery_left)
            .setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_right)
            .setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_bottom)
            .setColorFilter(color, PorterDuff.Mode.MULTIPLY)


        // battery
        contentView.findViewById<TextView>(R.id.batteryTextTv).setTextColor(color)
        // storage
        contentView.findViewById<TextView>(R.id.storageTextTv).setTextColor(color)
        // memory
        contentView.findViewById<TextView>(R.id.memoryTextTv).setTextColor(color)

        val ringGroup = contentView.findViewById<ViewGroup>(R.id.ringGroup)
        // Every child of ringGroup is cast to RingProgressView; any other kind of child throws
        // here.
        for (i in 0 until ringGroup.childCount) {
            (ringGroup.getChildAt(i) as RingProgressView).setThemeColor(color)
        }
    }

    override fun onTimeUpdated(time: String) {
        // The time arrives as a ready string and is shown as given.
        timeText.text = time
    }

    override fun postUnlockEvent(percent: Int) {
        // The percent drives both the label and the ring, for example 42 gives the text "42%".
        batteryText.text = percent.toString() + "%"
        batteryRing.setPercent(percent)
    }

    override fun cleanMemory(forced: Boolean) {
        super.cleanMemory(forced)
        if (forced) {
            // The chart's clean animation runs only for a forced clean; the base class clean runs
            // either way.
            presenter.startSystemClean(object : LineChartPresenter.MemoryCleanCallback {
                override fun onMemoryCleared() {

                }
            })
        }
    }

    override fun detach() {
        super.detach()

        // The chart presenter is torn down when the view is attached and is started again by
        // onCreate in onStart.
        presenter.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // The value returned by showRateUsDialog sets the memory bar; p is then reused for the
        // value of showUnlockDialogs.
        var p = showRateUsDialog()
        memoryBar.animateProgress(p)

        p = showUnlockDialogs()
        // Only storage gets a text label here; memory shows its percent through the bar alone.
        storageText.text = "$p%"
        storageBar.animateProgress(p)

        // rings start one after another, 150 apart
        val ringGroup = contentView.findViewById<ViewGroup>(R.id.ringGroup)
        // Each ring starts 150 after the one before it, so with four rings the delays are 0, 150,
        // 300 and 450.
        for (i in 0 until ringGroup.childCount) {
            (ringGroup.getChildAt(i) as RingProgressView).playAnimation(i * 150)
        }

        // The chart presenter starts last, after the bars and rings have been given their
        // animations.
        presenter.onCreate()
    }

    override fun onPause() {
        super.onPause()
        // Presenter pause and resume mirror the plugin's own, each after the super call.
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun isConsoleEnabled(): Boolean {
        return false
    }

    /**
     * Always reports a tutorial as due for this panel.
     */
    override fun isTutorialDue() = true

    override fun getTitle(): String {
        return ""
    }
}
