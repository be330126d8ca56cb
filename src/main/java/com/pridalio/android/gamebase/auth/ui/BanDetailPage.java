/*
 * Opens the ban-details web page in a WebViewActivity and reports back when the user leaves it.
 * show picks the page URL and builds a BanDetailProtocol filled with localized labels and the
 * ban's user ID, reason, period and support contact. It then registers that protocol on a
 * WebProtocolHandler and starts the activity for a result under a fixed request code. The close
 * listener is held in a single field until onActivityResult sees that code. The owner must
 * therefore forward activity results, and a second show before the first result replaces the
 * pending listener.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.constant.ActivityRequestCode;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.constant.GamebaseSDKConstants;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static com.pridalio.android.gamebase.base.ui.DisplayLanguage.getLanguageSet;

final class BanDetailPage {

    private static final String TAG = BanDetailPage.class.getSimpleName();

    /**
     * Key in the manifest's application meta-data whose value, when non-empty, replaces the
     * bundled default page.
     */
    private static final String META_DATA_URL_KEY = "com.gamebase.ban.detail.url";
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/ban/gamebase-banInfo.html";
    /**
     * onActivityResult matches only this code, so results for other activities leave the pending
     * listener untouched.
     */
    private static final int ACTIVITY_REQUEST_CODE = ActivityRequestCode.Gamebase.BANNED_USER_DETAIL;
    /**
     * Set by show and cleared once it fires, so each show produces at most one onClose call.
     */
    private OnCloseListener mCloseListener;

    public void show(@NonNull final Activity activity, @NonNull BanInfo banInfo, @Nullable OnCloseListener listener) {
        Logger.d(TAG, "show()");
        mCloseListener = listener;
        String url = DEFAULT_DETAIL_URL;
        MetaData metaData = new MetaData(activity);
        // A missing or empty meta-data value keeps the default page.
        if (metaData.hasData()) {
            url = metaData.getUrl();
        }
        showDetailWebView(activity, url, banInfo);
    }

    private void showDetailWebView(@NonNull final Activity activity, @NonNull String url, @NonNull BanInfo banInfo) {
        Logger.d(TAG, "showDetailWebView(" + url + ")");

        String banPeriod = "";
        // Temporary bans show a date range and permanent bans a localized label. Any other ban
        // type leaves the period as an empty string.
        if (banInfo.banType.equalsIgnoreCase(GamebaseSDKConstants.AUTH_BAN_TYPE_TEMPORARY)) {

            // Begin and end are epoch milliseconds rendered in the device's default time zone, so
            // one ban can show different dates on devices in different zones.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            Logger.v(TAG, "currentTimeZone : " + timeZone.getDisplayName());

            Calendar begin = Calendar.getInstance(timeZone);
            Calendar end = Calendar.getInstance(timeZone);

            begin.setTimeInMillis(banInfo.beginDate);
            end.setTimeInMillis(banInfo.endDate);

            // The period shows dates only; the time of day is logged.
            String beginDateString = String.format(Locale.getDefault(), "%04d-%02d-%02d", begin.get(Calendar.YEAR), (begin.get(Calendar.MONTH) + 1), begin.get(Calendar.DAY_OF_MONTH));
            Logger.v(TAG, "Ban beginDate : " + beginDateString + String.format(Locale.getDefault(), ", %02d:%02d", begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE)));

            // Calendar.MONTH is zero-based, hence the +1: January, index 0, prints as 01. The
            // final period has the form YYYY-MM-DD ~ YYYY-MM-DD.
            String endDateString = String.format(Locale.getDefault(), "%04d-%02d-%02d", end.get(Calendar.YEAR), (end.get(Calendar.MONTH) + 1), end.get(Calendar.DAY_OF_MONTH));
            Logger.v(TAG, "Ban   endDate : " + endDateString + String.format(Locale.getDefault(), ", %02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)));

            banPeriod = beginDateString + " ~ " + endDateString;

        } else if (banInfo.banType.equalsIgnoreCase(GamebaseSDKConstants.AUTH_BAN_TYPE_PERMANENT)) {
            banPeriod = getLanguageSet().ban_permanent_label;
        }

        // Each localized label is paired with its value. The user ID, reason, csUrl and csInfo
        // come straight from BanInfo, and only the period is computed above.
        BanDetailProtocol banDetailProtocol =
                new BanDetailProtocol(
                        getLanguageSet().ban_detailpage_title,
                        getLanguageSet().ban_description_label,
                        getLanguageSet().ban_user_id_label,
                        banInfo.userId,
                        getLanguageSet().ban_reason_label,
                        banInfo.message,
                        getLanguageSet().ban_date_label,
                        banPeriod,
                        getLanguageSet().ban_detailpage_cs_guide_message,
                        getLanguageSet().ban_cs_label,
                        banInfo.csUrl,
                        banInfo.csInfo);

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // The handler, keyed by the protocol's scheme and action, is attached to the intent below
        // along with the chosen URL.
        protocolHandler.setProtocol(BanDetailProtocol.SCHEME, BanDetailProtocol.ACTION, banDetailProtocol);

        WebViewIntent browserIntent = new WebViewIntent(activity, WebViewActivity.class);
        browserIntent.setWebProtocol(protocolHandler);
        browserIntent.setUrl(url);
        // The back button is hidden and the title reuses the ban popup title. Debug mode follows
        // the global Gamebase setting.
        browserIntent.setBackButtonVisible(false);
        browserIntent.setTitleText(getLanguageSet().ban_title);
        browserIntent.setIsDebugMode(Gamebase.isDebugMode());

        // The result arrives in the host activity, which must pass it to onActivityResult here for
        // the close listener to run.
        activity.startActivityForResult(browserIntent, ACTIVITY_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {
        Logger.d(TAG, "onClosed");

        // Clearing the field after the call keeps a later result with the same code from firing
        // the listener a second time.
        if (null != mCloseListener) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Reads the detail-page URL from this application's manifest meta-data. An unknown package
     * name, a missing package manager or a missing meta-data bundle all leave the URL null, which
     * hasData treats the same as an empty string.
     */
    private class MetaData {

        private String mUrl;

        public MetaData(@NonNull Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = ai.metaData;

                    if (null != metaData) {
                        mUrl = metaData.getString(META_DATA_URL_KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            return !TextUtils.isEmpty(mUrl);
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
