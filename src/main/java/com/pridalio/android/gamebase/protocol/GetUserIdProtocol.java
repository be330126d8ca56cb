/*
 * Answers a web page's request for the current user ID. It calls the JavaScript function named in
 * the URL's callback parameter, passing the ID from Gamebase.getUserID as its one string argument.
 * It keeps no fields, so parceling writes nothing and CREATOR builds a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class GetUserIdProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getuserid";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callback = uri.getQueryParameter("callback");

        // With no callback nothing is run or logged, yet the method still returns true.
        if (!TextUtils.isEmpty(callback)) {
            String userID = Gamebase.getUserID();
            StringBuilder buffer = new StringBuilder();
            buffer.append("javascript:").append(callback).append("(");
            // The ID goes between double quotes unescaped; a null ID appends the text null, so
            // callback f yields javascript:f("null").
            buffer.append("\"").append(userID).append("\"");
            buffer.append(")");

            String javascript = buffer.toString();

            // Loading the javascript: URL invokes the callback in the page currently shown.
            webView.loadUrl(javascript);
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // NOOP
    }

    public static Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {

        public GetUserIdProtocol createFromParcel(Parcel parcel) {
            return new GetUserIdProtocol();
        }

        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };
}
