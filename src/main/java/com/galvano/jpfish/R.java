package com.galvano.jpfish;

public final class R {

    public static final class drawable {
        public static int ad_btn_other_0 = 2131165263;
        public static int ad_top_bar_1 = 2131165264;
        public static int ic_icon = 2131165323;
        public static int ic_stat_ic_notification = 2131165324;
        public static int icon = 2131165325;
        public static int img_icon = 2131165326;
        public static int img_icon_0 = 2131165327;
        public static int img_icon_1 = 2131165328;
        public static int img_icon_10 = 2131165329;
        public static int img_icon_11 = 2131165330;
        public static int img_icon_12 = 2131165331;
        public static int img_icon_13 = 2131165332;
        public static int img_icon_14 = 2131165333;
        public static int img_icon_15 = 2131165334;
        public static int img_icon_16 = 2131165335;
        public static int img_icon_17 = 2131165336;
        public static int img_icon_18 = 2131165337;
        public static int img_icon_19 = 2131165338;
        public static int img_icon_2 = 2131165339;
        public static int img_icon_20 = 2131165340;
        public static int img_icon_21 = 2131165341;
        public static int img_icon_22 = 2131165342;
        public static int img_icon_23 = 2131165343;
        public static int img_icon_24 = 2131165344;
        public static int img_icon_25 = 2131165345;
        public static int img_icon_26 = 2131165346;
        public static int img_icon_27 = 2131165347;
        public static int img_icon_28 = 2131165348;
        public static int img_icon_29 = 2131165349;
        public static int img_icon_3 = 2131165350;
        public static int img_icon_30 = 2131165351;
        public static int img_icon_4 = 2131165352;
        public static int img_icon_5 = 2131165353;
        public static int img_icon_6 = 2131165354;
        public static int img_icon_7 = 2131165355;
        public static int img_icon_8 = 2131165356;
        public static int img_icon_9 = 2131165357;
        public static int notice_default = 2131165358;
        public static int splash = 2131165372;

        private drawable() {
        }
    }

    public static final class layout {
        public static int iron_source = 2131427366;
        public static int layout_notification = 2131427367;
        public static int webview = 2131427394;

        private layout() {
        }
    }

    public static final class id {
        public static int banner_footer = 2131230788;
        public static int btnForward = 2131230798;
        public static int imageView = 2131230857;
        public static int imageView2 = 2131230858;
        public static int loadingbar = 2131230879;
        public static int textView = 2131230964;
        public static int textView2 = 2131230965;
        public static int title = 2131230970;
        public static int webView = 2131230996;
        public static int webViewFrameLayout = 2131230997;
        public static int webViewRelativeLayout = 2131230998;
        public static int webviewBack = 2131230999;

        private id() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623972;
        public static int default_notification_channel_id = 2131624014;
        public static int default_web_client_id = 2131624015;
        public static int facebook_app_id = 2131624016;
        public static int facebook_client_token = 2131624017;
        public static int fb_login_protocol_scheme = 2131624018;
        public static int game_view_content_description = 2131624020;
        public static int gcm_defaultSenderId = 2131624021;
        public static int google_api_key = 2131624022;
        public static int google_app_id = 2131624023;
        public static int google_crash_reporting_api_key = 2131624024;
        public static int google_storage_bucket = 2131624025;
        public static int isRelease = 2131624026;
        public static int packageType = 2131624027;
        public static int project_id = 2131624028;
        public static int secondChannel = 2131624030;
        public static int server_client_id = 2131624031;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820547;
        public static int network_security_config = 2131820549;

        private xml() {
        }
    }

    private R() {
    }
}
