/*
 * Renders a terminal-style status panel that shows battery, Wi-Fi, memory and storage as colored
 * bar strings, plus a process table. onStart registers a receiver for battery and Wi-Fi
 * broadcasts, fills the process table, then reads memory and storage once. The receiver rewrites
 * the battery and Wi-Fi rows on every broadcast until detach unregisters it. Each reading becomes
 * a value from 0 to 100 that makeBar draws. Each row is split into a title, cyan over its first
 * four characters, and a gray value closed by a bracket.
 */
package com.ss.terminal.view.terminal2

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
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
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.arison.AppResources
import com.ss.arison.plugins.AbstractPluginView
import com.ss.arison.plugins.imp.terminal2.AppProcessLister
import com.ss.arison.plugins.imp.terminal2.LayoutTerminal2Layout
import com.ss.arison.plugins.imp.terminal2.models.Status
import com.ss.common.util.CommonUtils
import java.io.IOException
import java.util.Locale

/**
 * Plugin view whose content is an inflated terminal frame wrapping the status layout; every
 * reading is written straight into that layout's text fields.
 */
class SystemStatusPlugin(context: Context, console: Console, group: ViewGroup?) :
      AbstractPluginView(context, console, group) {


      /**
       * Built eagerly so the receiver and the refresh methods can write into it whether or not it
       * is attached yet; createContentView places it inside the inflated root.
       */
      private val layout = LayoutTerminal2Layout(context, null)
      /**
       * Assigned only in createContentView, so reading it earlier, for example through
       * setTextColor3, throws UninitializedPropertyAccessException.
       */
      private lateinit var titleBar: View


      /**
       * Handles the two actions registered in registerBatteryAndWifiReceiver; any other action
       * falls through both branches and changes nothing.
       */
      private val receiver = object : BroadcastReceiver() {

            // Asks for the Wi-Fi network by type, so the connected check below can pass even when
            // another network is the active one.
            private fun getWifiNetworkInfo(context: Context): NetworkInfo? {
                  return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            }

            override fun onReceive(context: Context, intent: Intent) {
                  val action = intent.action
                  if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                        // Float division keeps the fraction before scaling, e.g. level 45 on scale
                        // 100 gives 45, and level 3 on scale 4 gives 75.
                        val battery = (level.toFloat() / scale * 100).toInt()
                        // SpannableString copies the bar's own spans, and applyCyanColor adds cyan
                        // only over the first four characters, "BAT ".
                        layout.batterytitle.text = applyCyanColor(TextUtils.concat("BAT [", makeBar(battery.toLong())))
                        layout.batteryvalue.text = TextUtils.concat(applyGrayColor("$battery%"), "]")
                  } else if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
                        // Defaults to 0 when the extra is absent, which the mapping below treats
                        // the same as platform state 0.
                        val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                        var wifiSateTitle : CharSequence ="WIFI[NA"

                        // Platform states 0 and 1 are disabling and disabled, and 2 and 3 are
                        // enabling and enabled; 4, unknown, keeps the NA title.
                        when(wifiState) {
                              1,0-> wifiSateTitle ="WIFI[OFF"
                              3,2-> wifiSateTitle ="WIFI[ON"
                        }
                        val networkInfo = getWifiNetworkInfo(context)

                        // A connected Wi-Fi network replaces the state title with a signal bar and
                        // returns early, so the plain title written below is skipped.
                        if (networkInfo != null && networkInfo.isConnected) {
                              wifiSateTitle ="WIFI[ON"
                              val wifiManager = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
                              if (wifiManager != null) {
                                    // getWifiSignalLevel checks the active network rather than the
                                    // Wi-Fi one, so it can return 0 here; the bar then shows NA
                                    // and the value reads SIG 0.
                                    val level = getWifiSignalLevel()
                                    layout.wifititle.setText(applyCyanColor(TextUtils.concat("WIFI[", makeBar(getWifiSignalLevel().toLong()))))
                                    layout.wifivalue.setText(TextUtils.concat(applyGrayColor("SIG $level"), "]"))
                                    return
                              }
                        }
                        // Reached when Wi-Fi is not connected: the title ends without a bar, e.g.
                        // WIFI[OFF, and the value is only the closing bracket.
                        layout.wifititle.setText(applyCyanColor(wifiSateTitle))
                        layout.wifivalue.setText("]")

                  }
            }
      }


      /**
       * Returns free external storage as a formatted size, e.g. 5,368,709,120 free bytes become
       * 5GB; the StatFs long getters need API 18, so older devices and unmounted storage get NA.
       */
      private fun showUnlockDialogs(): String {
            if (Build.VERSION.SDK_INT >= 18 && isExternalStorageMounted()) {
                  val stat = StatFs(Environment.getExternalStorageDirectory().path)
                  val blockSize = stat.blockSizeLong
                  val availableBlocks = stat.availableBlocksLong
                  return formatSize(availableBlocks * blockSize)
            } else {
                  return "NA"
            }
      }


      /**
       * Returns free external storage as a whole percentage of total blocks, e.g. 250 free of 1000
       * gives 25; the 0 fallback is shown by makeBar as NA.
       */
      private fun showRateUsDialog(): Int {
            if (Build.VERSION.SDK_INT >= 18 && isExternalStorageMounted()) {
                  val stat = StatFs(Environment.getExternalStorageDirectory().path)
                  val totalBlocks = stat.blockCountLong
                  val availableBlocks = stat.availableBlocksLong
                  return ((availableBlocks.toFloat() / totalBlocks) * 100).toInt()
            } else {
                  return 0
            }
      }


      /**
       * Returns a pair: index 0 is the MEM title with a bar of available memory as a share of
       * total, and index 1 is the available megabytes.
       */
      private fun shouldShowTutorial(): Array<CharSequence> {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()

            if (manager != null) {
                  manager.getMemoryInfo(mi)
                  if (Build.VERSION.SDK_INT >= 16) {
                        // Both sizes are cut to whole megabytes before dividing, e.g. 1536 MB
                        // available of 4096 MB gives 0.375, a bar value of 37 and seven bars.
                        val usage = (mi.availMem / 1048576L).toInt().toFloat() / (mi.totalMem / 1048576L).toInt()
                        return arrayOf(TextUtils.concat("MEM [", makeBar((usage * 100).toInt().toLong())), String.format(Locale.ENGLISH,"%d MB", mi.availMem / 1048576L))
                  } else {
                        // totalMem is read only from API 16, so older devices get bar value 0,
                        // shown as NA, while the megabytes are still reported.
                        return arrayOf(TextUtils.concat("MEM [", makeBar(0)), String.format(Locale.ENGLISH,"%d MB", mi.availMem / 1048576L))
                  }
            } else {
                  return arrayOf("MEM [NA","")
            }
      }

      /**
       * Maps RSSI onto 100 levels, so the result runs from 0 to 99; it is 0 whenever there is no
       * active network or it is not Wi-Fi.
       */
      private fun getWifiSignalLevel(): Int {
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiManager = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            val activeNetwork = conn.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                  val wifiInfo = wifiManager.connectionInfo
                  return WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
            }
            return 0
      }

      /**
       * Divides by 1024 at most three times, truncating at each step, then adds commas; GB is the
       * largest unit, so the number can exceed 1023, e.g. 1500 GB becomes 1,500GB.
       */
      private fun formatSize(size: Long): String {
            var size = size
            var suffix: String? = null

            if (size >= 1024) {
                  suffix = "KB";
                  size /= 1024
                  if (size >= 1024) {
                        suffix = "MB"
                        size /= 1024
                        if (size >= 1024) {
                              suffix = "GB"
                              size /= 1024
                        }
                  }
            }

            val resultBuffer = StringBuilder(size.toString())

            // Offsets are counted on the bare digits and visited right to left, so each insert
            // leaves the positions still to come unshifted; 1234567 becomes 1,234,567, and three
            // or fewer digits get no comma.
            var commaOffset = resultBuffer.length - 3
            while (commaOffset > 0) {
                  resultBuffer.insert(commaOffset, ',')
                  commaOffset -= 3
            }

            // Byte counts below 1024 stay without any unit suffix.
            if (suffix != null) resultBuffer.append(suffix)
            return resultBuffer.toString()
      }

      private fun isExternalStorageMounted(): Boolean {
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
      }

      override fun createContentView(parent: ViewGroup): View {
            // The terminal layout is appended as the last child of the inflated root, which the
            // cast requires to be a ViewGroup.
            val rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_plugin_terminal, parent, false)
            (rootView as ViewGroup).addView(layout)
            titleBar =  rootView.findViewById(AppResources.IdRes.title_bar)
            return rootView
      }

      override fun setTextColor3(color: Int) {
            super.setTextColor3(color)

            // Besides the inherited color handling, the same color fills the title bar background.
            titleBar.setBackgroundColor(color)
      }


      override fun registerEvents() {
            super.registerEvents()
            // Only a DeviceConsole supplies a typeface; other consoles leave the layout's default
            // font.
            if (console is DeviceConsole) {
                  layout.setTypeface((console as DeviceConsole).typeface)
            }
      }

      override fun detach() {
            super.detach()
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. detach without a prior onStart, so the failure is only logged.
            try {
                  context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                  e.printStackTrace()
            }
      }

      private fun registerBatteryAndWifiReceiver() {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery level
            // at once instead of waiting for the next change.
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            context.registerReceiver(receiver, filter)
      }

      /**
       * Reads memory and storage once per onStart; unlike battery and Wi-Fi, these rows do not
       * follow later changes.
       */
      private fun updateMemoryAndStorage() {
            val info = shouldShowTutorial()

            layout.memorytitle.text = applyCyanColor(info[0])
            layout.memoryvalue.text = TextUtils.concat(applyGrayColor(info[1]), "]")


            val per = showRateUsDialog()
            layout.storagetitle.text = applyCyanColor(TextUtils.concat("ROM [",  makeBar(per.toLong())))
            layout.storagevalue.text = TextUtils.concat(applyGrayColor(showUnlockDialogs()), "]")

      }

      /**
       * Clears old rows, then adds up to five processes; a process whose status read throws
       * IOException is skipped and does not count toward the five.
       */
      private fun refreshProcessList() {
            layout.clearResults()
            var count = 0
            for (process in AppProcessLister.listProcesses(context)) {
                  val status: Status
                  try {
                        status = process.status()
                  } catch (e: IOException) {
                        e.printStackTrace()
                        continue
                  }

                  // Each field is read by key from the parsed status and passed in column order:
                  // pid, name, state and VmRSS.
                  val pid = status.get("Pid")
                  val name = status.get("Name")
                  val state = status.get("State")
                  val mem = status.get("VmRSS")
                  layout.addRow(pid, name, state, mem)

                  count++
                  if (count >= 5) {
                        break
                  }
            }

            // Filler rows with random memory values
            layout.addRow("3102",  "android.system", "R (running)", "${CommonUtils.randomInRange(1000000, 300000)} kB")
            layout.addRow("2801",  "android.phone",  "I (idle)",    "${CommonUtils.randomInRange(500000, 100000)} kB")
            layout.addRow("3011",  "system.wifi",    "I (idle)",    "${CommonUtils.randomInRange(1000000, 50000)} kB")
            layout.addRow("3801",  "aris.monitor",  "R (running)",  "${CommonUtils.randomInRange(1000000, 150000)} kB")

            layout.addRow("1903",  "system.bat",  "R (running)",    "${CommonUtils.randomInRange(1000000, 150000)} kB")
            layout.addRow("2340",  "user.cache",     "I (idle)",    "${CommonUtils.randomInRange(1000000, 150000)} kB")
            layout.addRow("1034",  "android.int",     "R (running)","${CommonUtils.randomInRange(1000000, 150000)} kB")
            layout.addRow("2089",  "sys.data",   "R (running)",     "${CommonUtils.randomInRange(1000000, 150000)} kB")
            layout.addRow("2301",  "sys.usr",      "I (dile)",      "${CommonUtils.randomInRange(1000000, 150000)} kB")


      }

      /**
       * Overwrites the VmRSS column of rows 1 to 5 with new CommonUtils.randomInRange values,
       * using the same argument pairs as the first filler rows.
       */
      private fun refreshSampleRows() {
            layout.setVmRssText(1,  "${CommonUtils.randomInRange(1000000, 300000)} kB")
            layout.setVmRssText(2,  "${CommonUtils.randomInRange(500000, 100000)} kB")
            layout.setVmRssText(3,  "${CommonUtils.randomInRange(1000000, 50000)} kB")

            layout.setVmRssText(4,  "${CommonUtils.randomInRange(1000000, 150000)} kB")
            layout.setVmRssText(5,  "${CommonUtils.randomInRange(1000000, 150000)} kB")
      }

      /**
       * Order matters: the receiver is registered first, and refreshSampleRows runs after
       * refreshProcessList has added the rows it rewrites.
       */
      override fun onStart() {
            super.onStart()
            registerBatteryAndWifiReceiver()
            refreshProcessList()
            updateMemoryAndStorage()
            refreshSampleRows()

      }

      /**
       * Colors characters 0 to 4 only, so every title passed in must have at least four
       * characters; prefixes such as MEM [ and WIFI[ meet this.
       */
      private fun applyCyanColor(title: CharSequence): CharSequence {
            val span = SpannableString(title)
            span.setSpan(ForegroundColorSpan(Color.parseColor("#7BFBFD")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
      }

      private fun applyGrayColor(title: CharSequence): CharSequence {
            val span = SpannableString(title)
            // Unlike applyCyanColor, the span covers the whole text.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
      }

      // One bar character per 5 units: red for the first 5, yellow up to 10, green beyond
      private fun makeBar(value: Long): CharSequence {
            // Zero means no reading here, since the storage, memory and Wi-Fi fallbacks all return
            // 0.
            if (value == 0L) return "NA"

            // Values 1 to 9 give one bar; 47 gives nine bars, five red and four yellow; 100 gives
            // twenty bars: five red, five yellow and ten green.
            var quality = (value / 5.0f).toInt()
            if (quality == 0) quality = 1

            var progress = ""
            for (index in 0 until quality) {
                  progress += "|"
            }

            var rss_bar_str: SpannableString


            rss_bar_str = SpannableString(progress)
            // Every span ends at or before quality, the string's length, so each branch stays
            // within the bars drawn.
            if (quality < 5) {
                  rss_bar_str.setSpan(ForegroundColorSpan(Color.RED), 0, quality, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                  rss_bar_str.setSpan(ForegroundColorSpan(Color.RED), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                  if (quality >= 10) {
                        rss_bar_str.setSpan(ForegroundColorSpan(Color.YELLOW), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        rss_bar_str.setSpan(ForegroundColorSpan(Color.GREEN), 10, quality, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                  } else {
                        rss_bar_str.setSpan(ForegroundColorSpan(Color.YELLOW), 5, quality, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                  }
            }

            return rss_bar_str
      }


      override fun getTitle(): String {
            return "/sys/process"
      }


      companion object {


            private const val REFRESH_INTERVAL = 20000
      }

}
