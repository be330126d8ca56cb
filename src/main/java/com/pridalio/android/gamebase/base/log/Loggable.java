/*
 * Output target for Logger: it decides per level whether to print, and it carries a message
 * prefix.
 */
package com.pridalio.android.gamebase.base.log;

public interface Loggable {

    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    boolean isLoggable(int level, int priority);

    void println(int priority, String tag, String msg, Throwable tr);
}
