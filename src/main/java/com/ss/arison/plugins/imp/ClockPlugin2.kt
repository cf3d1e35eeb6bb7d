/*
 * Shows a clock dashboard. Three rings fill by hour, minute and second, a fourth ring and two
 * texts show the date, a text shows the value from showRateUsDialog, and a row of bars moves to
 * random heights. createContentView must run first because it binds every lateinit view that the
 * other overrides use. onStart scales the bars in one after another and then hands each bar to a
 * self-repeating random animation; that chain stops once isResumed() is false, and onResume
 * restarts it only when the paused flag is set. Time and date strings arrive through onTimeUpdated
 * and onDateUpdated and are read by fixed character positions.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.AppResources
import com.ss.arison.plugins.SystemStatusPlugin
import com.ss.views.RadiusProgressLineView
import com.ss.views.RingProgressView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

class ClockPlugin2(context: Context, console: Console, group: ViewGroup?) : SystemStatusPlugin(context, console, group) {

    private lateinit var hourView: RingProgressView
    private lateinit var minuteView: RingProgressView
    private lateinit var secondView: RingProgressView
    private lateinit var barGroup: ViewGroup
    private lateinit var dateView: RingProgressView
    private lateinit var dayText: TextView
    private lateinit var memoryText: TextView
    private lateinit var monthText: TextView

    // Moves the bar to a new random value and repeats while the plugin is resumed
    private fun animateRandomProgress(theView: RadiusProgressLineView) {
        // nextInt(100) already yields 0..99, so the target always stays in that range; the
        // animation starts from the bar's current progress, so the bar glides there instead of
        // jumping.
        val nextInt = Math.abs(Random().nextInt(100))
        ValueAnimator.ofInt(theView.progress, nextInt).setDuration(200).apply {
            this.addUpdateListener(AnimationProgressListener(theView))
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Each finished 200 ms step starts the next one with a new animator, giving an
                    // endless chain that ends only when the plugin is no longer resumed at the
                    // moment a step finishes.
                    if (isResumed())
                        animateRandomProgress(theView)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }.start()
    }

    /**
     * Grows a bar from zero scale over 800 ms, delayed by 200 ms per index (index 3 starts at 600
     * ms), so the bars appear in child order.
     */
    private fun animateBarIn(theView: RadiusProgressLineView, index: Int) {
        theView.scaleX = 0F
        theView.scaleY = 0F
        theView.animate().scaleX(1F).scaleY(1F).setDuration(800)
                .setStartDelay(index * 200L)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The random chain begins only after the scale-in ends, so a bar does not
                        // change height while it is still growing.
                        animateRandomProgress(theView)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                .start()
    }

    /**
     * Formats the current month as an English abbreviation such as "Jan", whatever the device
     * locale is.
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.ENGLISH)

    private fun animateBars(animateIn: Boolean) {
        (0 until barGroup.childCount).forEach {
            val view

                    = barGroup.getChildAt(it) as RadiusProgressLineView
            view.id = it
            if (animateIn) {
                animateBarIn(view, it)
            } else {
                animateRandomProgress(view)
            }

        }
    }

    /**
     * Binds all lateinit view fields; any override that touches them before this has run throws
     * UninitializedPropertyAccessException.
     */
    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.layout_plugin_h3d, parent, false)
        hourView = view.findViewById(AppResources.IdRes.hour)
        minuteView = view.findViewById(AppResources.IdRes.minute)
        secondView = view.findViewById(AppResources.IdRes.second)
        barGroup = view.findViewById(AppResources.IdRes.barGroup)
        dateView = view.findViewById(AppResources.IdRes.dateProgressView)
        dayText = view.findViewById(AppResources.IdRes.dateDayTv)
        monthText = view.findViewById(AppResources.IdRes.dateMonthTv)
        memoryText = view.findViewById(AppResources.IdRes.memoryTv)
        return view
    }

    override fun setTextColor3(color: Int) {
        super.setTextColor3(color)
        dayText.setTextColor(color)
        monthText.setTextColor(color)
        dateView.setThemeColor(color)
        memoryText.setTextColor(color)
        hourView.setThemeColor(color)
        minuteView.setThemeColor(color)
        secondView.setThemeColor(color)
        // The three unit labels are not kept in fields, so they are looked up in contentView on
        // every color change.
        contentView.findViewById<TextView>(AppResources.IdRes.hourLabel).setTextColor(color)
        contentView.findViewById<TextView>(AppResources.IdRes.minLabel).setTextColor(color)
        contentView.findViewById<TextView>(AppResources.IdRes.secLabel).setTextColor(color)
        (0 until barGroup.childCount).forEach { (barGroup.getChildAt(it) as RadiusProgressLineView).setBarColor(color) }
    }

    override fun onTimeUpdated(time: String) {
        super.onTimeUpdated(time)
        // Expects "HH:mm:ss". For example, "13:45:30" gives hour 13 → 13/24*100 ≈ 54.2%, minute 45
        // → 75% and second 30 → 50%. A shorter string throws StringIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        val hour = time.substring(0, 2).toInt()
        val minute = time.substring(3, 5).toInt()
        val second = time.substring(6, 8).toInt()
        hourView.setPercent((hour / 24F * 100F))
        minuteView.setPercent((minute / 60F * 100F))
        secondView.setPercent((second / 60F * 100F))
    }

    override fun onDateUpdated(time: String) {
        // Only the first two characters of the date string are used, as the day; the month and the
        // day of the year come from the device clock, not from the string.
        dayText.text = time.subSequence(0, 2)
        monthText.text = monthFormat.format(Date())
        val percent = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Day 73 gives 73/365*100 = 20%; in a leap year, day 366 gives about 100.3%.
        dateView.setPercent(percent / 365F * 100)
    }

    override fun getTitle(): String = ""

    override fun isConsoleEnabled(): Boolean = false

    override fun onStart() {
        super.onStart()
        // The number returned by showRateUsDialog is shown as is, with no percent sign.
        val memory = showRateUsDialog()
        memoryText.text = memory.toString()
        // true selects the staggered scale-in, which then passes each bar on to the random chain.
        animateBars(true)
    }

    override fun onResume() {
        super.onResume()
        // The random chain stops itself while the plugin is not resumed, so after a pause it is
        // restarted here straight away, without the scale-in.
        if (isPaused()) {
            setPaused(false)
            animateBars(false)
        }
    }
}
