/*
 * Reads CPU details from Linux sysfs and procfs text files: each core's current and maximum
 * frequency, their ratio as a percentage, the Hardware line of /proc/cpuinfo, the raw cpuinfo text
 * and the core count. Read and parse failures are swallowed and turn into defaults such as 0, an
 * empty or partial string, or a fixed fallback. The core count is kept in object state after the
 * first positive result.
 */
package com.ss.arison.plugins.imp

import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

@SuppressWarnings("all")
object CPUtils {


    /**
     * Returns the file's lines, each followed by a newline; an IOException stops reading and
     * returns whatever was collected, possibly an empty string.
     */
    private fun readFile(path: String): String {
        val file = File(path)
        val sb = StringBuilder()
        try {
            val br = BufferedReader(FileReader(file))
            var line: String? = null
            do {
                line = br.readLine()
                if (line == null)
                    break
                sb.append(line)
                sb.append("\n")
            } while (true)
            br.close()
        } catch (e: IOException) {
        }

        return sb.toString()
    }

    /**
     * Parses only the first line as a decimal Int; a missing file, an empty file or non-numeric
     * text all give the returned 0.
     */
    private fun readIntegerFile(path: String): Int {
        var iInfo = 0
        try {
            val br = BufferedReader(InputStreamReader(FileInputStream(path)), 1000)
            val line = br.readLine()
            br.close()
            iInfo = Integer.parseInt(line)
        } catch (ignored: Exception) {
        }

        return iInfo
    }

    fun takeCurrentCpuFreq(cpuIndex: Int): Int {
        return readIntegerFile("/sys/devices/system/cpu/cpu$cpuIndex/cpufreq/scaling_cur_freq")
    }

    fun takeMaxCpuFreq(cpuIndex: Int): Int {
        return readIntegerFile("/sys/devices/system/cpu/cpu$cpuIndex/cpufreq/scaling_max_freq")
    }

    fun percent(cpuIndex: Int): Int {
        // Float division keeps the fraction before scaling, e.g. 1200000 / 2400000 * 100 gives 50;
        // a zero maximum gives NaN or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
        return (takeCurrentCpuFreq(cpuIndex).toFloat() / takeMaxCpuFreq(cpuIndex) * 100).toInt()
    }

    fun manufactor(): String {
        val reader = BufferedReader(FileReader("/proc/cpuinfo"))
        var input: String?
        while (true) {
            input = reader.readLine()
            if (input == null) {
                break
            }
            // For a line such as "Hardware : X", splitting on the colon gives the key and the
            // value, and both are trimmed before the compare and the return.
            val array = input.split(":").toTypedArray()
            if (array.size > 1 && array[0].trim() == "Hardware") {
                return array[1].trim()
            }
        }
        reader.close()
        // Returned only when no line has a Hardware key.
        return "xQualcomm Technologies, Inc SM8150"
    }

    fun dummyInfo() : String {
        return readFile("/proc/cpuinfo")
    }

    private var sLastCpuCoreCount = -1

    fun calcCpuCoreCount(): Int {
        // Reuses the cached count once it is at least 1; a cached 0 from an empty listing is
        // counted again on the next call.
        if (sLastCpuCoreCount >= 1) {
            return sLastCpuCoreCount
        }
        // listFiles returns null when the directory can't be listed, and the exception that
        // follows drops through to the runtime's processor count.
        try {
            val dir = File("/sys/devices/system/cpu/")
            // The pattern matches names made of cpu and exactly one digit, so entries such as
            // cpufreq are not counted.
            val files = dir.listFiles(FileFilter { file ->
                Pattern.matches("cpu[0-9]", file.name)
            })
            return files.size.also { sLastCpuCoreCount = it }
        } catch (e: Exception) {
        }
        return Runtime.getRuntime().availableProcessors().also { sLastCpuCoreCount = it }
    }
}
