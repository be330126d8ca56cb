/*
 * Shows the ban notice for a banned user and lets them open a web page with the ban details. The
 * two views form a loop: Show Detail opens the detail page, closing that page reopens the notice,
 * and only the Close button ends the cycle and calls the caller's listener. The host activity must
 * forward its onActivityResult here, because that is the only path by which the detail page learns
 * it was closed and the notice reappears.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

import static com.pridalio.android.gamebase.base.ui.DisplayLanguage.getLanguageSet;

public class AuthSystemPopup {
    public static final String TAG = AuthSystemPopup.class.getSimpleName();

    /**
     * One detail page per popup holds the pending close listener between starting the web view and
     * receiving its activity result.
     */
    private final BanDetailPage mBanDetailPage = new BanDetailPage();

    /**
     * Every result is passed through. The detail page reacts only to its own request code and
     * ignores all others.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBanDetailPage.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * All dialog text comes from the current display-language set. The listener may be null, in
     * which case pressing Close only logs.
     */
    public void showBanPopup(@NonNull final Activity activity,
                             @Nullable final BanInfo banInfo,
                             @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showBanPopup()");

        SimpleAlertDialog.show(activity,
                getLanguageSet().ban_title,
                getLanguageSet().ban_user_message,
                getLanguageSet().common_show_detail_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBanDetailPage.show(activity, banInfo, new BanDetailPage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Ban detail page closed.");
                                // Returning from the detail page reopens this popup with the same
                                // banInfo and listener. The user cycles between the two until Close
                                // is pressed.
                                showBanPopup(activity, banInfo, listener);
                            }
                        });
                    }
                },
                getLanguageSet().common_close_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        Logger.v(TAG, "Ban popup closed.");
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }, false);
    }
}
