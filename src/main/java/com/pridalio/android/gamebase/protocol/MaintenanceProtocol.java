/*
 * Holds the text of a maintenance notice and passes it to a web page that asks through a
 * custom-scheme URL carrying a callback name. shouldHandleCustomScheme builds a javascript: call
 * with the message, the begin and end times each joined with the time zone, and the detail text
 * with line breaks turned into HTML. writeToParcel and CREATOR round-trip all six fields,
 * including the page type code, through one Bundle.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import org.json.JSONObject;

public class MaintenanceProtocol implements WebProtocol {

    /** 전문 action */
    public static final String ACTION = "getMaintenanceInfo";

    /** 전문 scheme */
    public static final String SCHEME = "gamebase";
    /**
     * Bundle keys shared by writeToParcel and CREATOR; a field read under a key it was not written
     * under comes back null.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String PAGE_TYPE_CODE_KEY = "page_type_code";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";

    private final String mMessage;
    private final String mDetailMessage;
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;
    private final String mPageTypeCode;

    public MaintenanceProtocol(String message, String detailMessage, String beginDate, String endDate, String timeZone, String pageTypeCode) {
        mMessage = message;
        mDetailMessage = detailMessage;
        mBeginDate = beginDate;
        mEndDate = endDate;
        mTimeZone = timeZone;
        mPageTypeCode = pageTypeCode;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // Null when the URL has no callback query parameter, which the next check treats the same
        // as an empty one.
        String callback = uri.getQueryParameter("callback");

        if (!TextUtils.isEmpty(callback)) {
            // Converts newlines so the page shows them as line breaks, e.g. "A\nB" becomes
            // "A<br/>B"; mDetailMessage must not be null here, or replace throws a
            // NullPointerException.
            String detailMessage = mDetailMessage.replace("\n", "<br/>");
            StringBuilder buffer = new StringBuilder();
            // Arguments go in the order message, begin time, end time, detail, each escaped by
            // JSONObject.quote so quotes or control characters cannot end the string literal
            // early.
            buffer.append("javascript:").append(callback).append("(");
            buffer.append(JSONObject.quote(mMessage)).append(", ");
            // Begin and end share the one time zone, e.g. begin 10:00 with zone UTC gives "10:00
            // UTC"; a null part becomes the text null.
            buffer.append(JSONObject.quote(mBeginDate + " " + mTimeZone)).append(", ");
            buffer.append(JSONObject.quote(mEndDate + " " + mTimeZone)).append(", ");
            buffer.append(JSONObject.quote(detailMessage));
            buffer.append(")");
            String javascript = buffer.toString();
            Logger.d("ContentValues", "call " + javascript);

            webView.loadUrl(javascript);
        } else {
            Logger.w("ContentValues", "Maintenance callback parameter is empty.");
        }

        // Returns true whether or not a callback was found.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);
        bundle.putString(PAGE_TYPE_CODE_KEY, mPageTypeCode);
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {

        public MaintenanceProtocol createFromParcel(Parcel parcel) {
            // Bundle.getString yields null for any key the Bundle lacks, and that null reaches the
            // constructor unchanged.
            Bundle bundle = parcel.readBundle(MaintenanceProtocol.class.getClassLoader());
            return new MaintenanceProtocol(
                    bundle.getString(MESSAGE_KEY),
                    bundle.getString(DETAIL_MESSAGE_KEY),
                    bundle.getString(BEGIN_DATE_KEY),
                    bundle.getString(END_DATE_KEY),
                    bundle.getString(TIME_ZONE_KEY),
                    bundle.getString(PAGE_TYPE_CODE_KEY)
            );
        }

        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };
}
