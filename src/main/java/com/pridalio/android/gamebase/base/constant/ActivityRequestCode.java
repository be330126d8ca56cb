/*
 * Integer request codes grouped by area in nested classes. They tell activity results apart in
 * onActivityResult, so codes that reach the same activity must not repeat.
 */
package com.pridalio.android.gamebase.base.constant;

public class ActivityRequestCode {
    public class Auth {
        /**
         * A negative request code passed to startActivityForResult produces no onActivityResult
         * callback.
         */
        public static final int NAVER = -1;

        public static final int GOOGLE = 1000;
        public static final int GOOGLE_REQUEST_RESOLVE_ERROR = 1001;

        public static final int RESERVED = 38500;
        public static final int TWITTER = 38501;
        public static final int LINE = 38502;
        public static final int FACEBOOK = 64206;
        public static final int PAYCO = 41750;
    }

    public class Gamebase {
        public static final int WEBVIEW = 38290;
        public static final int MARKET = 38291;
        public static final int MAINTENANCE = 38292;
        public static final int BANNED_USER_DETAIL = 38293;
        public static final int NOTICE_DETAIL = 38294;
    }

    public class Purchase {
        public static final int IAP = 109001;
    }
}
