/*
 * Opens the maintenance detail page for an activity and reports back when it returns. show records
 * the caller's listener and request code. It then either hands a server-supplied URL to whatever
 * app handles ACTION_VIEW, or opens the in-app web view with a maintenance protocol handler, the
 * detail message as HTML, and a page URL from the manifest meta-data or a bundled asset. Both
 * paths use startActivityForResult, so the listener fires only when the host forwards the matching
 * result, and at most once per show.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

final class MaintenancePage {
    private static final String TAG = MaintenancePage.class.getSimpleName();

    /**
     * Bundled asset page, used when the server gives no URL and the manifest sets none.
     */
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
    /**
     * Manifest application meta-data key whose string value replaces the bundled page.
     */
    private static final String META_DATA_URL_KEY = "com.gamebase.maintenance.detail.url";

    private OnCloseListener mCloseListener;
    private int mRequestCode;

    public interface OnCloseListener {
        void onClose();
    }

    public void show(@NonNull final Activity activity, @NonNull final String message,
                        @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                        @Nullable final OnCloseListener listener, int requestCode) {
        Logger.d(TAG, "show()");

        String maintenanceUrl = maintenanceInfo.getUrl();
        Logger.i(TAG, "url: " + maintenanceUrl);

        // Stored before launching so the result handler can match the request code and find the
        // listener; a second show before the first returns overwrites both.
        mCloseListener = listener;
        mRequestCode = requestCode;

        // A non-empty server URL wins and skips the web view entirely, so on that path none of the
        // other maintenance fields are passed on.
        if(!TextUtils.isEmpty(maintenanceUrl)) {
            showDetailExternalView(activity, maintenanceUrl);
        } else {
            String defaultDetailUrl = DEFAULT_DETAIL_URL;
            MetaData metaData = new MetaData(activity);

            if(metaData.hasData()) {
                defaultDetailUrl = metaData.getUrl();
            }

            showDetailWebView(activity, message, defaultDetailUrl, maintenanceInfo);
        }
    }

    private void showDetailExternalView(@NonNull final Activity activity, @NonNull final String maintenanceUrl) {
        Logger.d(TAG, "showDetailExternalView()");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(maintenanceUrl);

        intent.setData(uri);
        activity.startActivityForResult(intent, mRequestCode);
    }

    private void showDetailWebView(@NonNull final Activity activity, @NonNull final String message,
                                    @NonNull final String defaultDetailUrl,
                                    @NonNull final LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d(TAG, "showDetailWebView()");

        MaintenanceProtocol maintenanceProtocol = new MaintenanceProtocol(
                message,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getPageTypeCode());

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // The protocol object carries the popup message and the maintenance details; it is
        // registered under MaintenanceProtocol's scheme and action on the handler given to the web
        // view.
        protocolHandler.setProtocol(MaintenanceProtocol.SCHEME, MaintenanceProtocol.ACTION, maintenanceProtocol);

        String detailMessage = maintenanceInfo.getMessage();

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(defaultDetailUrl);
        intent.setHTML(detailMessage);
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().launching_maintenance_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());

        activity.startActivityForResult(intent, mRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes belong to other launchers and are ignored; before any show the
        // stored code is 0, but the null listener then makes a match harmless.
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode
                    + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {
        Logger.d(TAG, "Closed popup");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            // Cleared after the call, so a repeated result for the same code cannot fire the
            // listener twice.
            mCloseListener = null;
        }
    }

    private class MetaData {
        private String mUrl;

        /**
         * Reads the app's own manifest meta-data; if the package lookup fails, or there is no
         * bundle or key, mUrl stays null and hasData reports false.
         */
        public MetaData(@NonNull Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = app.metaData;

                    if (bundle != null) {
                        mUrl = bundle.getString(META_DATA_URL_KEY);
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
