package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f0100ff;

        public static final int circleCrop = 0x7f0100b1;

        public static final int colorScheme = 0x7f010100;

        public static final int imageAspectRatio = 0x7f0100b0;

        public static final int imageAspectRatioAdjust = 0x7f0100af;

        public static final int scopeUris = 0x7f010101;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0f0050;

        public static final int common_google_signin_btn_text_dark = 0x7f0f00b7;

        public static final int common_google_signin_btn_text_dark_default = 0x7f0f0051;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0f0052;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f0f0053;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0f0054;

        public static final int common_google_signin_btn_text_light = 0x7f0f00b8;

        public static final int common_google_signin_btn_text_light_default = 0x7f0f0055;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f0f0056;

        public static final int common_google_signin_btn_text_light_focused = 0x7f0f0057;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f0f0058;

        public static final int common_plus_signin_btn_text_dark = 0x7f0f00b9;

        public static final int common_plus_signin_btn_text_dark_default = 0x7f0f0059;

        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0f005a;

        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0f005b;

        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0f005c;

        public static final int common_plus_signin_btn_text_light = 0x7f0f00ba;

        public static final int common_plus_signin_btn_text_light_default = 0x7f0f005d;

        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0f005e;

        public static final int common_plus_signin_btn_text_light_focused = 0x7f0f005f;

        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0f0060;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020075;

        public static final int common_google_signin_btn_icon_dark = 0x7f020076;

        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020077;

        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020078;

        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020079;

        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02007a;

        public static final int common_google_signin_btn_icon_light = 0x7f02007b;

        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02007c;

        public static final int common_google_signin_btn_icon_light_focused = 0x7f02007d;

        public static final int common_google_signin_btn_icon_light_normal = 0x7f02007e;

        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02007f;

        public static final int common_google_signin_btn_text_dark = 0x7f020080;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020081;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f020082;

        public static final int common_google_signin_btn_text_dark_normal = 0x7f020083;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020084;

        public static final int common_google_signin_btn_text_light = 0x7f020085;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f020086;

        public static final int common_google_signin_btn_text_light_focused = 0x7f020087;

        public static final int common_google_signin_btn_text_light_normal = 0x7f020088;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f020089;

        public static final int common_ic_googleplayservices = 0x7f02008a;

        public static final int common_plus_signin_btn_icon_dark = 0x7f02008b;

        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02008c;

        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02008d;

        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02008e;

        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02008f;

        public static final int common_plus_signin_btn_icon_light = 0x7f020090;

        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020091;

        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020092;

        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020093;

        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020094;

        public static final int common_plus_signin_btn_text_dark = 0x7f020095;

        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020096;

        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020097;

        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020098;

        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020099;

        public static final int common_plus_signin_btn_text_light = 0x7f02009a;

        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02009b;

        public static final int common_plus_signin_btn_text_light_focused = 0x7f02009c;

        public static final int common_plus_signin_btn_text_light_normal = 0x7f02009d;

        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02009e;
    }

    public static final class dimen {
    }

    public static final class id {
        public static final int adjust_height = 0x7f100032;

        public static final int adjust_width = 0x7f100033;

        public static final int auto = 0x7f10004a;

        public static final int dark = 0x7f10004b;

        public static final int icon_only = 0x7f100047;

        public static final int light = 0x7f10004c;

        public static final int none = 0x7f100010;

        public static final int normal = 0x7f10000c;

        public static final int standard = 0x7f100048;

        public static final int wide = 0x7f100049;

        public static final int wrap_content = 0x7f10004f;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0d0005;
    }

    public static final class layout {
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f070000;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f080056;

        public static final int auth_google_play_services_client_google_display_name = 0x7f080057;

        public static final int common_google_play_services_api_unavailable_text = 0x7f080024;

        public static final int common_google_play_services_enable_button = 0x7f080025;

        public static final int common_google_play_services_enable_text = 0x7f080026;

        public static final int common_google_play_services_enable_title = 0x7f080027;

        public static final int common_google_play_services_install_button = 0x7f080028;

        public static final int common_google_play_services_install_text_phone = 0x7f080029;

        public static final int common_google_play_services_install_text_tablet = 0x7f08002a;

        public static final int common_google_play_services_install_title = 0x7f08002b;

        public static final int common_google_play_services_invalid_account_text = 0x7f08002c;

        public static final int common_google_play_services_invalid_account_title = 0x7f08002d;

        public static final int common_google_play_services_network_error_text = 0x7f08002e;

        public static final int common_google_play_services_network_error_title = 0x7f08002f;

        public static final int common_google_play_services_notification_ticker = 0x7f080030;

        public static final int common_google_play_services_restricted_profile_text = 0x7f080031;

        public static final int common_google_play_services_restricted_profile_title = 0x7f080032;

        public static final int common_google_play_services_sign_in_failed_text = 0x7f080033;

        public static final int common_google_play_services_sign_in_failed_title = 0x7f080034;

        public static final int common_google_play_services_unknown_issue = 0x7f080035;

        public static final int common_google_play_services_unsupported_text = 0x7f080036;

        public static final int common_google_play_services_unsupported_title = 0x7f080037;

        public static final int common_google_play_services_update_button = 0x7f080038;

        public static final int common_google_play_services_update_text = 0x7f080039;

        public static final int common_google_play_services_update_title = 0x7f08003a;

        public static final int common_google_play_services_updating_text = 0x7f08003b;

        public static final int common_google_play_services_updating_title = 0x7f08003c;

        public static final int common_google_play_services_wear_update_text = 0x7f08003d;

        public static final int common_open_on_phone = 0x7f08003e;

        public static final int common_signin_button_text = 0x7f08003f;

        public static final int common_signin_button_text_long = 0x7f080040;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = {attr.buttonSize, attr.colorScheme, attr.scopeUris};

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
}
