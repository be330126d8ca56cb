/*
 * Static logging facade over android.util.Log, using a shared, settable tag, and disabled by
 * default. Verbose, debug and info output is dropped while disabled. Both error methods always
 * forward to NeloService first.
 */
package com.milevo.mobill.util;

import android.util.Log;

import com.milevo.mobill.service.NeloService;

public class Logger {
  private static final int NELO_DEFAULT_CODE = 0;
  public static String tagName = "IAP";
  /**
   * The field is volatile so that enabling or disabling on one thread is seen by logging calls on
   * other threads.
   */
  private static volatile boolean DISABLED = true;

  private Logger() {
  }

  public static void setTag(String mTagName) {
    tagName = mTagName;
  }

  public static boolean isEnable() {
    return !DISABLED;
  }

  public static void enableLog() {
    DISABLED = false;
  }

  public static void disableLog() {
    DISABLED = true;
  }

  public static void v(String format, Object... args) {
    if (!DISABLED) {
      Log.v(tagName, String.format(format, args));
    }
  }

  /**
   * The message is logged as is, so '%' characters in it are not treated as format specifiers.
   */
  public static void d(String message) {
    if (!DISABLED) {
      Log.d(tagName, message);
    }
  }

  public static void d(String format, Object... args) {
    if (!DISABLED) {
      Log.d(tagName, String.format(format, args));
    }
  }

  public static void i(String format, Object... args) {
    if (!DISABLED) {
      Log.i(tagName, String.format(format, args));
    }
  }

  public static void e(Throwable tr, String format, Object... args) {
    // The message is formatted even when logging is disabled, because the error service always
    // receives it.
    final String errorMessage = String.format(format, args);
    NeloService.error(tr, NELO_DEFAULT_CODE, errorMessage);

    if (!DISABLED) {
      Log.e(tagName, errorMessage, tr);
    }
  }

  public static void e(Throwable tr) {
    NeloService.error(tr, NELO_DEFAULT_CODE, tr.getMessage());

    if (!DISABLED) {
      Log.e(tagName, tr.getMessage(), tr);
    }
  }
}
