/*
 * Groups fixed integer resource identifiers by resource type into five nested holder classes that
 * callers pass to Android Resources lookups. Every value is a literal static final int, so it is a
 * compile-time constant that javac copies into each caller; editing a value has no effect on
 * already compiled callers until they are rebuilt. There is no state and no method, and nothing
 * checks that a literal matches a packaged resource, so a stale value shows up only at lookup
 * time, as Resources.NotFoundException or as a different resource than expected.
 */
package com.miritec.utils360;

/**
 * Applies to the outer class and everything nested in it, so constants with no reference compile
 * without unused-member warnings.
 */
@SuppressWarnings("unused")
public final class ResourceIds {

    /**
     * String resource ids for Context.getString or Resources.getString; the overload that takes
     * format arguments fills placeholders in the resolved text, and extra arguments with no
     * matching placeholder are ignored.
     */
    public final static class StringResources {

        /**
         * Fields mostly run alphabetically with rising values, e.g. academy 2131755050 below
         * apartment 2131755127; the gaps between values mean nothing to a lookup, since each id is
         * resolved on its own.
         */
        public final static int academy = 2131755050;
        public final static int apartment = 2131755127;
        public final static int app_name = 2131755129;
        public final static int band = 2131755145;
        public final static int baseball = 2131755146;
        public final static int basketball = 2131755148;
        public final static int cheerleading = 2131755238;
        public final static int club = 2131755287;
        public final static int college = 2131755288;
        /**
         * This run and the three fields after it hold 18 consecutive values, 2131755329 through
         * 2131755346, one per field; the adjacency holds only for these literals, as neighbours
         * such as condo at 2131755349 skip values.
         */
        public final static int common_google_play_services_enable_button = 2131755329;
        public final static int common_google_play_services_enable_text = 2131755330;
        public final static int common_google_play_services_enable_title = 2131755331;
        public final static int common_google_play_services_install_button = 2131755332;
        public final static int common_google_play_services_install_text = 2131755333;
        public final static int common_google_play_services_install_title = 2131755334;
        public final static int common_google_play_services_notification_channel_name = 2131755335;
        public final static int common_google_play_services_notification_ticker = 2131755336;
        public final static int common_google_play_services_unknown_issue = 2131755337;
        public final static int common_google_play_services_unsupported_text = 2131755338;
        public final static int common_google_play_services_update_button = 2131755339;
        public final static int common_google_play_services_update_text = 2131755340;
        public final static int common_google_play_services_update_title = 2131755341;
        public final static int common_google_play_services_updating_text = 2131755342;
        public final static int common_google_play_services_wear_update_text = 2131755343;
        public final static int common_open_on_phone = 2131755344;
        public final static int common_signin_button_text = 2131755345;
        public final static int common_signin_button_text_long = 2131755346;
        public final static int condo = 2131755349;
        public final static int course = 2131755381;
        public final static int dance = 2131755473;
        /**
         * Four consecutive ids, 2131755560 to 2131755563, one per unit suffix at the end of each
         * field name.
         */
        public final static int distance_x_ft = 2131755560;
        public final static int distance_x_km = 2131755561;
        public final static int distance_x_meter = 2131755562;
        public final static int distance_x_mile = 2131755563;
        public final static int feet = 2131755759;
        public final static int flat = 2131755769;
        public final static int foot = 2131755775;
        public final static int football = 2131755776;
        public final static int game = 2131755793;

        /**
         * The blank lines set off eight geofence-radius ids with consecutive values 2131755803
         * through 2131755810: four min and max labels for metric and imperial, then four zone
         * entries, one per unit.
         */
        public final static int geofence_radius_imperial_max_label = 2131755803;
        public final static int geofence_radius_imperial_min_label = 2131755804;
        public final static int geofence_radius_metric_max_label = 2131755805;
        public final static int geofence_radius_metric_min_label = 2131755806;
        public final static int geofence_radius_x_ft_zone = 2131755807;
        public final static int geofence_radius_x_km_zone = 2131755808;
        public final static int geofence_radius_x_meter_zone = 2131755809;
        public final static int geofence_radius_x_mile_zone = 2131755810;

        public final static int grocery = 2131755846;
        public final static int gym = 2131755847;
        public final static int hockey = 2131755879;
        public final static int home = 2131755966;
        public final static int house = 2131755968;
        public final static int infantile = 2131756145;
        public final static int kilometer = 2131756171;
        public final static int kilometers = 2131756172;
        public final static int kindergarten = 2131756173;
        public final static int klass = 2131756174;
        public final static int km = 2131756175;
        /**
         * kmph and its two variants take 2131756176 to 2131756178, directly after the preceding
         * field at 2131756175, with kph following at 2131756179.
         */
        public final static int kmph = 2131756176;
        public final static int kmph_unit_only = 2131756177;
        public final static int kmph_with_space = 2131756178;
        public final static int kph = 2131756179;
        public final static int lesson = 2131756204;
        public final static int life360 = 2131756214;
        public final static int mall = 2131756304;
        public final static int market = 2131756312;
        public final static int meter = 2131756328;
        public final static int meters = 2131756329;
        public final static int mile = 2131756331;
        public final static int miles = 2131756332;
        public final static int mph = 2131756342;
        public final static int n_mile = 2131756355;
        public final static int near = 2131756366;
        public final static int nursery = 2131756427;
        public final static int office = 2131756443;
        public final static int orchestra = 2131756453;
        public final static int park = 2131756462;
        public final static int play = 2131756553;
        public final static int playground = 2131756554;
        public final static int pool = 2131756584;
        public final static int practice = 2131756590;
        public final static int rehearsal = 2131756711;
        public final static int school = 2131756757;

        /**
         * The s_ and short_ fields sit after school in the text although their values, starting at
         * 2131756740, are below school's 2131756757; source order has no effect on the constants,
         * so fields can be regrouped without changing any lookup.
         */
        public final static int s_drive = 2131756740;
        public final static int s_passenger_drive = 2131756744;
        public final static int s_trip = 2131756747;
        public final static int seminar = 2131756779;
        public final static int shop = 2131756832;
        public final static int short_drive = 2131756833;
        public final static int short_passenger_drive = 2131756834;
        public final static int short_trip = 2131756835;
        public final static int soccer = 2131756861;
        public final static int softball = 2131756862;
        public final static int speed_unit = 2131756866;
        public final static int speed_unit_with_space = 2131756867;
        public final static int sports = 2131756868;
        public final static int status_bar_notification_info_overflow = 2131756873;
        public final static int store = 2131756880;
        public final static int studio = 2131756883;
        public final static int swimming = 2131756896;
        public final static int theater = 2131756918;
        public final static int total_km = 2131756957;
        public final static int total_miles = 2131756958;
        public final static int university = 2131756988;
        /**
         * work, 2131757108, is written before the within_ fields even though each of them,
         * 2131757099 to 2131757107, is smaller; when adding a field, check for a duplicate against
         * the values rather than the text order, since two fields with one value resolve to the
         * same resource.
         */
        public final static int work = 2131757108;
        public final static int within_feet = 2131757099;
        public final static int within_foot = 2131757100;
        public final static int within_kilometer = 2131757101;
        public final static int within_kilometers = 2131757102;
        public final static int within_meter = 2131757104;
        public final static int within_meters = 2131757105;
        public final static int within_mile = 2131757106;
        public final static int within_miles = 2131757107;
    }

    /**
     * Array resource ids, six consecutive values 2130903044 to 2130903049, one per places_*_words
     * field, read with the Resources array getters such as getStringArray.
     */
    public final static class ArrayResources {

        public final static int places_home_words = 2130903044;
        public final static int places_park_words = 2130903045;
        public final static int places_play_words = 2130903046;
        public final static int places_school_words = 2130903047;
        public final static int places_shop_words = 2130903048;
        public final static int places_work_words = 2130903049;
    }

    /**
     * Color resource ids for the Resources color getters; if an id names a color state list,
     * getColorStateList returns every state while getColor yields only the default color.
     */
    public final static class ColorResources {

        /**
         * The eleven sign-in text color ids occupy 2131099785 to 2131099795 without gaps: dark
         * variants first, then light, then the tint.
         */
        public final static int common_google_signin_btn_text_dark = 2131099785;
        public final static int common_google_signin_btn_text_dark_default = 2131099786;
        public final static int common_google_signin_btn_text_dark_disabled = 2131099787;
        public final static int common_google_signin_btn_text_dark_focused = 2131099788;
        public final static int common_google_signin_btn_text_dark_pressed = 2131099789;
        public final static int common_google_signin_btn_text_light = 2131099790;
        public final static int common_google_signin_btn_text_light_default = 2131099791;
        public final static int common_google_signin_btn_text_light_disabled = 2131099792;
        public final static int common_google_signin_btn_text_light_focused = 2131099793;
        public final static int common_google_signin_btn_text_light_pressed = 2131099794;
        public final static int common_google_signin_btn_tint = 2131099795;
        /**
         * The remaining colors jump from 2131099904 up to 2131100129 with gaps; the lookups do not
         * depend on those gaps.
         */
        public final static int grape_primary = 2131099904;
        public final static int notification_action_color_filter = 2131100077;
        public final static int notification_icon_bg_color = 2131100078;
        public final static int notification_material_background_media_default_color = 2131100079;
        public final static int primary_text_default_material_dark = 2131100113;
        public final static int ripple_material_light = 2131100125;
        public final static int secondary_text_default_material_dark = 2131100128;
        public final static int secondary_text_default_material_light = 2131100129;
    }

    /**
     * Drawable resource ids for Resources.getDrawable or ContextCompat.getDrawable; each call
     * returns a new Drawable, but its constant state is shared with others loaded from the same id
     * unless mutate() is called before changing it.
     */
    public final static class DrawableResources {

        public final static int below_shadow = 2131230867;
        public final static int bubble_mask = 2131230905;
        public final static int bubble_shadow = 2131230906;
        /**
         * From here through the last sign-in entry, 19 fields hold 2131231013 to 2131231031 in
         * order: this one, then a block of nine icon ids, then a block of nine text ids.
         */
        public final static int common_full_open_on_phone = 2131231013;
        public final static int common_google_signin_btn_icon_dark = 2131231014;
        public final static int common_google_signin_btn_icon_dark_focused = 2131231015;
        public final static int common_google_signin_btn_icon_dark_normal = 2131231016;
        public final static int common_google_signin_btn_icon_dark_normal_background = 2131231017;
        public final static int common_google_signin_btn_icon_disabled = 2131231018;
        public final static int common_google_signin_btn_icon_light = 2131231019;
        public final static int common_google_signin_btn_icon_light_focused = 2131231020;
        public final static int common_google_signin_btn_icon_light_normal = 2131231021;
        public final static int common_google_signin_btn_icon_light_normal_background = 2131231022;
        public final static int common_google_signin_btn_text_dark = 2131231023;
        public final static int common_google_signin_btn_text_dark_focused = 2131231024;
        public final static int common_google_signin_btn_text_dark_normal = 2131231025;
        public final static int common_google_signin_btn_text_dark_normal_background = 2131231026;
        public final static int common_google_signin_btn_text_disabled = 2131231027;
        public final static int common_google_signin_btn_text_light = 2131231028;
        public final static int common_google_signin_btn_text_light_focused = 2131231029;
        public final static int common_google_signin_btn_text_light_normal = 2131231030;
        public final static int common_google_signin_btn_text_light_normal_background = 2131231031;
        public final static int delete_item = 2131231072;
        public final static int googleg_disabled_color_18 = 2131231430;
        public final static int googleg_standard_color_18 = 2131231431;
        /**
         * Twelve notification background and icon ids follow consecutively, 2131232034 to
         * 2131232045.
         */
        public final static int notification_action_background = 2131232034;
        public final static int notification_bg = 2131232035;
        public final static int notification_bg_low = 2131232036;
        public final static int notification_bg_low_normal = 2131232037;
        public final static int notification_bg_low_pressed = 2131232038;
        public final static int notification_bg_normal = 2131232039;
        public final static int notification_bg_normal_pressed = 2131232040;
        public final static int notification_icon_background = 2131232041;
        public final static int notification_template_icon_bg = 2131232042;
        public final static int notification_template_icon_low_bg = 2131232043;
        public final static int notification_tile_bg = 2131232044;
        public final static int notify_panel_notification_icon_bg = 2131232045;
        /**
         * At 2131232267 this is the largest drawable value and stands apart from the notification
         * run above it.
         */
        public final static int status_bar_checkin = 2131232267;
    }

    /**
     * All 26 fields take consecutive values 2131689472 to 2131689497 in the order written, so each
     * is distinct and a field added at the end with the next value keeps the run unbroken.
     */
    public final static class IdResources {

        public final static int action_alert = 2131689472;
        public final static int ballon_gx_prefix = 2131689473;
        public final static int basic_folder = 2131689474;
        public final static int basic_placemark = 2131689475;
        public final static int cdata = 2131689476;
        public final static int default_balloon = 2131689477;
        public final static int document_nest = 2131689478;
        public final static int draw_order_ground_overlay = 2131689479;
        public final static int extended_data = 2131689480;
        public final static int general_alert = 2131689481;
        public final static int ground_overlay = 2131689482;
        public final static int ground_overlay_color = 2131689483;
        public final static int inline_style = 2131689484;
        public final static int life360_receiving_message_background = 2131689485;
        public final static int life360_receiving_message_foreground = 2131689486;
        public final static int life360_send_message = 2131689487;
        public final static int multigeometry_placemarks = 2131689488;
        public final static int multiple_placemarks = 2131689489;
        public final static int nested_folders = 2131689490;
        public final static int nested_multigeometry = 2131689491;
        public final static int place_alert = 2131689492;
        public final static int poly_style_boolean_alpha = 2131689493;
        public final static int poly_style_boolean_numeric = 2131689494;
        public final static int unknwown_folder = 2131689495;
        public final static int unsupported = 2131689496;
        public final static int visibility_ground_overlay = 2131689497;
    }
}
