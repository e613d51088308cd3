package com.obterex.sdk.social.googleplus;

public final class R {

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131034471;
        public static final int auth_google_play_services_client_google_display_name = 2131034472;
        public static final int common_google_play_services_api_unavailable_text = 2131034147;
        public static final int common_google_play_services_enable_button = 2131034148;
        public static final int common_google_play_services_enable_text = 2131034149;
        public static final int common_google_play_services_enable_title = 2131034150;
        public static final int common_google_play_services_install_button = 2131034151;
        public static final int common_google_play_services_install_text_phone = 2131034152;
        public static final int common_google_play_services_install_text_tablet = 2131034153;
        public static final int common_google_play_services_install_title = 2131034154;
        public static final int common_google_play_services_invalid_account_text = 2131034155;
        public static final int common_google_play_services_invalid_account_title = 2131034156;
        public static final int common_google_play_services_network_error_text = 2131034157;
        public static final int common_google_play_services_network_error_title = 2131034158;
        public static final int common_google_play_services_notification_ticker = 2131034159;
        public static final int common_google_play_services_restricted_profile_text = 2131034160;
        public static final int common_google_play_services_restricted_profile_title = 2131034161;
        public static final int common_google_play_services_sign_in_failed_text = 2131034162;
        public static final int common_google_play_services_sign_in_failed_title = 2131034163;
        public static final int common_google_play_services_unknown_issue = 2131034164;
        public static final int common_google_play_services_unsupported_text = 2131034165;
        public static final int common_google_play_services_unsupported_title = 2131034166;
        public static final int common_google_play_services_update_button = 2131034167;
        public static final int common_google_play_services_update_text = 2131034168;
        public static final int common_google_play_services_update_title = 2131034169;
        public static final int common_google_play_services_updating_text = 2131034170;
        public static final int common_google_play_services_updating_title = 2131034171;
        public static final int common_google_play_services_wear_update_text = 2131034172;
        public static final int common_open_on_phone = 2131034173;
        public static final int common_signin_button_text = 2131034174;
        public static final int common_signin_button_text_long = 2131034175;
        public static final int fp__error_0 = 2131034272;
        public static final int fp__error_0100 = 2131034273;
        public static final int fp__error_0101 = 2131034274;
        public static final int fp__error_0102 = 2131034467;
        public static final int fp__error_0103 = 2131034275;
        public static final int fp__error_0104 = 2131034276;
        public static final int fp__error_1101 = 2131034277;
        public static final int fp__error_1102 = 2131034278;
        public static final int fp__error_1103 = 2131034279;
        public static final int fp__error_1104 = 2131034280;
        public static final int fp__error_1105 = 2131034281;
        public static final int fp__error_1106 = 2131034282;
        public static final int fp__error_1107 = 2131034283;
        public static final int fp__error_1108 = 2131034284;
        public static final int fp__error_1109 = 2131034285;
        public static final int fp__error_1110 = 2131034286;
        public static final int fp__error_1111 = 2131034287;
        public static final int fp__error_1112 = 2131034288;
        public static final int fp__error_1113 = 2131034289;
        public static final int fp__error_1114 = 2131034290;
        public static final int fp__error_1115 = 2131034291;
        public static final int fp__error_1116 = 2131034292;
        public static final int fp__error_1117 = 2131034293;
        public static final int fp__error_1118 = 2131034294;
        public static final int fp__error_1119 = 2131034295;
        public static final int fp__error_1120 = 2131034296;
        public static final int fp__error_1121 = 2131034297;
        public static final int fp__error_1122 = 2131034298;
        public static final int fp__error_1123 = 2131034299;
        public static final int fp__error_1124 = 2131034300;
        public static final int fp__error_1125 = 2131034301;
        public static final int fp__error_1126 = 2131034302;
        public static final int fp__error_1127 = 2131034303;
        public static final int fp__error_1128 = 2131034304;
        public static final int fp__error_1129 = 2131034305;
        public static final int fp__error_1130 = 2131034306;
        public static final int fp__error_1131 = 2131034307;
        public static final int fp__error_1132 = 2131034308;
        public static final int fp__error_1133 = 2131034309;
        public static final int fp__error_1200 = 2131034310;
        public static final int fp__error_1201 = 2131034311;
        public static final int fp__error_1202 = 2131034312;
        public static final int fp__error_1203 = 2131034313;
        public static final int fp__error_1204 = 2131034314;
        public static final int fp__error_1205 = 2131034315;
        public static final int fp__error_1206 = 2131034316;
        public static final int fp__error_1207 = 2131034317;
        public static final int fp__error_1208 = 2131034318;
        public static final int fp__error_2000 = 2131034319;
        public static final int fp__error_2001 = 2131034320;
        public static final int fp__error_2002 = 2131034321;
        public static final int fp__error_2003 = 2131034322;
        public static final int fp__error_2004 = 2131034323;
        public static final int fp__error_2005 = 2131034324;
        public static final int fp__error_2006 = 2131034325;
        public static final int fp__error_2007 = 2131034326;
        public static final int fp__error_2008 = 2131034327;
        public static final int fp__error_2100 = 2131034328;
        public static final int fp__error_2101 = 2131034329;
        public static final int fp__error_2102 = 2131034330;
        public static final int fp__error_2103 = 2131034331;
        public static final int fp__error_2104 = 2131034332;
        public static final int fp__error_2105 = 2131034333;
        public static final int fp__error_2106 = 2131034334;
        public static final int fp__error_2107 = 2131034335;
        public static final int fp__error_2108 = 2131034336;
        public static final int fp__error_2200 = 2131034337;
        public static final int fp__error_2201 = 2131034338;
        public static final int fp__error_2202 = 2131034339;
        public static final int fp__error_2203 = 2131034340;
        public static final int fp__error_2204 = 2131034341;
        public static final int fp__error_2205 = 2131034342;
        public static final int fp__error_2206 = 2131034343;
        public static final int fp__error_2207 = 2131034344;
        public static final int fp__error_2208 = 2131034345;
        public static final int fp__error_2209 = 2131034346;
        public static final int fp__error_2210 = 2131034347;
        public static final int fp__error_2211 = 2131034348;
        public static final int fp__error_2300 = 2131034349;
        public static final int fp__error_2301 = 2131034350;
        public static final int fp__error_2302 = 2131034351;
        public static final int fp__error_2303 = 2131034352;
        public static final int fp__error_3000 = 2131034353;
        public static final int fp__error_3001 = 2131034354;
        public static final int fp__error_3002 = 2131034355;
        public static final int fp__error_3003 = 2131034356;
        public static final int fp__error_3100 = 2131034357;
        public static final int fp__error_3101 = 2131034358;
        public static final int fp__error_3102 = 2131034359;
        public static final int fp__error_3103 = 2131034360;
        public static final int fp__error_3200 = 2131034361;
        public static final int fp__error_3201 = 2131034362;
        public static final int fp__error_3202 = 2131034363;
        public static final int fp__error_3203 = 2131034364;
        public static final int fp__error_9999 = 2131034365;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361797;
    }

    public static final class id {
        public static final int adjust_height = 2131492914;
        public static final int adjust_width = 2131492915;
        public static final int auto = 2131492924;
        public static final int dark = 2131492925;
        public static final int icon_only = 2131492921;
        public static final int light = 2131492926;
        public static final int none = 2131492880;
        public static final int standard = 2131492922;
        public static final int wide = 2131492923;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837592;
        public static final int common_google_signin_btn_icon_dark = 2130837593;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837594;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837595;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837596;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837597;
        public static final int common_google_signin_btn_icon_light = 2130837598;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837599;
        public static final int common_google_signin_btn_icon_light_focused = 2130837600;
        public static final int common_google_signin_btn_icon_light_normal = 2130837601;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837602;
        public static final int common_google_signin_btn_text_dark = 2130837603;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837604;
        public static final int common_google_signin_btn_text_dark_focused = 2130837605;
        public static final int common_google_signin_btn_text_dark_normal = 2130837606;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837607;
        public static final int common_google_signin_btn_text_light = 2130837608;
        public static final int common_google_signin_btn_text_light_disabled = 2130837609;
        public static final int common_google_signin_btn_text_light_focused = 2130837610;
        public static final int common_google_signin_btn_text_light_normal = 2130837611;
        public static final int common_google_signin_btn_text_light_pressed = 2130837612;
        public static final int common_ic_googleplayservices = 2130837613;
        public static final int common_plus_signin_btn_icon_dark = 2130837614;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837615;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837616;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837617;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837618;
        public static final int common_plus_signin_btn_icon_light = 2130837619;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837620;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837621;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837622;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837623;
        public static final int common_plus_signin_btn_text_dark = 2130837624;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837625;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837626;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837627;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837628;
        public static final int common_plus_signin_btn_text_light = 2130837629;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837630;
        public static final int common_plus_signin_btn_text_light_focused = 2130837631;
        public static final int common_plus_signin_btn_text_light_normal = 2130837632;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837633;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131427363;
        public static final int common_google_signin_btn_text_dark = 2131427556;
        public static final int common_google_signin_btn_text_dark_default = 2131427364;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427365;
        public static final int common_google_signin_btn_text_dark_focused = 2131427366;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427367;
        public static final int common_google_signin_btn_text_light = 2131427557;
        public static final int common_google_signin_btn_text_light_default = 2131427368;
        public static final int common_google_signin_btn_text_light_disabled = 2131427369;
        public static final int common_google_signin_btn_text_light_focused = 2131427370;
        public static final int common_google_signin_btn_text_light_pressed = 2131427371;
        public static final int common_plus_signin_btn_text_dark = 2131427558;
        public static final int common_plus_signin_btn_text_dark_default = 2131427372;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131427373;
        public static final int common_plus_signin_btn_text_dark_focused = 2131427374;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131427375;
        public static final int common_plus_signin_btn_text_light = 2131427559;
        public static final int common_plus_signin_btn_text_light_default = 2131427376;
        public static final int common_plus_signin_btn_text_light_disabled = 2131427377;
        public static final int common_plus_signin_btn_text_light_focused = 2131427378;
        public static final int common_plus_signin_btn_text_light_pressed = 2131427379;
    }

    public static final class attr {
        public static final int buttonSize = 2130772147;
        public static final int circleCrop = 2130772114;
        public static final int colorScheme = 2130772148;
        public static final int imageAspectRatio = 2130772113;
        public static final int imageAspectRatioAdjust = 2130772112;
        public static final int scopeUris = 2130772149;
    }
}
