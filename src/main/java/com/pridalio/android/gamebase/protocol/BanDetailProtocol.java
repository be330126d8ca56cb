/*
 * Carries the twelve text values of a ban notice and hands them to a web page that requests them
 * through a custom-scheme URL. shouldHandleCustomScheme reads the callback function name from the
 * URL. It then runs that function in the WebView with the values as string arguments, in
 * constructor order. writeToParcel and CREATOR round-trip the same values through a Bundle, so the
 * object can be parceled and rebuilt.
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

public class BanDetailProtocol implements WebProtocol {

    /**
     * Bundle keys used by both writeToParcel and CREATOR; a field written under one key and read
     * under another comes back null.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_USER_ID_LABEL = "user_id_label";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REASON_LABEL = "reason_label";
    private static final String KEY_REASON = "reason";
    private static final String KEY_DATE_LABEL = "date_label";
    private static final String KEY_DATE = "date";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_CS_URL_REPLACE_TEXT = "cs_url_replace_text";
    private static final String KEY_CS_URL = "cs_url";
    private static final String KEY_CS_EMAIL = "cs_email";

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getBanInfo";

    private final String mTitle;
    private final String mDescription;
    private final String mUserIDLabel;
    private final String mUserID;
    private final String mReasonLabel;
    private final String mReason;
    private final String mDateLabel;
    private final String mDate;
    private final String mDetail;
    private final String mCsUrlReplaceText;
    private final String mCsUrl;
    private final String mCsEmail;

    /**
     * Values are stored as given, with no null or empty checks.
     */
    public BanDetailProtocol(String title, String description, String userIDLabel, String userID, String reasonLabel, String reason,
                             String dateLabel, String date, String detail, String csUrlReplaceText, String csUrl, String csEmail) {
        mTitle = title;
        mDescription = description;
        mUserIDLabel = userIDLabel;
        mUserID = userID;
        mReasonLabel = reasonLabel;
        mReason = reason;
        mDateLabel = dateLabel;
        mDate = date;
        mDetail = detail;
        mCsUrlReplaceText = csUrlReplaceText;
        mCsUrl = csUrl;
        mCsEmail = csEmail;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callback = uri.getQueryParameter("callback");

        // A null or empty callback skips the call and only logs a warning, since there is no
        // function to invoke.
        if (!TextUtils.isEmpty(callback)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("javascript:").append(callback).append("(");
            // JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes
            // and control characters, so every value stays a single JavaScript string literal.
            buffer.append(JSONObject.quote(mTitle)).append(", ");
            buffer.append(JSONObject.quote(mDescription)).append(", ");
            buffer.append(JSONObject.quote(mUserIDLabel)).append(", ");
            buffer.append(JSONObject.quote(mUserID)).append(", ");
            buffer.append(JSONObject.quote(mReasonLabel)).append(", ");
            buffer.append(JSONObject.quote(mReason)).append(", ");
            buffer.append(JSONObject.quote(mDateLabel)).append(", ");
            buffer.append(JSONObject.quote(mDate)).append(", ");
            buffer.append(JSONObject.quote(mDetail)).append(", ");
            buffer.append(JSONObject.quote(mCsUrlReplaceText)).append(", ");
            buffer.append(JSONObject.quote(mCsUrl)).append(", ");
            // The last argument has no trailing separator; with callback showBan the result reads
            // javascript:showBan("…title…", "…description…", …, "…cs_email…").
            buffer.append(JSONObject.quote(mCsEmail));
            buffer.append(")");

            String javascript = buffer.toString();
            Logger.d("ContentValues", "call " + javascript);

            // Loading a javascript: URL runs the script in the page currently shown.
            webView.loadUrl(javascript);
        } else {
            Logger.w("ContentValues", "BanInfo callback parameter is empty.");
        }

        // Returns true on both paths, including when no callback was given.
        return true;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Packs every field into one Bundle written as a single parcel entry; CREATOR must read it
        // back with readBundle in the same form.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, mTitle);
        bundle.putString(KEY_DESCRIPTION, mDescription);
        bundle.putString(KEY_USER_ID_LABEL, mUserIDLabel);
        bundle.putString(KEY_USER_ID, mUserID);
        bundle.putString(KEY_REASON_LABEL, mReasonLabel);
        bundle.putString(KEY_REASON, mReason);
        bundle.putString(KEY_DATE_LABEL, mDateLabel);
        bundle.putString(KEY_DATE, mDate);
        bundle.putString(KEY_DETAIL, mDetail);
        bundle.putString(KEY_CS_URL_REPLACE_TEXT, mCsUrlReplaceText);
        bundle.putString(KEY_CS_URL, mCsUrl);
        bundle.putString(KEY_CS_EMAIL, mCsEmail);
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {

        @Override
        public BanDetailProtocol createFromParcel(Parcel parcel) {
            // Bundle.getString returns null for any key the Bundle lacks, and that null reaches
            // the constructor as the field value.
            Bundle bundle = parcel.readBundle(BanDetailProtocol.class.getClassLoader());
            // Arguments follow the constructor's parameter order, which must line up with the key
            // each value was written under.
            return new BanDetailProtocol(
                    bundle.getString(KEY_TITLE),
                    bundle.getString(KEY_DESCRIPTION),
                    bundle.getString(KEY_USER_ID_LABEL),
                    bundle.getString(KEY_USER_ID),
                    bundle.getString(KEY_REASON_LABEL),
                    bundle.getString(KEY_REASON),
                    bundle.getString(KEY_DATE_LABEL),
                    bundle.getString(KEY_DATE),
                    bundle.getString(KEY_DETAIL),
                    bundle.getString(KEY_CS_URL_REPLACE_TEXT),
                    bundle.getString(KEY_CS_URL),
                    bundle.getString(KEY_CS_EMAIL)
            );
        }

        // Required by Parcelable.Creator; the array's elements start as null.
        public BanDetailProtocol[] newArray(int size) {
            return new BanDetailProtocol[size];
        }
    };
}
