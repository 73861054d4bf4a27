/*
 * Holds fixed int identifiers in two nested holder classes, one of string entries and one of
 * integer entries, with no methods or state. Every constant is a compile-time constant, so Java
 * copies its value into each class that reads it. Those classes must be recompiled after any value
 * here changes. Nothing here checks a number against anything else, so a wrong value shows up only
 * where it is used.
 */
package com.miritec.model_store;

/**
 * Final and without members of its own, so it works only as a namespace: constants are read as
 * ResourceIds.Strings.name or ResourceIds.Integers.name.
 */
public final class ResourceIds {

    /**
     * Names are listed in ascending character order and the values rise in the same order, so a
     * new entry keeps both orders only if its value falls between those of its neighbours by name.
     */
    public static final class Strings {

        /**
         * The first 40 constants, this run of abc_ names plus academy, take the consecutive values
         * 2131755011 to 2131755050.
         */
        public static final int abc_action_bar_home_description = 2131755011;
        public static final int abc_action_bar_up_description = 2131755012;
        public static final int abc_action_menu_overflow_description = 2131755013;
        public static final int abc_action_mode_done = 2131755014;
        public static final int abc_activity_chooser_view_see_all = 2131755015;
        public static final int abc_activitychooserview_choose_application = 2131755016;
        public static final int abc_capital_off = 2131755017;
        public static final int abc_capital_on = 2131755018;
        public static final int abc_font_family_body_1_material = 2131755019;
        public static final int abc_font_family_body_2_material = 2131755020;
        public static final int abc_font_family_button_material = 2131755021;
        public static final int abc_font_family_caption_material = 2131755022;
        public static final int abc_font_family_display_1_material = 2131755023;
        public static final int abc_font_family_display_2_material = 2131755024;
        public static final int abc_font_family_display_3_material = 2131755025;
        public static final int abc_font_family_display_4_material = 2131755026;
        public static final int abc_font_family_headline_material = 2131755027;
        public static final int abc_font_family_menu_material = 2131755028;
        public static final int abc_font_family_subhead_material = 2131755029;
        public static final int abc_font_family_title_material = 2131755030;
        public static final int abc_menu_alt_shortcut_label = 2131755031;
        public static final int abc_menu_ctrl_shortcut_label = 2131755032;
        public static final int abc_menu_delete_shortcut_label = 2131755033;
        public static final int abc_menu_enter_shortcut_label = 2131755034;
        public static final int abc_menu_function_shortcut_label = 2131755035;
        public static final int abc_menu_meta_shortcut_label = 2131755036;
        public static final int abc_menu_shift_shortcut_label = 2131755037;
        public static final int abc_menu_space_shortcut_label = 2131755038;
        public static final int abc_menu_sym_shortcut_label = 2131755039;
        public static final int abc_prepend_shortcut_label = 2131755040;
        public static final int abc_search_hint = 2131755041;
        public static final int abc_searchview_description_clear = 2131755042;
        public static final int abc_searchview_description_query = 2131755043;
        public static final int abc_searchview_description_search = 2131755044;
        public static final int abc_searchview_description_submit = 2131755045;
        public static final int abc_searchview_description_voice = 2131755046;
        public static final int abc_shareactionprovider_share_with = 2131755047;
        public static final int abc_shareactionprovider_share_with_application = 2131755048;
        public static final int abc_toolbar_collapse_description = 2131755049;
        public static final int academy = 2131755050;
        /**
         * Values skip from here on, e.g. from 2131755050 to 2131755119, so the set is not a dense
         * range and cannot be walked by adding one to a value.
         */
        public static final int alerts = 2131755119;
        public static final int apartment = 2131755127;
        public static final int app_name = 2131755129;
        public static final int band = 2131755145;
        public static final int baseball = 2131755146;
        public static final int basketball = 2131755148;
        public static final int cheerleading = 2131755238;
        public static final int club = 2131755287;
        public static final int college = 2131755288;
        /**
         * These 18 common_ names hold consecutive values, 2131755329 to 2131755346, in the order
         * listed.
         */
        public static final int common_google_play_services_enable_button = 2131755329;
        public static final int common_google_play_services_enable_text = 2131755330;
        public static final int common_google_play_services_enable_title = 2131755331;
        public static final int common_google_play_services_install_button = 2131755332;
        public static final int common_google_play_services_install_text = 2131755333;
        public static final int common_google_play_services_install_title = 2131755334;
        public static final int common_google_play_services_notification_channel_name = 2131755335;
        public static final int common_google_play_services_notification_ticker = 2131755336;
        public static final int common_google_play_services_unknown_issue = 2131755337;
        public static final int common_google_play_services_unsupported_text = 2131755338;
        public static final int common_google_play_services_update_button = 2131755339;
        public static final int common_google_play_services_update_text = 2131755340;
        public static final int common_google_play_services_update_title = 2131755341;
        public static final int common_google_play_services_updating_text = 2131755342;
        public static final int common_google_play_services_wear_update_text = 2131755343;
        public static final int common_open_on_phone = 2131755344;
        public static final int common_signin_button_text = 2131755345;
        public static final int common_signin_button_text_long = 2131755346;
        public static final int condo = 2131755349;
        public static final int connection_error_toast = 2131755350;
        public static final int course = 2131755381;
        public static final int dance = 2131755473;
        public static final int days_ago = 2131755476;
        public static final int directions_dialog_title = 2131755557;
        /**
         * The four distance_x_ constants are consecutive, 2131755560 to 2131755563.
         */
        public static final int distance_x_ft = 2131755560;
        public static final int distance_x_km = 2131755561;
        public static final int distance_x_meter = 2131755562;
        public static final int distance_x_mile = 2131755563;
        public static final int drawer_item_driving = 2131755577;
        public static final int earlier_today = 2131755623;
        public static final int feet = 2131755759;
        public static final int flat = 2131755769;
        public static final int foot = 2131755775;
        public static final int football = 2131755776;
        public static final int format_day_hrs = 2131755783;
        public static final int format_hrs_mins = 2131755784;
        public static final int format_mins = 2131755785;
        public static final int from_to_time = 2131755791;
        public static final int game = 2131755793;
        public static final int general_month_at_time = 2131755796;
        public static final int generic_processing_error = 2131755797;
        public static final int geocode_web_api_key = 2131755798;
        /**
         * The eight geofence_radius_ constants are consecutive, 2131755803 to 2131755810, with the
         * min and max labels before the x_ zone forms.
         */
        public static final int geofence_radius_imperial_max_label = 2131755803;
        public static final int geofence_radius_imperial_min_label = 2131755804;
        public static final int geofence_radius_metric_max_label = 2131755805;
        public static final int geofence_radius_metric_min_label = 2131755806;
        public static final int geofence_radius_x_ft_zone = 2131755807;
        public static final int geofence_radius_x_km_zone = 2131755808;
        public static final int geofence_radius_x_meter_zone = 2131755809;
        public static final int geofence_radius_x_mile_zone = 2131755810;
        public static final int getting_address = 2131755829;
        public static final int grocery = 2131755846;
        public static final int gym = 2131755847;
        public static final int hockey = 2131755879;
        public static final int home = 2131755966;
        public static final int house = 2131755968;
        public static final int infantile = 2131756145;
        /**
         * These nine names, kilometer through kph, take consecutive values 2131756171 to
         * 2131756179.
         */
        public static final int kilometer = 2131756171;
        public static final int kilometers = 2131756172;
        public static final int kindergarten = 2131756173;
        public static final int klass = 2131756174;
        public static final int km = 2131756175;
        public static final int kmph = 2131756176;
        public static final int kmph_unit_only = 2131756177;
        public static final int kmph_with_space = 2131756178;
        public static final int kph = 2131756179;
        public static final int last_updated_x = 2131756186;
        public static final int last_updated_yesterday_x = 2131756187;
        public static final int lesson = 2131756204;
        public static final int life360 = 2131756214;
        public static final int mall = 2131756304;
        public static final int map_api_v2_key = 2131756307;
        public static final int market = 2131756312;
        public static final int meter = 2131756328;
        public static final int meters = 2131756329;
        public static final int mile = 2131756331;
        public static final int miles = 2131756332;
        public static final int mph = 2131756342;
        public static final int n_mile = 2131756355;
        public static final int near = 2131756366;
        public static final int no_messaging_app_found = 2131756389;
        /**
         * Nine notification_channel_ names take consecutive values 2131756410 to 2131756418.
         */
        public static final int notification_channel_actions_name = 2131756410;
        public static final int notification_channel_alerts_name = 2131756411;
        public static final int notification_channel_background_messaging_name = 2131756412;
        public static final int notification_channel_driving_name = 2131756413;
        public static final int notification_channel_emergency_name = 2131756414;
        public static final int notification_channel_in_app_messaging_name = 2131756415;
        public static final int notification_channel_info_name = 2131756416;
        public static final int notification_channel_marketing_name = 2131756417;
        public static final int notification_channel_place_alerts_name = 2131756418;
        public static final int now = 2131756423;
        public static final int nursery = 2131756427;
        public static final int office = 2131756443;
        public static final int orchestra = 2131756453;
        public static final int park = 2131756462;
        public static final int place_alerts = 2131756513;
        public static final int places_web_api_key = 2131756550;
        public static final int play = 2131756553;
        public static final int playground = 2131756554;
        public static final int pool = 2131756584;
        public static final int practice = 2131756590;
        public static final int rehearsal = 2131756711;
        public static final int s_drive = 2131756740;
        public static final int s_passenger_drive = 2131756744;
        public static final int s_trip = 2131756747;
        public static final int school = 2131756757;
        public static final int search_menu_title = 2131756764;
        public static final int seminar = 2131756779;
        public static final int server_fail = 2131756802;
        public static final int share_code_using = 2131756810;
        public static final int shop = 2131756832;
        public static final int short_drive = 2131756833;
        public static final int short_passenger_drive = 2131756834;
        public static final int short_trip = 2131756835;
        public static final int since_this_week_time = 2131756850;
        public static final int since_time = 2131756851;
        public static final int since_yesterday_time = 2131756852;
        public static final int soccer = 2131756861;
        public static final int softball = 2131756862;
        public static final int speed_unit = 2131756866;
        public static final int speed_unit_with_space = 2131756867;
        public static final int sports = 2131756868;
        public static final int status_bar_notification_info_overflow = 2131756873;
        public static final int store = 2131756880;
        public static final int studio = 2131756883;
        public static final int swimming = 2131756896;
        public static final int theater = 2131756918;
        public static final int today = 2131756942;
        public static final int tomorrow = 2131756944;
        public static final int total_km = 2131756957;
        public static final int total_miles = 2131756958;
        public static final int university = 2131756988;
        public static final int unknown = 2131756989;
        public static final int unknown_address = 2131756990;
        /**
         * The within_ values run from 2131757099 to 2131757107 but skip 2131757103, which falls
         * between within_kilometers and within_meter.
         */
        public static final int within_feet = 2131757099;
        public static final int within_foot = 2131757100;
        public static final int within_kilometer = 2131757101;
        public static final int within_kilometers = 2131757102;
        public static final int within_meter = 2131757104;
        public static final int within_meters = 2131757105;
        public static final int within_mile = 2131757106;
        public static final int within_miles = 2131757107;
        public static final int work = 2131757108;
        public static final int yesterday = 2131757131;
        public static final int youve_been_added_to_our_family_map = 2131757174;
    }

    /**
     * These integer identifiers lie in their own range, below every value in Strings, so among
     * these constants a value alone tells which group it belongs to.
     */
    public static final class Integers {

        /**
         * Six consecutive values, 2130903044 to 2130903049, in the same name order as listed.
         */
        public static final int places_home_words = 2130903044;
        public static final int places_park_words = 2130903045;
        public static final int places_play_words = 2130903046;
        public static final int places_school_words = 2130903047;
        public static final int places_shop_words = 2130903048;
        public static final int places_work_words = 2130903049;
    }
}
