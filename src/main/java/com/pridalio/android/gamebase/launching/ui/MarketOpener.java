/*
 * Opens a store or any URL with an ACTION_VIEW intent for a result. It keeps the caller's listener
 * and request code until the host forwards the matching activity result, then calls the listener
 * once and drops it.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

final class MarketOpener {
    public static final String TAG = MarketOpener.class.getSimpleName();

    private OnCloseListener mCloseListener;
    private int mRequestCode;

    public interface OnCloseListener {
        void onClose();
    }

    void openMarket(@NonNull final Activity activity, @NonNull final String marketUrl,
                    @Nullable final OnCloseListener listener, int requestCode) {
        Logger.d(TAG, "openMarket(" + marketUrl + ")");
        // Overwrites any listener from an earlier open that has not returned, so only the latest
        // caller is told.
        mCloseListener = listener;
        mRequestCode = requestCode;

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        Uri marketUri = Uri.parse(marketUrl);
        marketIntent.setData(marketUri);
        activity.startActivityForResult(marketIntent, mRequestCode);
    }

    private void onClosed() {
        Logger.d(TAG, "Closed");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, which lets several launchers share one
        // onActivityResult.
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode
                    + ", data: " + data + ")");
            onClosed();
        }
    }
}
