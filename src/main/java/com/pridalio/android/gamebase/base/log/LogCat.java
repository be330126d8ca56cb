/*
 * Loggable implementation that writes to Android's Log. isLoggable passes when the priority is at
 * or above the level. The prefix is stored and returned, but println does not apply it.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

public class LogCat implements Loggable {

    private String mMessagePrefix;

    @Override
    public String getMessagePrefix() {
        return mMessagePrefix;
    }

    @Override
    public void setMessagePrefix(String prefix) {
        mMessagePrefix = prefix;
    }

    @Override
    public boolean isLoggable(int level, int priority) {
        return priority >= level;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // A null message becomes an empty string. A throwable adds its stack trace after a
        // newline, so one call always produces one Log entry.
        String useMsg = "";
        if (msg != null) {
            useMsg += msg;
        }

        if (tr != null) {
            useMsg += "\n" + Log.getStackTraceString(tr);
        }

        Log.println(priority, tag, useMsg);
    }

}
