/*
 * Static logging front end. The v, d, i, w and e methods funnel into println with an
 * android.util.Log priority. The shared level set through setLogLevel is handed to each target,
 * and the target decides what to print.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends each message to every registered Loggable whose isLoggable() lets it through,
 * with that Loggable's message prefix in front.
 */
public final class Logger {

    /**
     * Targets keyed by name. A concurrent map lets logging iterate it while setMessagePrefix reads
     * it from another thread.
     */
    private static final Map<String, Loggable> sLoggables = new ConcurrentHashMap<>();
    /**
     * Starts at WARN. Volatile, so a level set on one thread is seen by logging calls on other
     * threads.
     */
    private static volatile int sLogLevel = Log.WARN;

    static {
        sLoggables.put("LogCat", new LogCat());
    }

    private Logger() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * An unknown target name is ignored.
     */
    public static void setMessagePrefix(String loggableName, String prefix) {
        Loggable loggable = sLoggables.get(loggableName);
        if (loggable != null) {
            loggable.setMessagePrefix(prefix);
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        for (Loggable loggable : sLoggables.values()) {
            // The target compares the global level with this message's priority; Logger itself
            // filters nothing.
            if (loggable.isLoggable(sLogLevel, priority)) {
                String prefix = loggable.getMessagePrefix();
                // Example: prefix "SDK" and message "init" give "[SDK] init"; a null prefix leaves
                // the message unchanged.
                String useMsg = prefix == null ? msg : "[" + prefix + "] " + msg;
                loggable.println(priority, tag, useMsg, tr);
            }
        }
    }
}
