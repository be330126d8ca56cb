/*
 * Shows a toast from any thread by posting it to the main looper.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class SimpleToast {

    private SimpleToast() {
    }

    /**
     * Shows the toast from the main looper, whatever thread calls it.
     */
    public static void showToast(final Context context, final String message, final int duration) {
        // A Toast needs a looper thread. Posting means the toast appears after this call returns,
        // even when it is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
