/*
 * Lists running processes by scanning /proc for subdirectories named by a numeric PID and building
 * an AndroidAppProcess for each. Entries the constructor rejects as invalid are dropped without a
 * trace, and read failures are logged and skipped, so the result holds only processes that loaded
 * fully. Both logging helpers write only while debugEnabled is true.
 */
package com.ss.arison.plugins.imp.terminal2;

import android.content.Context;
import android.util.Log;

import com.ss.arison.plugins.imp.terminal2.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppProcessLister {
    private static boolean debugEnabled;

    public static List<AndroidAppProcess> listProcesses(Context context) {
        List<AndroidAppProcess> tasks = new ArrayList<>();

        for (File file : new File("/proc").listFiles()) {
            if (file.isDirectory()) {
                int pid;

                try {
                    // Non-numeric entries such as "self" or "net" are not processes and are
                    // skipped.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    // ignore.
                    continue;
                }

                try {
                    AndroidAppProcess process = new AndroidAppProcess(pid);
                    tasks.add(process);

                } catch (AndroidAppProcess.InvalidProcessException e) {
                    // skipped silently
                } catch (IOException e) {
                    logThrowable(e, "Error reading from /proc/%d.", pid);
                }
            }
        }

        return tasks;
    }

    public static void logDebug(String log, Object... args) {
        if (debugEnabled) {
            // String.format is applied only when arguments are given, so a message that contains a
            // literal '%' and no arguments is logged unchanged.
            Log.d("AndroidProcesses", args.length == 0 ?
                    log : String.format(log, args));
        }
    }

    public static void logThrowable(Throwable e, String log, Object... args) {
        if (debugEnabled) {
            Log.d("AndroidProcesses", args.length == 0 ?
                    log : String.format(log, args), e);
        }
    }
}
