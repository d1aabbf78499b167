package com.lormeren.customevents;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int circleCrop = 2130968701;
        public static final int com_facebook_auxiliary_view_position = 2130968732;
        public static final int com_facebook_confirm_logout = 2130968733;
        public static final int com_facebook_foreground_color = 2130968734;
        public static final int com_facebook_horizontal_alignment = 2130968735;
        public static final int com_facebook_is_cropped = 2130968736;
        public static final int com_facebook_login_text = 2130968739;
        public static final int com_facebook_logout_text = 2130968740;
        public static final int com_facebook_object_id = 2130968741;
        public static final int com_facebook_object_type = 2130968742;
        public static final int com_facebook_preset_size = 2130968743;
        public static final int com_facebook_style = 2130968744;
        public static final int com_facebook_tooltip_mode = 2130968745;
        public static final int imageAspectRatio = 2130968868;
        public static final int imageAspectRatioAdjust = 2130968869;
    }

    public static final class color {
        private color() {
        }

        public static final int com_facebook_blue = 2131099707;
        public static final int com_facebook_button_background_color = 2131099708;
        public static final int com_facebook_button_background_color_disabled = 2131099709;
        public static final int com_facebook_button_background_color_pressed = 2131099710;
        public static final int com_facebook_button_send_background_color = 2131099711;
        public static final int com_facebook_button_send_background_color_pressed = 2131099712;
        public static final int com_facebook_likeboxcountview_border_color = 2131099715;
        public static final int com_facebook_likeboxcountview_text_color = 2131099716;
        public static final int com_facebook_likeview_text_color = 2131099717;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int com_facebook_likeboxcountview_border_radius = 2131165499;
        public static final int com_facebook_likeboxcountview_border_width = 2131165500;
        public static final int com_facebook_likeboxcountview_caret_height = 2131165501;
        public static final int com_facebook_likeboxcountview_caret_width = 2131165502;
        public static final int com_facebook_likeboxcountview_text_padding = 2131165503;
        public static final int com_facebook_likeboxcountview_text_size = 2131165504;
        public static final int com_facebook_likeview_edge_padding = 2131165505;
        public static final int com_facebook_likeview_internal_padding = 2131165506;
        public static final int com_facebook_likeview_text_size = 2131165507;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165508;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165509;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165510;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int com_facebook_button_background = 2131230940;
        public static final int com_facebook_button_icon = 2131230941;
        public static final int com_facebook_button_like_background = 2131230942;
        public static final int com_facebook_button_like_icon_selected = 2131230943;
        public static final int com_facebook_button_send_background = 2131230944;
        public static final int com_facebook_close = 2131230947;
        public static final int com_facebook_profile_picture_blank_portrait = 2131230949;
        public static final int com_facebook_profile_picture_blank_square = 2131230950;
        public static final int com_facebook_tooltip_black_background = 2131230952;
        public static final int com_facebook_tooltip_black_bottomnub = 2131230953;
        public static final int com_facebook_tooltip_black_topnub = 2131230954;
        public static final int com_facebook_tooltip_black_xout = 2131230955;
        public static final int com_facebook_tooltip_blue_background = 2131230956;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131230957;
        public static final int com_facebook_tooltip_blue_topnub = 2131230958;
        public static final int com_facebook_tooltip_blue_xout = 2131230959;
        public static final int common_full_open_on_phone = 2131230960;
        public static final int messenger_bubble_large_blue = 2131231138;
        public static final int messenger_bubble_large_white = 2131231139;
        public static final int messenger_bubble_small_blue = 2131231140;
        public static final int messenger_bubble_small_white = 2131231141;
        public static final int messenger_button_blue_bg_round = 2131231142;
        public static final int messenger_button_blue_bg_selector = 2131231143;
        public static final int messenger_button_send_round_shadow = 2131231144;
        public static final int messenger_button_white_bg_round = 2131231145;
        public static final int messenger_button_white_bg_selector = 2131231146;
    }

    public static final class id {
        private id() {
        }

        public static final int adjust_height = 2131296321;
        public static final int adjust_width = 2131296322;
        public static final int automatic = 2131296330;
        public static final int bottom = 2131296345;
        public static final int box_count = 2131296349;
        public static final int button = 2131296358;
        public static final int center = 2131296410;
        public static final int com_facebook_body_frame = 2131296429;
        public static final int com_facebook_button_xout = 2131296430;
        public static final int com_facebook_fragment_container = 2131296432;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296436;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131296437;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296438;
        public static final int display_always = 2131296488;
        public static final int inline = 2131296608;
        public static final int large = 2131296615;
        public static final int left = 2131296620;
        public static final int messenger_send_button = 2131296679;
        public static final int never_display = 2131296691;
        public static final int none = 2131296692;
        public static final int normal = 2131296693;
        public static final int open_graph = 2131296701;
        public static final int page = 2131296709;
        public static final int right = 2131296763;
        public static final int small = 2131296804;
        public static final int standard = 2131296819;
        public static final int top = 2131296981;
        public static final int unknown = 2131296996;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131361807;
    }

    public static final class layout {
        private layout() {
        }

        public static final int com_facebook_activity_layout = 2131492914;
        public static final int com_facebook_login_fragment = 2131492916;
        public static final int com_facebook_tooltip_bubble = 2131492918;
        public static final int messenger_button_send_blue_large = 2131492969;
        public static final int messenger_button_send_blue_round = 2131492970;
        public static final int messenger_button_send_blue_small = 2131492971;
        public static final int messenger_button_send_white_large = 2131492972;
        public static final int messenger_button_send_white_round = 2131492973;
        public static final int messenger_button_send_white_small = 2131492974;
    }

    public static final class string {
        private string() {
        }

        public static final int com_facebook_image_download_unknown_error = 2131689650;
        public static final int com_facebook_internet_permission_error_message = 2131689651;
        public static final int com_facebook_internet_permission_error_title = 2131689652;
        public static final int com_facebook_like_button_liked = 2131689653;
        public static final int com_facebook_like_button_not_liked = 2131689654;
        public static final int com_facebook_loading = 2131689655;
        public static final int com_facebook_loginview_cancel_action = 2131689656;
        public static final int com_facebook_loginview_log_in_button = 2131689657;
        public static final int com_facebook_loginview_log_in_button_long = 2131689659;
        public static final int com_facebook_loginview_log_out_action = 2131689660;
        public static final int com_facebook_loginview_log_out_button = 2131689661;
        public static final int com_facebook_loginview_logged_in_as = 2131689662;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131689663;
        public static final int com_facebook_send_button_text = 2131689664;
        public static final int com_facebook_share_button_text = 2131689665;
        public static final int com_facebook_tooltip_default = 2131689671;
        public static final int common_google_play_services_enable_button = 2131689672;
        public static final int common_google_play_services_enable_text = 2131689673;
        public static final int common_google_play_services_enable_title = 2131689674;
        public static final int common_google_play_services_install_button = 2131689675;
        public static final int common_google_play_services_install_title = 2131689677;
        public static final int common_google_play_services_notification_ticker = 2131689679;
        public static final int common_google_play_services_unknown_issue = 2131689680;
        public static final int common_google_play_services_unsupported_text = 2131689681;
        public static final int common_google_play_services_update_button = 2131689682;
        public static final int common_google_play_services_update_text = 2131689683;
        public static final int common_google_play_services_update_title = 2131689684;
        public static final int common_google_play_services_updating_text = 2131689685;
        public static final int common_open_on_phone = 2131689687;
        public static final int messenger_send_button_text = 2131690097;
    }

    public static final class style {
        private style() {
        }

        public static final int MessengerButton = 2131755224;
        public static final int MessengerButtonText = 2131755231;
        public static final int MessengerButtonText_Blue = 2131755232;
        public static final int MessengerButtonText_Blue_Large = 2131755233;
        public static final int MessengerButtonText_Blue_Small = 2131755234;
        public static final int MessengerButtonText_White = 2131755235;
        public static final int MessengerButtonText_White_Large = 2131755236;
        public static final int MessengerButtonText_White_Small = 2131755237;
        public static final int MessengerButton_Blue = 2131755225;
        public static final int MessengerButton_Blue_Large = 2131755226;
        public static final int MessengerButton_Blue_Small = 2131755227;
        public static final int MessengerButton_White = 2131755228;
        public static final int MessengerButton_White_Large = 2131755229;
        public static final int MessengerButton_White_Small = 2131755230;
        public static final int com_facebook_button = 2131755568;
        public static final int com_facebook_button_like = 2131755569;
        public static final int com_facebook_button_send = 2131755570;
        public static final int com_facebook_button_share = 2131755571;
        public static final int com_facebook_loginview_default_style = 2131755572;
        public static final int tooltip_bubble_text = 2131755573;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] LoadingImageView = {
                2130968701, 2130968868, 2130968869
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] com_facebook_like_view = {
                2130968732, 2130968734, 2130968735, 2130968741, 2130968742,
                2130968744
        };
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 0;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 1;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 2;
        public static final int com_facebook_like_view_com_facebook_object_id = 3;
        public static final int com_facebook_like_view_com_facebook_object_type = 4;
        public static final int com_facebook_like_view_com_facebook_style = 5;
        public static final int[] com_facebook_login_view = {
                2130968733, 2130968737, 2130968738, 2130968739, 2130968740,
                2130968745
        };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_button_radius = 1;
        public static final int com_facebook_login_view_com_facebook_login_button_transparency = 2;
        public static final int com_facebook_login_view_com_facebook_login_text = 3;
        public static final int com_facebook_login_view_com_facebook_logout_text = 4;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 5;
        public static final int[] com_facebook_profile_picture_view = {
                2130968736, 2130968743
        };
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 1;
    }
}
