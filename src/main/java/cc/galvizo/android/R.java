package cc.galvizo.android;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_Transparent = 2132017864;
        public static final int bd_activity_dialog_theme;
        public static final int bd_custom_notification_text = 2132018337;
        public static final int bd_custom_notification_title = 2132018338;
        public static final int bd_custom_progress_bar = 2132018339;

        static {
            bd_activity_dialog_theme = 2132018336;
        }

        private style() {
        }
    }

    public static final class string {
        public static final int galvizo_close_btn;
        public static final int galvizo_install_btn;
        public static final int ad_icon = 2131951646;
        public static final int banner_image = 2131951693;
        public static final int close_button = 2131951770;
        public static final int detail_with_right_arrow;
        public static final int double_right_arrow = 2131951880;
        public static final int install;
        public static final int learn_more;

        static {
            galvizo_close_btn = 2131951649;
            galvizo_install_btn = 2131951650;
            detail_with_right_arrow = 2131951874;
            install = 2131952009;
            learn_more = 2131952121;
        }

        private string() {
        }
    }

    public static final class layout {
        public static final int galvizo_notification_layout;
        public static final int layout_banner_pic;
        public static final int layout_banner_pic_txt_320_100;
        public static final int layout_banner_pic_txt_320_50;
        public static final int mobads_cutom_notification_layout;
        public static final int splash_region_click_btn;

        static {
            galvizo_notification_layout = 2131558441;
            layout_banner_pic = 2131558766;
            layout_banner_pic_txt_320_100 = 2131558767;
            layout_banner_pic_txt_320_50 = 2131558768;
            mobads_cutom_notification_layout = 2131558858;
            splash_region_click_btn = 2131558954;
        }

        private layout() {
        }
    }

    public static final class id {
        public static final int ad_logo;
        public static final int banner_close;
        public static final int banner_desc;
        public static final int banner_img;
        public static final int banner_install_btn;
        public static final int banner_title;
        public static final int btn_action;
        public static final int button1;
        public static final int button2;
        public static final int click_btn_tv;
        public static final int content_layout;
        public static final int content_status;
        public static final int content_text;
        public static final int desc;
        public static final int icon;
        public static final int left_icon;
        public static final int left_info;
        public static final int notification_container = 2131363183;
        public static final int notification_title;
        public static final int progress;
        public static final int progress_bar;
        public static final int splash_region_click_id;
        public static final int title;

        static {
            ad_logo = 2131361870;
            banner_close = 2131361937;
            banner_desc = 2131361941;
            banner_img = 2131361943;
            banner_install_btn = 2131361944;
            banner_title = 2131361948;
            btn_action = 2131362033;
            button1 = 2131362058;
            button2 = 2131362059;
            click_btn_tv = 2131362137;
            content_layout = 2131362240;
            content_status = 2131362241;
            content_text = 2131362242;
            desc = 2131362295;
            icon = 2131362521;
            left_icon = 2131362827;
            left_info = 2131362828;
            notification_title = 2131363186;
            progress = 2131363252;
            progress_bar = 2131363254;
            splash_region_click_id = 2131363356;
            title = 2131363430;
        }

        private id() {
        }
    }

    public static final class drawable {
        public static final int galvizo_ic_close_gray = 2131230862;
        public static final int galvizo_ic_cross_gray_round;
        public static final int bd_bg_round_corner_blue = 2131230921;
        public static final int bd_bg_square_round_corner_blue = 2131230922;
        public static final int bd_ic_black_cross;
        public static final int bd_ic_fallback;
        public static final int bd_ic_gold_star;
        public static final int bd_ic_gray_star;
        public static final int bd_ic_half_gold_star;
        public static final int bd_ic_new_ad_logo = 2131230928;
        public static final int bd_ic_stars;
        public static final int bd_ic_video_play;
        public static final int bd_ic_white_ad_gray_bg = 2131230931;
        public static final int bd_ic_white_ad_logo;
        public static final int bd_ic_white_cross_circle_shadow = 2131230933;
        public static final int bd_ic_white_cross_dark_round = 2131230934;
        public static final int bd_ic_white_fullscreen_shrink;
        public static final int bd_ic_white_fullscreen_stretch;
        public static final int bd_ic_white_logo_gray_bg = 2131230937;
        public static final int bd_ic_white_pause;
        public static final int bd_ic_white_play;
        public static final int bd_ic_white_voice;
        public static final int bd_ic_white_voice_mute;
        public static final int bd_progress_bar_horizontal_blue = 2131230942;
        public static final int bg_banner_install_btn_corner_6_normal = 2131230943;
        public static final int bg_banner_install_btn_corner_6_pressed = 2131230944;
        public static final int bg_banner_install_btn_normal = 2131230945;
        public static final int bg_banner_install_btn_pressed = 2131230946;
        public static final int bg_banner_normal = 2131230947;
        public static final int bg_splash_region_click_btn = 2131230953;
        public static final int ic_stat_bd_notif_download;
        public static final int selector_bg_banner_corner_6_install_btn = 2131231923;
        public static final int selector_bg_banner_install_btn = 2131231924;
        public static final int splash_ad_logo = 2131231934;

        static {
            galvizo_ic_cross_gray_round = 2131230863;
            bd_ic_black_cross = 2131230923;
            bd_ic_fallback = 2131230924;
            bd_ic_gold_star = 2131230925;
            bd_ic_gray_star = 2131230926;
            bd_ic_half_gold_star = 2131230927;
            bd_ic_stars = 2131230929;
            bd_ic_video_play = 2131230930;
            bd_ic_white_ad_logo = 2131230932;
            bd_ic_white_fullscreen_shrink = 2131230935;
            bd_ic_white_fullscreen_stretch = 2131230936;
            bd_ic_white_pause = 2131230938;
            bd_ic_white_play = 2131230939;
            bd_ic_white_voice = 2131230940;
            bd_ic_white_voice_mute = 2131230941;
            ic_stat_bd_notif_download = 2131231518;
        }

        private drawable() {
        }
    }
}
