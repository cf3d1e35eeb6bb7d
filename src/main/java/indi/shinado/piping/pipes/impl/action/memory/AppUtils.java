/*
 * Reads system memory figures: free memory comes from ActivityManager and total memory from the
 * first line of /proc/meminfo. getPercent turns a byte count into a share of that total, rounded
 * to two decimals.
 */
package indi.shinado.piping.pipes.impl.action.memory;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;

public class AppUtils {

    /** 获取可用内存大小*/
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The value is in bytes, as the system fills it into MemoryInfo.
        return mi.availMem;
    }

    /** 获取内存占用百分比*/
    public static float getPercent(long availMemory){
        // The total is read again from /proc/meminfo on every call; if that read fails it is 0,
        // the quotient becomes infinite or NaN, and the BigDecimal constructor throws
        // NumberFormatException.
        long totalMemory = getTotalMemory();
        /**
         * BigDecimal此类提供不可变的、任意精度的有符号十进制数字。BigDecimal(double val)
         */
        float percent = new BigDecimal((double)availMemory/totalMemory * 100)
        /** ROUND_HALF_UP.向最接近数字方向舍入，只有当所舍弃部分数字大于等于保留的最低位的一半时，向远离0的方向舍入，即为四舍五入*/
                .setScale(2, BigDecimal.ROUND_HALF_UP)
        /** floatValue:将此BigDecimal转换为float 保留两位小数*/
                .floatValue();
        return percent;
    }
    /**
     * Passes used memory (total minus free), so the result is the used share, for example 3 GiB
     * used of 4 GiB total gives 75.0.
     */
    public static float getPercent(Context context) {
        long availMemory = getAvailMemory(context);
        return getPercent(getTotalMemory() - availMemory);
    }

    /** 获取总内存大小*/
    public static long getTotalMemory(){
        long Mem = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            /** 此处的单位KB,*/
            Mem = (Integer.valueOf(localBufferedReader.readLine().split("\\s+")[1])).intValue();
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Converts kilobytes to bytes; the result stays 0 when reading or parsing failed.
        return Mem * 1024;
    }

}
