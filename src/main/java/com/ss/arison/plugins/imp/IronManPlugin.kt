/*
 * Builds a dashboard from a layout holding a scrolling CodingView, a battery gauge with percent
 * and status text, and a date panel with day and month. onStart feeds the first 400 characters of
 * InputString.LOG to the CodingView and sets the battery view and date arc rotating without end.
 * Battery percent arrives through postUnlockEvent, status text through logStep and the date
 * through onDateUpdated. onPause and onResume forward to the CodingView. createContentView must
 * run before any of these, since they use the lateinit views it assigns.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.SystemStatusPlugin
import indi.shinado.piping.config.InputString
import indi.shinado.piping.pipes.impl.action.coding.CodingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IronManPlugin(context: Context, console: Console, dashBoard: ViewGroup?) : SystemStatusPlugin(context, console, dashBoard) {

    lateinit var monthTv: TextView
    lateinit var dayTv: TextView

    lateinit var batteryTv: TextView
    lateinit var batteryStatusTv: TextView

    lateinit var batteryView: BatteryView

    lateinit var codingTv: CodingView

    /**
     * Formats the month as an English three-letter name such as "Jan".
     */
    private val dateFormat2 = SimpleDateFormat("MMM", Locale.ENGLISH)

    /**
     * Each full turn takes 8000 ms at constant speed and restarts at 0 degrees, pivoting on the
     * view's own center.
     */
    private fun startRotation(view: View) {
        // Build an endless RotateAnimation around the view's center
        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 8000
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.RESTART

        // Apply the animation to the view
        view.startAnimation(anim)
    }

    override fun createContentView(parent: ViewGroup): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_plugin_ironman, parent, false)

        codingTv = contentView.findViewById(R.id.codingTv)

        batteryView = contentView.findViewById(R.id.batteryView)
        batteryTv = contentView.findViewById(R.id.grid_percent)
        batteryStatusTv = contentView.findViewById(R.id.grid_status)

        monthTv = contentView.findViewById(R.id.date_month)
        dayTv = contentView.findViewById(R.id.date_day)

        return contentView
    }

    override fun logStep(step: String) {
        batteryStatusTv.text = step
    }

    override fun setTextColor3(textColor: Int) {
        super.setTextColor3(textColor)

        // MULTIPLY tints the two background drawables with the theme colour, while the arc image
        // and the grid line are coloured directly.
        contentView.findViewById<View>(R.id.date_background).background.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<View>(R.id.grid_background).background.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.date_arc).setColorFilter(textColor)
        contentView.findViewById<View>(R.id.grid_line).setBackgroundColor(textColor)

        batteryView.setColor(textColor)

        batteryTv.setTextColor(textColor)
        batteryStatusTv.setTextColor(textColor)

        monthTv.setTextColor(textColor)
        dayTv.setTextColor(textColor)
    }


    override fun getTitle(): String {
        return "";
    }

    /**
     * Shows the value with a percent sign and passes it to the gauge.
     */
    override fun postUnlockEvent(value: Int) {
        batteryTv.text = "$value%"
        batteryView.setPercent(value)
    }

    /**
     * The day comes from the first two characters of dateStr, so dateStr must have at least two
     * characters. For example, a string starting "07" shows "07". The month comes from the current
     * clock, not from dateStr.
     */
    override fun onDateUpdated(dateStr: String) {
        val date = Date()

        val day = dateStr.substring(0, 2)
        dayTv.text = day
        monthTv.text = dateFormat2.format(date)
    }

    override fun onStart() {
        super.onStart()
        val log = InputString.LOG
        // substring requires InputString.LOG to hold at least 400 characters.
        codingTv.start(log.substring(0, 400), 4)

        startRotation(batteryView)
        startRotation(contentView.findViewById(R.id.date_arc))
    }

    override fun onPause() {
        super.onPause()
        codingTv.pause()
    }

    override fun onResume() {
        super.onResume()
        codingTv.resume()
    }
}
