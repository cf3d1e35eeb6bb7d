/*
 * Drives a terminal-style status panel that shows the clock, memory, external storage, battery,
 * Wi-Fi and a short process table, each as text with colored bar graphs. onCreate builds the
 * layout, registers a broadcast receiver for battery and Wi-Fi changes, fills the process table
 * once, and starts a repeating task. That task counts ticks in tickCount: it refreshes the clock
 * every second tick and the memory, storage and VmRSS cells every fortieth, including tick zero.
 * The shared layout must exist before the receiver is registered and before inflateView runs, and
 * onDestroy must unregister the receiver.
 */
package com.ss.terminal2

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ss.a2is.aron.R
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.berris.dialog.LockedWidget
import com.ss.common.util.CommonUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class SystemMonitorWidget : LockedWidget() {

    /**
     * Null until the first inflateView call, then reused so the layout view is never added to a
     * second parent.
     */
    private var container: ViewGroup? = null

    private lateinit var layout: LayoutTerminal2Layout


    /**
     * Number of interval ticks run so far, read through currentUser() and advanced through
     * setLockColor().
     */
    private var tickCount: Int = 0

    private fun dimText(sequence: CharSequence): CharSequence {
        val spannableString = SpannableString(sequence)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), 0, sequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Divides by 1024 at most three times with integer truncation, then inserts commas every three
     * digits from the right. Example: 1,572,864,000 becomes 1,536,000 KB, then 1500 MB, giving
     * "1,500MB"; values under 1024 get no unit.
     */
    private fun formatBytes(n: Long): String {
        var i: Long = n
        var str: String? = null
        if (i >= 1024) {
            str = "KB"
            i /= 1024
            if (i >= 1024) {
                str = "MB"
                i /= 1024
                if (i >= 1024) {
                    str = "GB"
                    i /= 1024
                }
            }
        }
        val stringBuilder = StringBuilder(i.toString())
        var length = stringBuilder.length
        while (true) {
            length -= 3
            if (length <= 0) {
                break
            }
            stringBuilder.insert(length, ',')
        }
        if (str != null) {
            stringBuilder.append(str)
        }
        return stringBuilder.toString()
    }

    /**
     * Takes a percentage from its callers and draws one bar per 5 points, with a minimum of one
     * bar. Bars 0–4 are red, 5–9 yellow and 10 onward green. Example: 73 gives 14 bars, split 5
     * red, 5 yellow and 4 green. An input of 0 shows "NA" instead.
     */
    private fun buildBar(weight: Long): CharSequence {
        if (weight == 0L) return "NA"

        val count = (weight / 5.0f).toInt()
        val value = if (count == 0) 1 else count

        var bar = ""
        (0 until value).forEach { bar += "|" }


        val spannableString = SpannableString(bar)

        if (value < 5) {
            val span = ForegroundColorSpan(Color.RED)
            spannableString.setSpan(span, 0, value, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableString.setSpan(ForegroundColorSpan(Color.RED), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (value >= 10) {
                spannableString.setSpan(ForegroundColorSpan(Color.YELLOW), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.GREEN), 10, value, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val span = ForegroundColorSpan(Color.YELLOW)
                spannableString.setSpan(span, 5, value, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return spannableString
    }

    /**
     * Colors only the first four characters, such as "MEM " or "WIFI", so the input must have at
     * least four characters. Spans already on the bar that follows keep their own colors.
     */
    private fun cyanText(sequence: CharSequence): CharSequence {
        val spannableString = SpannableString(sequence)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#7BFBFD")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Returns the free bytes of external storage as formatted text, or "NA" below API 18 or when
     * storage is not mounted.
     */
    private fun canAccess(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && openLogin()) {
            val path = Environment.getExternalStorageDirectory().path
            val statFs = StatFs(path)

            return formatBytes(statFs.blockSizeLong * statFs.availableBlocksLong)
        } else {
            return "NA"
        }
    }

    /**
     * Returns the percentage of free blocks on external storage. For example, 250 free out of 1000
     * gives 25. Returns 0 when this cannot be read, and buildBar then shows "NA".
     */
    private fun isWidgetSetAsDefault(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && openLogin()) {
            val path = Environment.getExternalStorageDirectory().path
            val statFs = StatFs(path)

            return (100 * (statFs.availableBlocksLong.toFloat() / statFs.blockCountLong)).toInt()
        } else {
            return 0//SDK < 18 ，查询不到SD卡总容量
        }
    }

    /**
     * Returns a pair: the "MEM [" label with its bar, and the free memory in MB. The percentage is
     * taken from whole-MB values, so fractions are truncated before dividing. totalMem needs API
     * 16, so older devices get the "NA" bar.
     */
    private fun scheduleUnlockCheck(): Array<CharSequence> {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val memoryInfo = ActivityManager.MemoryInfo()

        manager.getMemoryInfo(memoryInfo)

        if (Build.VERSION.SDK_INT >= 16) {
            val memSize = (100 * (((memoryInfo.availMem / 1048576L).toInt()).toFloat() / (memoryInfo.totalMem / 1048576L).toInt())).toInt()

            val label = TextUtils.concat("MEM [", buildBar(memSize.toLong()))
            val value = String.format(Locale.ENGLISH, "%d MB", memoryInfo.availMem / 1048576L)
            return arrayOf(label, value)
        } else {
            val label = TextUtils.concat("MEM [", buildBar(0))
            val value = String.format(Locale.ENGLISH, "%d MB", memoryInfo.availMem / 1048576L)
            return arrayOf(label, value)
        }
    }

    /**
     * Returns a level from 0 to 99 scaled from RSSI, but only when the active network is Wi-Fi.
     * Otherwise it returns 0, which buildBar draws as "NA".
     */
    private fun wifiSignalOf(): Int {


        //wifi
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val networkInfo: NetworkInfo? = cm.activeNetworkInfo //获取当前网络连接信息
        if (networkInfo?.type == ConnectivityManager.TYPE_WIFI) {
            val connectionInfo = wifiManager.connectionInfo

            return WifiManager.calculateSignalLevel(connectionInfo.rssi, 100)
        } else {
            return 0
        }
    }


    /**
     * True only when external storage reports MEDIA_MOUNTED; the storage readers check this before
     * using StatFs.
     */
    private fun openLogin(): Boolean {
        //先检查SD是否存在
        val SDState = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)

        return SDState
    }

    /**
     * Battery-changed is a sticky broadcast, so onReceive can fire right after registering. This
     * means layout must already be assigned when this runs.
     */
    private fun createSoundPool() {


        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED") // 监听wifi的打开与关闭，以及wifi的连接无连接

        context.registerReceiver(stateReceiver, intentFilter)
    }

    /**
     * Writes the current time into both text views. dateFormat prints the wall-clock hour and
     * minute inside its quoted labels.
     */
    private fun playSound() {
        val date = Date()

        layout.timetv.text = timeFormat.format(date)

        layout.datetv.text = dateFormat.format(date)
    }

    /**
     * Each label and value pair spans two views: the title holds the opening "[" and bar, and the
     * value view supplies the closing "]".
     */
    private fun updateMemoryAndStorage() {

        //mem
        val memoryStats = scheduleUnlockCheck()


        layout.memorytitle.text = cyanText(memoryStats[0])

        layout.memoryvalue.text = TextUtils.concat(dimText(memoryStats[1]), "]")


        //SDcard
        val memorySize = isWidgetSetAsDefault()

        layout.storagetitle.text = cyanText(TextUtils.concat("ROM [", buildBar(memorySize.toLong())))

        layout.storagevalue.text = TextUtils.concat(dimText(canAccess()), "]")
    }

    /**
     * Adds rows for at most five processes whose status can be read. Processes that throw
     * IOException are skipped and do not count toward the five. Four fixed rows with random VmRSS
     * text are then appended.
     */
    private fun updateProcessList() {
        layout.clearProcessRows()

        var count = 0

        val processes = ProcessLister.listProcesses(context)

        for (process in processes) {

            val status = try {
                process.status()
            } catch (e: IOException) {
                e.printStackTrace()
                continue
            }

            layout.addProcessRow(status.field("Pid"), status.field("Name"), status.field("State"), status.field("VmRSS"))


            count++

            if (count >= 5) {
                break
            }
        }

        layout.addProcessRow("29102", "android.system", "R (running)", "${(CommonUtils.randomInRange(1000000, 300000))} kB")
        layout.addProcessRow("29103", "android.phone", "I (idle)", "${(CommonUtils.randomInRange(500000, 100000))} kB")
        layout.addProcessRow("29104", "system.wifi", "I (idle)", "${(CommonUtils.randomInRange(1000000, 50000))} kB")
        layout.addProcessRow("29105", "aris.monitor", "R (running)", "${(CommonUtils.randomInRange(1000000, 150000))} kB")
    }

    /**
     * Rewrites only the VmRSS cells at indexes 1 to 5 with random values, leaving the other
     * columns as updateProcessList set them.
     */
    private fun updateMemoryRows() {
        layout.setVmRssText(1, "${CommonUtils.randomInRange(1000000, 300000)} kB")
        layout.setVmRssText(2, "${CommonUtils.randomInRange(500000, 100000)} kB")
        layout.setVmRssText(3, "${CommonUtils.randomInRange(1000000, 50000)} kB")
        layout.setVmRssText(4, "${CommonUtils.randomInRange(1000000, 150000)} kB")
        layout.setVmRssText(5, "${CommonUtils.randomInRange(1000000, 150000)} kB")
    }

    private val timeFormat = SimpleDateFormat("HH:mm:ss MMM dd", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("\'UPTIME:\' HH \'hours\' mm \'mins\'", Locale.ENGLISH)


    /**
     * Holds the widget so it can write to the widget's private layout and reuse its formatting
     * helpers.
     */
    private class StateReceiver(private val widget: SystemMonitorWidget) : BroadcastReceiver() {


        private fun getWifiNetworkInfo(context: Context): NetworkInfo? {
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_BATTERY_CHANGED == intent.action) {// 监听电池电量状态广播
                //获取电池当前电量和当前电量
                val level = intent.getIntExtra("level", -1)
                val scale = intent.getIntExtra("scale", -1)
                //得到电池当前电量百分比
                val percent = (level.toFloat() / scale * 100).toInt()


                //BAT
                widget.layout.batterytitle.text = widget.cyanText(TextUtils.concat("BAT [", widget.buildBar(percent.toLong())))
                widget.layout.batteryvalue.text = TextUtils.concat(widget.dimText("$percent%"), "]")
            } else if ("android.net.wifi.WIFI_STATE_CHANGED" == action) {//监听wifi的打开与关闭，与wifi的连接无连接
                // Starts as "NA" and is changed only for the four known Wi-Fi states. A connected
                // Wi-Fi network then overrides it below.
                var wifiState = "WIFI[NA"
                val wifiInfo = getWifiNetworkInfo(context)
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    WifiManager.WIFI_STATE_DISABLING -> {
                        wifiState = "WIFI[OFF"
                    }
                    WifiManager.WIFI_STATE_DISABLED -> {
                        wifiState = "WIFI[OFF"
                    }
                    WifiManager.WIFI_STATE_ENABLING -> {
                        wifiState = "WIFI[ON"
                    }
                    WifiManager.WIFI_STATE_ENABLED -> {
                        wifiState = "WIFI[ON"
                    }
                }
                if (wifiInfo != null && wifiInfo.isConnected) {
                    wifiState = "WIFI[ON"
                    //WIFI连接信息

                    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager


                    // Signal comes from the active network, so a connected Wi-Fi that is not the
                    // active network reads 0 and shows "NA".
                    val signal = widget.wifiSignalOf()

                    //WIFI
                    widget.layout.wifititle.text = widget.cyanText(TextUtils.concat("WIFI[", widget.buildBar(widget.wifiSignalOf().toLong())))
                    widget.layout.wifivalue.text = TextUtils.concat(widget.dimText("SIG $signal"), "]")

                    return
                }

                widget.layout.wifititle.text = widget.cyanText(wifiState)
                widget.layout.wifivalue.text = "]"
            }
        }
    }

    private val stateReceiver: StateReceiver = StateReceiver(this)


    /**
     * The container and views are built once and the same container is returned after that; parent
     * and value are not used. layout is lateinit, so onCreate must run first.
     */
    override fun inflateView(parent: ViewGroup, value: String): View {

        if (container == null) {
            container = RelativeLayout(context, null)
            // A fixed id lets the overlay's ALIGN_BOTTOM rule point to the layout inside the
            // RelativeLayout.
            layout.id = 12345

            container!!.addView(layout)

            val content = LayoutInflater.from(context).inflate(R.layout.layout_lock_overlay, container, false)


            container!!.addView(content)

            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, layout.id)
            content.layoutParams = lp
        }

        return container!!
    }

    /**
     * Runs the callback at once without any animation; showAnimated does the same.
     */
    override fun showImmediately(then: () -> Unit) {
        then()
    }

    fun setLockColor(count: Int) {
        this.tickCount = count
    }

    override fun showAnimated(then: () -> Unit) {
        then()
    }

    override fun onActivated() {

    }

    fun currentUser(): Int {
        return tickCount
    }


    /**
     * Order matters here: layout must be created before the receiver is registered and before the
     * process rows are added, because both write into it.
     */
    override fun onCreate(context: Context, console: Console) {
        super.onCreate(context, console)

        this.layout = LayoutTerminal2Layout(context, null)

        if (console is DeviceConsole) {
            layout.setTypeface(console.typeface)
        }

        createSoundPool()

        updateProcessList()

        // Tick 0 passes both modulo checks, so the clock and the memory and storage values are
        // filled on the first run.
        registerIntervalTask({
            if (currentUser() % 2 == 0) playSound()
            if (currentUser() % 40 == 0) {
                updateMemoryRows()
                updateMemoryAndStorage()
            }

            setLockColor(currentUser() + 1)
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in createSoundPool. If it is unregistered without having
        // been registered, Android throws IllegalArgumentException.
        context.unregisterReceiver(stateReceiver)
    }

    companion object {
        private const val refreshInterval = 20000
    }
}
