package com.milevo.mobill.api;

public final class R {
	/**
	 * Application Resource 위치.
	 */
	public static final class string {
        
        /**
         * 구매 다이얼로그
         */
        public static final int com_pridalio_iap_btn_cancel = 0x7f06003c;
        public static final int com_pridalio_iap_btn_confirm = 0x7f06003d;
        public static final int com_pridalio_iap_btn_no = 0x7f06003e;
        public static final int com_pridalio_iap_btn_yes = 0x7f06003f;
        public static final int com_pridalio_iap_confirm_purchase = 0x7f060040;
        
        /**
         * 에러다이얼로그
         */
        public static final int com_pridalio_iap_error_authorization = 0x7f060041;
        public static final int com_pridalio_iap_error_inapp_failed = 0x7f060042;
        public static final int com_pridalio_iap_error_inapp_initilized_error = 0x7f060043;
        public static final int com_pridalio_iap_error_network_timeout = 0x7f060044;
        public static final int com_pridalio_iap_error_server_failed = 0x7f060045;
        public static final int com_pridalio_iap_error_server_unknown = 0x7f060046;
        public static final int com_pridalio_iap_error_unsupported_device = 0x7f060047;
        public static final int com_pridalio_iap_error_unsupported_market = 0x7f060048;
        public static final int com_pridalio_iap_error_user_cancel = 0x7f060049;
        
        /**
         * 구매완료 메시지
         */
        public static final int com_pridalio_iap_notify_purchase_complete = 0x7f06004a;
        
        /**
         * 구매 다이얼로그 Title
         */
        public static final int com_pridalio_iap_title_dialog_purchase = 0x7f06004b;
    }

	public static final class layout {
        public static final int com_pridalio_iap_main = 0x7f030023;
    }
	
    public static final class id{// Resource id
    	public static final int com_pridalio_iap_main_progress_bar = 0x7f0b0091;
    }
}
