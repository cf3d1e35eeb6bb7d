/*
 * Renders a terminal-style status widget with a typed banner, time, date and a
 * battery/memory/storage info line. getView inflates the layout, binds the four lateinit text
 * views and applies the console's typeface, so it must run before enter, setTextSize or
 * setTextColor touch those views. enter either types the banner and then fades in date, time and
 * info in turn, or shows everything at once. The battery and memory callbacks only store values,
 * which reach the screen the next time refreshTime rebuilds the info line.
 */
package com.ss.arison.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.impl.Methods
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TermuxWidget : AbsArisWidget() {

    val timeSdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    val dateSdf = SimpleDateFormat("EEE MMM dd zzz yyyy", Locale.getDefault())

    val INIT_TEXT = "GNU/LINUX 4.15.0-26_generic x86-64\n" +
            "Aris v. ${Methods.getVersionName()}.8920_nightly aris abui 2020\n" +
            ">_ Command-line user interface installed on device XNJI910323NP\n" +
            ">_ Initiating completed. "

    lateinit var headTv: AutoTypeTextView
    lateinit var timeTv: TextView
    lateinit var dateTv: TextView
    lateinit var infoTv: TextView

    private var batteryStatus: String = ""
    private var batteryValue: Int = 0

    private var storageStatus: String = ""
    private var storageValue: Int = 0

    private var memoryValue: Int = 0


    override fun enter(then: () -> Unit, animate: Boolean) {
        if (animate) {
            headTv.start(INIT_TEXT) {
                dateTv.animate().alpha(1f).setDuration(240).start()
                timeTv.animate().alpha(1f).setDuration(240).setStartDelay(200).start()
                // Only the info fade carries the listener, and it starts last (date at 0 ms, time
                // at 200 ms, info at 400 ms, each lasting 240 ms), so then runs once the whole
                // sequence has ended, about 640 ms after typing finishes.
                infoTv.animate().alpha(1f).setDuration(240).setStartDelay(400).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        then()
                    }
                }).start()
            }
        } else {
            headTv.text = INIT_TEXT
            dateTv.alpha = 1f
            timeTv.alpha = 1f
            infoTv.alpha = 1f

            then()
        }

        // Runs in both branches, and in the animated one it runs straight away, while the banner
        // is still being typed rather than after the typing ends.
        start()
    }

    override fun getView(parent: ViewGroup?, pri: PRI?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_termux_widget, parent, false)

        headTv = view.findViewById(R.id.headTv)
        timeTv = view.findViewById(R.id.timeTv)
        dateTv = view.findViewById(R.id.dateTv)
        infoTv = view.findViewById(R.id.infoTv)
        // Requires the host console to be an AdvanceConsole; any other console type makes this
        // cast throw ClassCastException.
        val typeFace = (console as AdvanceConsole).typeface
        headTv.typeface = typeFace
        timeTv.typeface = typeFace
        dateTv.typeface = typeFace
        infoTv.typeface = typeFace

        start()

        return view

    }

    fun setTextSize(size: Float) {
        headTv.textSize = size
        // Time and date use twice the base size, so a size of 12 gives 24 for them and 12 for the
        // banner and info line.
        timeTv.textSize = size * 2
        dateTv.textSize = size * 2
        infoTv.textSize = size
    }

    override fun setTextColor(c: Int) {
        headTv.setTextColor(c)
        timeTv.setTextColor(c)
        dateTv.setTextColor(c)
        // An alpha of 188 out of 255 (about 74% opaque) dims the info line relative to the other
        // three views.
        infoTv.setTextColor(ColorUtils.setAlphaComponent(c, 188))
    }

    override fun refreshTime() {
        timeTv.text = timeSdf.format(Date())
        // The storage percentage is read fresh on every call. Battery and memory come from the
        // fields set by the callbacks, so before any callback arrives they show 0% and an empty
        // status.
        infoTv.text = "[Battery $batteryValue% $batteryStatus] [Memory $memoryValue%] [Storage ${getAvailableExternalMemory()}%]"
    }

    override fun refreshDate() {
        dateTv.text = dateSdf.format(Date())
    }

    override fun refreshMemory(p: Int) {
        this.memoryValue = p
    }

    override fun onBatteryStatusChanged(status: String?) {
        // A null status is shown as nil in the info line rather than left blank.
        batteryStatus = status ?: "nil"
    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryValue = p
    }

    override fun onWiFiStatusChanged(status: Int) {

    }

    override fun onWiFiSignalChanged(p: Int) {

    }

    override fun onBluetoothStatusChanged(status: Int) {

    }

    override fun onBluetoothSignalChanged(p: Int) {

    }


}
