/*
 * Package-private static entry point for showing a terms dialog over an activity.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

final class GamebaseUI {
    private static final String TAG = GamebaseUI.class.getSimpleName();

    public static void showTermsDialog(final Activity activity) {
    }
}
