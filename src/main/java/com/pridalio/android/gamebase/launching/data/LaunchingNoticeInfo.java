package com.pridalio.android.gamebase.launching.data;

/**
 * The notice the console holds for the app (launching.notice); getters may return null when the
 * response omitted the field.
 */
public class LaunchingNoticeInfo {

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * There are no setters, so only code in this package can assign these fields.
     */
    String title;
    String message;
    String url;
}
