package com.ss.terminal2;

import android.content.Context;
import android.util.Log;

import com.ss.terminal2.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility that allows obtaining the list of all process currently running on Android.
 *
 */
public class ProcessLister {

  /**
   * Not final, so it can be switched at runtime; while false, both log methods do nothing, even
   * for read errors.
   */
  private static boolean DEBUG = false;
  private static final String LOG_TAG = "AndroidProcesses";

  /**
   * Obtained the list of all Android processes.
   *
   * @return the list of processes
   */
  public static List<AndroidAppProcess> listProcesses(Context context) {

    List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();

    File procFolder = new File("/proc");

    // listFiles() returns null if /proc cannot be listed, and the loop would then throw
    // NullPointerException.
    for (File file : procFolder.listFiles()) {

      if (!file.isDirectory()) {
        continue;
      }

      int pid;
      try {
        pid = Integer.parseInt(file.getName());
      } catch (NumberFormatException ex) {
        // Only numeric folders such as /proc/1234/ are processes
        continue;
      }

      try {
        AndroidAppProcess process = new AndroidAppProcess(pid);
        processes.add(process);

      } catch (AndroidAppProcess.NotAppProcessException e) {
        // Ignored.
      } catch (IOException e) {
        // Log that the process information couldn't be read.
        logDebugError(e, "Error reading from /proc/%d.", pid);
      }
    }

    return processes;
  }

  /**
   * Write a log entry with {@link android.util.Log#DEBUG} priority if {@link #DEBUG} is {@code true}.
   *
   * @param message the text to write.
   */
  public static void logDebug(String message, Object... params) {
    if (DEBUG) {
      if (params.length != 0) {
        // Formatting runs only when there are arguments, so a message containing '%' with no
        // arguments is logged unchanged.
        message = String.format(message, params);
      }
      Log.d(LOG_TAG, message);
    }
  }

  /**
   * Write a log entry with {@link android.util.Log#DEBUG} priority if {@link #DEBUG} is {@code true}.
   *
   * @param message the text to write.
   * @param t a throwable for which to log the stack trace.
   */
  public static void logDebugError(Throwable t, String message,
      Object... params) {
    if (DEBUG) {
      if (params.length != 0) {
        message = String.format(message, params);
      }

      Log.d(LOG_TAG, message, t);
    }
  }

}
