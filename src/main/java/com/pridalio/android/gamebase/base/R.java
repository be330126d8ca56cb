package com.pridalio.android.gamebase.base;

public final class R {
    public static final class attr {
        public static final int fontProviderAuthority = 0x7f0100c0;
        public static final int fontProviderPackage = 0x7f0100c1;
        public static final int fontProviderQuery = 0x7f0100c2;
        public static final int fontProviderCerts = 0x7f0100c3;
        public static final int fontProviderFetchStrategy = 0x7f0100c4;
        public static final int fontProviderFetchTimeout = 0x7f0100c5;
        public static final int font = 0x7f0100c7;
        public static final int fontWeight = 0x7f0100c8;
        public static final int fontStyle = 0x7f0100c6;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f090000;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f0a0000;
        public static final int notification_icon_bg_color = 0x7f0a0047;
        public static final int ripple_material_light = 0x7f0a0052;
        public static final int secondary_text_default_material_light = 0x7f0a0054;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070061;
        public static final int compat_button_inset_vertical_material = 0x7f070062;
        public static final int compat_button_padding_horizontal_material = 0x7f070063;
        public static final int compat_button_padding_vertical_material = 0x7f070064;
        public static final int compat_control_corner_material = 0x7f070065;
        public static final int notification_action_icon_size = 0x7f07006f;
        public static final int notification_action_text_size = 0x7f070070;
        public static final int notification_big_circle_margin = 0x7f070071;
        public static final int notification_content_margin_start = 0x7f070012;
        public static final int notification_large_icon_height = 0x7f070072;
        public static final int notification_large_icon_width = 0x7f070073;
        public static final int notification_main_column_padding_top = 0x7f070013;
        public static final int notification_media_narrow_margin = 0x7f070014;
        public static final int notification_right_icon_size = 0x7f070074;
        public static final int notification_right_side_padding_top = 0x7f070010;
        public static final int notification_small_icon_background_padding = 0x7f070075;
        public static final int notification_small_icon_size_as_large = 0x7f070076;
        public static final int notification_subtext_size = 0x7f070077;
        public static final int notification_top_pad = 0x7f070078;
        public static final int notification_top_pad_large_text = 0x7f070079;
    }
    public static final class drawable {
        public static final int gamebase_webview_browser_back_button = 0x7f020083;
        public static final int gamebase_webview_browser_close_button = 0x7f020084;
        public static final int notification_action_background = 0x7f020091;
        public static final int notification_bg = 0x7f020092;
        public static final int notification_bg_low = 0x7f020093;
        public static final int notification_bg_low_normal = 0x7f020094;
        public static final int notification_bg_low_pressed = 0x7f020095;
        public static final int notification_bg_normal = 0x7f020096;
        public static final int notification_bg_normal_pressed = 0x7f020097;
        public static final int notification_icon_background = 0x7f020099;
        public static final int notification_template_icon_bg = 0x7f02009e;
        public static final int notification_template_icon_low_bg = 0x7f02009f;
        public static final int notification_tile_bg = 0x7f02009a;
        public static final int notify_panel_notification_icon_bg = 0x7f02009b;
    }
    public static final class id {
        public static final int action_container = 0x7f0b0093;
        public static final int action_divider = 0x7f0b009a;
        public static final int action_image = 0x7f0b0094;
        public static final int action_text = 0x7f0b0095;
        public static final int actions = 0x7f0b00a3;
        public static final int activity_get_permissions = 0x7f0b007c;
        public static final int async = 0x7f0b0021;
        public static final int back_button = 0x7f0b007e;
        public static final int back_button_image = 0x7f0b007f;
        public static final int blocking = 0x7f0b0022;
        public static final int chronometer = 0x7f0b009f;
        public static final int close_button = 0x7f0b0080;
        public static final int close_button_image = 0x7f0b0081;
        public static final int forever = 0x7f0b0023;
        public static final int icon = 0x7f0b0053;
        public static final int icon_group = 0x7f0b00a4;
        public static final int info = 0x7f0b00a0;
        public static final int italic = 0x7f0b0024;
        public static final int line1 = 0x7f0b0005;
        public static final int line3 = 0x7f0b0006;
        public static final int navigation_bar = 0x7f0b007d;
        public static final int normal = 0x7f0b0010;
        public static final int notification_background = 0x7f0b00a1;
        public static final int notification_icon = 0x7f0b00a6;
        public static final int notification_info = 0x7f0b00af;
        public static final int notification_line1 = 0x7f0b00a8;
        public static final int notification_line3 = 0x7f0b00ad;
        public static final int notification_main_column = 0x7f0b009c;
        public static final int notification_main_column_container = 0x7f0b009b;
        public static final int notification_progress = 0x7f0b00ac;
        public static final int notification_remoteview_background = 0x7f0b00a7;
        public static final int notification_right_icon = 0x7f0b00b0;
        public static final int notification_text = 0x7f0b00ae;
        public static final int notification_text2 = 0x7f0b00ab;
        public static final int notification_time = 0x7f0b00aa;
        public static final int notification_title = 0x7f0b00a9;
        public static final int right_icon = 0x7f0b00a2;
        public static final int right_side = 0x7f0b009d;
        public static final int status_bar_latest_event_content = 0x7f0b0098;
        public static final int tag_transition_group = 0x7f0b000a;
        public static final int text = 0x7f0b000b;
        public static final int text2 = 0x7f0b000c;
        public static final int time = 0x7f0b009e;
        public static final int title = 0x7f0b000d;
        public static final int title_view = 0x7f0b0082;
        public static final int webview = 0x7f0b0083;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0c0005;
    }
    public static final class layout {
        public static final int activity_get_permissions = 0x7f03001a;
        public static final int activity_web_browser = 0x7f03001c;
        public static final int activity_web_popup = 0x7f03001d;
        public static final int notification_action = 0x7f03002a;
        public static final int notification_action_tombstone = 0x7f03002b;
        public static final int notification_template_custom_big = 0x7f030032;
        public static final int notification_template_icon_group = 0x7f030033;
        public static final int notification_template_part_chronometer = 0x7f030037;
        public static final int notification_template_part_time = 0x7f030038;
        public static final int push_remote_view_layout = 0x7f030039;
    }
    public static final class raw {
        public static final int localizedstring = 0x7f050001;
    }
    public static final class string {
        public static final int app_name = 0x7f060058;
        public static final int status_bar_notification_info_overflow = 0x7f06003b;
    }
    public static final class style {
        public static final int GamebaseTheme = 0x7f0800d9;
        public static final int GamebaseTheme_Dialog = 0x7f080081;
        public static final int GamebaseTheme_Fullscreen = 0x7f0800da;
        public static final int GamebaseTheme_Translucent = 0x7f0800db;
        public static final int GamebaseTheme_Translucent_Fullscreen = 0x7f0800dc;
        public static final int TextAppearance_Compat_Notification = 0x7f080087;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f080088;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f08011a;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f08008b;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f08008d;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f08008f;
        public static final int Widget_Compat_NotificationActionText = 0x7f080090;
    }
    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3,
            0x7f0100c4, 0x7f0100c5
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0100c6,
            0x7f0100c7, 0x7f0100c8
        };
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
