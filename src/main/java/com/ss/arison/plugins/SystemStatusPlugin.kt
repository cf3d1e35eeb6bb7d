/*
 * Base plugin view that turns system status into open hooks for subclasses to draw. It reports
 * battery percent and charge state from battery broadcasts, a once-a-second clock, and free
 * external storage and memory as percentages. It also offers an overlay that types out a
 * memory-clean script. onStart registers the battery receiver and starts the clock. onResume
 * restarts the clock, may fire shouldShowTutorial once the cleanup interval has passed, and
 * reports memory. When the clean text finishes typing, a PluginStub is posted on EventBus, which
 * onMemoryCleanedEvent turns into a raised memory figure when this object is subscribed.
 */
package com.ss.arison.plugins

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import app.common.AppConfig
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.Overlay
import com.ss.berris.OriginInfo
import com.ss.berris.analytics.Analytics
import com.ss.berris.impl.AppUtils
import com.ss.common.Logger
import com.ss.common.util.CommonUtils
import com.ss.views.CodingTextView
import com.ss.views.TerminalConsoleView
import indi.shinado.piping.pipes.R
import indi.shinado.piping.pipes.core.PipeManager
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class SystemStatusPlugin(context: Context, console: Console, group: ViewGroup?) : AbstractPluginView(context, console, group) {
    /**
     * Created without a looper argument, so it posts the clock ticks to the looper of the thread
     * that builds this plugin.
     */
    private val handler = Handler()

    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    /**
     * Starts empty, so the first tick always reports the date.
     */
    private var lastDate = ""


    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                // For example, level 45 with scale 100 gives 45.
                val batteryPct = (100 * (level / scale.toFloat())).toInt()
                postUnlockEvent(batteryPct)
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery counts as charging, so a plugged-in full battery is never
                // reported as IDLE.
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                val usbCharge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB
                // The order matters: not charging gives IDLE even when plugged in, charging over
                // USB gives CONNECTED, and any other charging source gives CHARGING.
                logStep(
                    when {
                        !isCharging -> "IDLE"
                        usbCharge -> "CONNECTED"
                        else -> "CHARGING"
                    })

            }
        }
    }

    private fun isStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    private fun registerBatteryReceiver() {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        context.registerReceiver(batteryReceiver, filter)
    }

    private fun refreshClockNow() {
        updateDateTime()
    }

    // Updates the clock and schedules the next tick in one second while resumed
    private fun updateDateTime() {
        val now = Date()
        val time = timeFormat.format(now)
        val date = dateFormat.format(now)
        // The date hook fires only when the day string changes, while the time hook fires on every
        // tick.
        if (date != lastDate) {
            lastDate = date
            onDateUpdated(date)
        }
        onTimeUpdated(time)
        // The resumed check runs when the tick fires, so the chain stops once the view leaves the
        // resumed state, and onResume starts it again.
        handler.postDelayed({
            if (isResumed()) updateDateTime()
        }, 1000)

    }

    /**
     * Builds the text from the header, up to five application entries, and a random reclaimed
     * size. It then types the text and, when typing is done, dismisses the overlay and posts the
     * finish events.
     */
    private fun doClean(view: CodingTextView, overlay: Overlay, header: String = "") {
        // The cast throws ClassCastException if base pipe 2 is not an ApplicationPipe.
        val pipe = (console.pipeManager as PipeManager).getBasePipeById(2) as ApplicationPipe
        val okEntries = pipe.all
        val size = CommonUtils.randomInRange(20000, 400000)
        var i = 0
        var killed = header
        for (p in okEntries) {
            if (i >= 5) break

            // Only the part before the first comma is used, so an executable "a.b,Main" becomes
            // "process a.b....killed".
            killed += "process ${p.executable.split(",")[0]}....killed\n"
            i++
        }

        killed += "Reallocated $size" + "kb from system memory!"


        view.reset()
        view.startTyping(killed, object : CodingTextView.OnTypingDone {
            override fun onDone() {
                overlay.dismiss()
                Analytics.logEvent(context, "memory", "finish")
                EventBus.getDefault().post(OriginInfo("memory"))
                // This PluginStub is what onMemoryCleanedEvent receives.
                EventBus.getDefault().post(PluginStub())
            }
        })
    }

    /**
     * Returns the percentage of external storage blocks still available, for example 25,000 of
     * 100,000 gives 25. It returns 0 below API 18 or when storage is not mounted. Block counts are
     * used, so block size cancels out.
     */
    fun showUnlockDialogs(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isStorageMounted()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val bytesAvailable: Long
            val bytesTotal: Long
            bytesTotal = stat.blockCountLong
            bytesAvailable = stat.availableBlocksLong
            (100f * (bytesAvailable / bytesTotal.toFloat())).toInt()
        } else 0
    }

    /**
     * Returns available memory as a percentage of total, for example 1.5 GB of 4 GB gives 37 after
     * truncation. It stays -1 below API 16.
     */
    fun showRateUsDialog(): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var availableMegs = -1
        if (activityManager != null) {
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                availableMegs = (100 * (mi.availMem / mi.totalMem.toFloat())).toInt()
            }
        }
        return availableMegs
    }

    /**
     * Hooks with empty bodies for subclasses. shouldShowTutorial runs when onResume finds the
     * memory cleanup is due.
     */
    open fun shouldShowTutorial() {}

    /**
     * cleaned is true after a finished clean and false for the regular report on resume.
     */
    open fun onMemoryUpdated(value: Int, cleaned: Boolean) {}

    open fun logStep(step: String) {}

    open fun onTimeUpdated(time: String) {}

    open fun onDateUpdated(date: String) {}

    open fun postUnlockEvent(value: Int) {}

    /**
     * autoAnalyze skips the intro: the analysis title becomes the header and cleaning starts at
     * once. Otherwise the title is typed first, then the terminal runs, and the user must press
     * the button to clean. The console cast throws if it is not an AdvanceConsole.
     */
    open fun cleanMemory(autoAnalyze: Boolean = false) {
        Analytics.logEvent(context, "memory", "clean")
        val cview = LayoutInflater.from(context).inflate(R.layout.layout_clean_memory, null)
        val display = console as AdvanceConsole
        val overlay = display.displayOverlay(cview, null, 280, 230, OverlayCallback())
        val encryptingTv = cview.findViewById<CodingTextView>(R.id.encryptingTv)
        val buttonView = cview.findViewById<View>(R.id.button)
        val terminal = cview.findViewById<TerminalConsoleView>(R.id.terminalConsoleView)
        encryptingTv.typeface = Typeface.createFromAsset(context.assets, "ubuntu.ttf")
        if (autoAnalyze) {
            val header = context.getString(R.string.memory_analysis) + "\n"
            doClean(encryptingTv, overlay, header)
        } else {
            encryptingTv.startTyping(context.getString(R.string.memory_analysis),
                    object : CodingTextView.OnTypingDone {
                        override fun onDone() {
                            Analytics.logEvent(context, "memory", "start")
                            terminal.start(true) {
                                buttonView.visibility = View.VISIBLE
                                // Fading from 1 to 0 over 500 ms, reversing and repeating forever,
                                // makes the view blink until the overlay goes away.
                                val anim = AlphaAnimation(1f, 0f)
                                anim.interpolator = AccelerateInterpolator()
                                anim.duration = 500
                                anim.repeatMode = Animation.REVERSE
                                anim.repeatCount = Animation.INFINITE
                                cview.findViewById<View>(R.id.bling).startAnimation(anim)
                            }
                        }

                    })

            buttonView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    buttonView.visibility = View.GONE
                    terminal.visibility = View.GONE
                    doClean(encryptingTv, overlay)

                }
            })
        }
    }

    @Subscribe
    fun onMemoryCleanedEvent(event: PluginStub) {
        Logger.d("MemoryClean", "cleaned")
        val previous = showRateUsDialog()
        // Adds the larger of 4 or a tenth of the current figure, for example 37 becomes 41 and 60
        // becomes 66.
        val increased = Math.max(4, (previous * .1f).toInt())
        onMemoryUpdated(previous + increased, true)
    }

    override fun detach() {
        super.detach()
        // unregisterReceiver throws if the receiver was never registered, such as when detaching
        // before onStart, so any exception is swallowed here.
        try {
            context.unregisterReceiver(batteryReceiver)
        }catch (e: Exception){

        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered on each start and unregistered only in detach.
        registerBatteryReceiver()
        refreshClockNow()
    }

    override fun onResume() {
        super.onResume()
        updateDateTime()
        if (config.getBoolean(AppConfig.ConfigKeys.alwaysUnlockMemoryWidget) && !isPremium() && isTutorialDue()) {
            val lastTime = configs.getCampaignLastDisplayTime("memory_cleanup")
            val currentTime = System.currentTimeMillis()
            // Minutes since the campaign was last shown, for example 3,600,000 ms gives 60.
            val length = (currentTime - lastTime) / 60000L
            // With AppUtils.isBuildEnabled() the interval drops to one minute, otherwise it comes
            // from the memoryCleanInterval config value.
            val maxLength = if (AppUtils.isBuildEnabled()) 1 else config.getInt(AppConfig.ConfigKeys.memoryCleanInterval)
            Logger.d("MemoryClean", javaClass.simpleName + ". available: isPremium[" + isPurchased() + "], length[" + length + "], interval[" + maxLength + "]")
            if (length >= maxLength) {
                Analytics.logEvent(context, "memory", "show")
                // The display time is stamped before the hook runs, so the next resume waits a
                // full interval again.
                configs.updateCampaignLastDisplayTime("memory_cleanup")
                shouldShowTutorial()
            }
        }
        // Memory is reported on every resume, whether or not the cleanup prompt was shown.
        onMemoryUpdated(showRateUsDialog(), false)

    }

}
