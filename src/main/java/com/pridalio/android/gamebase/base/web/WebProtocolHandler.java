package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Passes each scheme://action URL to the protocol registered for that scheme and action.
 */
public class WebProtocolHandler implements Parcelable {

    /**
     * LinkedHashMap keeps registration order, and writeToParcel and createFromParcel preserve that
     * order.
     */
    private final Map<String, WebProtocol> mProtocols = new LinkedHashMap<>();

    public WebProtocolHandler() {
    }

    public void setProtocol(String scheme, String action, WebProtocol protocol) {
        // Registering the same scheme and action again replaces the earlier protocol.
        mProtocols.put(key(scheme, action), protocol);
    }

    /**
     * Returns false when no protocol is registered for the URL's scheme and action.
     */
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        WebProtocol protocol = mProtocols.get(key(uri.getScheme(), uri.getHost()));
        return protocol != null && protocol.shouldHandleCustomScheme(activity, webView, url);
    }

    private static String key(String scheme, String action) {
        // A null scheme or action becomes the text "null" in the key.
        return scheme + "://" + action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Layout: the entry count, then a key and a protocol for each entry. createFromParcel
        // reads them back in the same order.
        parcel.writeInt(mProtocols.size());
        for (Map.Entry<String, WebProtocol> entry : mProtocols.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {

        public WebProtocolHandler createFromParcel(Parcel parcel) {
            WebProtocolHandler handler = new WebProtocolHandler();
            int size = parcel.readInt();
            for (int i = 0; i < size; i++) {
                String key = parcel.readString();
                // Protocol classes are looked up through this class's class loader.
                WebProtocol protocol = parcel.readParcelable(WebProtocolHandler.class.getClassLoader());
                handler.mProtocols.put(key, protocol);
            }
            return handler;
        }

        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
