/*
 * Reads the language and country codes of the current default locale on each call; the country can
 * be empty.
 */
package com.pridalio.android.gamebase.base;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
