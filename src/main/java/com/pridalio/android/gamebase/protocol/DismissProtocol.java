/*
 * Closes the hosting Activity when the web page requests the dismiss action. The protocol holds no
 * state, so parceling writes nothing and CREATOR returns a fresh instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class DismissProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "dismiss";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // The URL and WebView are not read; only the Activity passed in is finished.
        activity.finish();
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

    public static Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {

        // Reads nothing, matching the empty writeToParcel.
        public DismissProtocol createFromParcel(Parcel parcel) {
            return new DismissProtocol();
        }

        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };
}
