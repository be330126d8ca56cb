/*
 * Builds an alert from a LaunchingNoticeInfo with a fallback title. When the notice has a URL, the
 * alert also gets a detail button that opens the URL in another activity. Closing comes by one of
 * two paths, the dialog's close button or the detail activity's result. Both paths end in
 * onClosed, which hands control back to the stored listener.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.constant.ActivityRequestCode;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * Shows the console's notice; the close listener is called once, after the popup or its detail
 * view closes.
 */
public final class NoticePopup {
    private static final String TAG = NoticePopup.class.getSimpleName();

    /**
     * Set by show() and cleared by onClosed(). A second show() before closing replaces the earlier
     * listener.
     */
    private OnCloseListener mCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public void show(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo,
                     @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "show()");
        mCloseListener = listener;

        // A null or empty title falls back to the localized notice title, and a null message
        // becomes empty text.
        String title = TextUtils.isEmpty(noticeInfo.getTitle())
                ? DisplayLanguage.getLanguageSet().common_notice_title : noticeInfo.getTitle();
        final String url = noticeInfo.getUrl();
        String message = noticeInfo.getMessage() == null ? "" : noticeInfo.getMessage();

        DialogInterface.OnClickListener detailListener = null;
        String detailText = null;
        // The detail button exists only when the URL is non-empty; otherwise its text and listener
        // stay null.
        if (!TextUtils.isEmpty(url)) {
            detailText = DisplayLanguage.getLanguageSet().common_show_detail_button;
            detailListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Started for a result so that returning from the viewer can close the popup.
                    // For that to happen, the host activity has to forward its onActivityResult
                    // here.
                    activity.startActivityForResult(intent, ActivityRequestCode.Gamebase.NOTICE_DETAIL);
                }
            };
        }

        SimpleAlertDialog.show(activity, title, message,
                DisplayLanguage.getLanguageSet().common_close_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClosed();
                    }
                },
                detailText, detailListener, false);
    }

    /**
     * Any result code counts, including a cancel; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCode.Gamebase.NOTICE_DETAIL) {
            onClosed();
        }
    }

    private void onClosed() {
        if (mCloseListener != null) {
            OnCloseListener listener = mCloseListener;
            // Cleared first, so a second result cannot call it again.
            mCloseListener = null;
            // The listener runs after the field is cleared, so a show() called from inside onClose
            // keeps its new listener.
            listener.onClose();
        }
    }
}
