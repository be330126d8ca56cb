/*
 * Reads the application's display name from the Context's ApplicationInfo.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class ApplicationUtil {

    private ApplicationUtil() {
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        int labelRes = info.labelRes;
        // A labelRes of 0 means no label resource, so nonLocalizedLabel is used instead, or null
        // when that is unset too.
        return labelRes == 0 ? (info.nonLocalizedLabel == null ? null : info.nonLocalizedLabel.toString()) : context.getString(labelRes);
    }
}
