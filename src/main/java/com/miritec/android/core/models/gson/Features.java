/*
 * Static feature-flag lookups: string constants name the flags, and int constants name the values
 * that some flags take. Every read goes through getFlag to FeaturesContract.get with a feature id
 * and a circle id. That circle id is either the active circle from SettingsProvider, null, or one
 * the caller passes in. In isEnabled and get, a negative read goes to handleError, and a -1 makes
 * it call update with fresh set to true, so a failed read also asks FeaturesContract for a fresh
 * copy of the flags. The raw int is then turned into a boolean (by being positive or by exact
 * match) or returned as is, while getLocationUpdateFreq maps a flag to a sleep time in
 * milliseconds.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.utils360.units.LocaleUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only constants and static methods, with no instance state. Each stored flag value lives
 * behind FeaturesContract, which every method here reaches either directly or through getFlag.
 */
public class Features {

    private static final String LOG_TAG = "Features";

    /**
     * Each feature id is the key string passed to FeaturesContract.get. Renaming a constant
     * changes nothing at run time, but changing its string value makes every lookup read a
     * different key.
     */
    public static final String FEATURE_IS_PLACE_SUGGESTIONS_ENABLED = "placeSuggestions";
    public static final String FEATURE_ENABLE_USER_ID_CLEAR = "enableUserIdClear";
    public static final String FEATURE_IS_MAPBOX_AUTOCOMPLETE_ENABLED = "isMapboxAutocompleteEnabled";
    public static final String FEATURE_IS_PLACE_WEB_API_ENABLED = "isPlaceWebApiEnabled";
    public static final String FEATURE_IS_LIKE_REACTION_V2_ENABLED = "isLikeReactionV2Enabled";
    public static final String FEATURE_BATCH_LOCATIONS = "batchLocations";
    public static final String FEATURE_DRIVER_LOCATION_UPDATE_FREQ = "driverLocationUpdateFrequency";
    public static final String FEATURE_QUERY_POINTS_ON_DUPLICATION = "filterQueryOnDuplication";
    public static final String FEATURE_USE_FUSED_SENSOR = "useFusedSensor";
    public static final String FEATURE_CLOUDFRONT_FOR_LOCATION = "useCloudFrontForLocation";
    public static final String FEATURE_CLOUDFRONT_EXPERIMENT = "cloudFront";
    /**
     * The hyphenated value is passed to lookups exactly as written. Ids in this class mix camel
     * case, hyphens and underscores, and nothing here converts between these forms, so the exact
     * spelling matters.
     */
    public static final String FEATURE_SHAKE_TO_FEEDBACK = "shake-feedback";
    /**
     * A value meant for the four-argument isEnabled. A stored 2 matches it, while a stored 1
     * counts as enabled for the boolean isEnabled but does not match this value.
     */
    public static final int FLAG_SHAKE_TO_FEEDBACK_EMAIL_BETA = 2;
    public static final String FEATURE_IN_APP_CRASH_FEEDBACK_KILL_SWITCH = "inAppCrashFeedbackKillSwitch";
    public static final String FEATURE_TOOLTIP_TAGGING = "tooltipTagging";
    public static final String FEATURE_MOVEMENT_POLICY_V2 = "movementPolicy2";
    public static final String FEATURE_USE_DRIVING_MODULE = "useDrivingModule";
    public static final String FEATURE_TEST_MOCK_INSTALL = "testMockInstall";
    public static final String FEATURE_USE_ACTIVITY_SENSOR_FOR_LOCATION = "locationUseActivitySensor";
    public static final String FEATURE_USE_LAST_LOCATION_AFTER_TIMEOUT = "useLastLocationOnTimeout";
    public static final String FEATURE_TRY_LOC_MGR_ON_STALE_FUSED = "tryLocMgrOnStaleFused";
    public static final String FEATURE_DONT_USE_LAST_KNOWN_LOCATION = "dontUseLastKnownLocation";
    public static final String FEATURE_REFRESH_LOCATION_FROM_SRT = "refreshLocationFromSRT";
    public static final String EXPERIMENT_USE_PASSIVE_FOR_DRIVE = "passiveSamplingDriveStrategy";
    public static final String FEATURE_LOG_LOCATION_SEND = "sendLocationMetric";
    public static final String FEATURE_MQTT_DISCONNECT_ON_CYCLE = "mqttDisconnectOnCycle";
    public static final String FEATURE_ADD_LOCATION_TIMER_JITTER = "addLocationTimerJitter";
    public static final String FEATURE_LOW_CONFIDENCE_CRASH_ENABLED = "lowConfidenceCrashEnabled";
    public static final String FEATURE_NETWORK_REQUEST_RETRY = "networkRequestRetry";
    public static final String FEATURE_LOCATION_BATCHING = "locationBatch";
    public static final String FEATURE_LOCATION_CLUSTERING = "locationClustering";
    public static final String FEATURE_IS_ADD_PLACE_FROM_HISTORY_DISABLED = "isAddPlaceFromHistoryScreenDisabled";
    public static final String FEATURE_REAL_TIME_ANIMATION = "androidRealtimeAnimation";
    public static final String FEATURE_NETWORK_MANAGER = "networkManager";
    public static final String FEATURE_API_V4_ENDPOINTS = "v4Endpoints";
    public static final String FEATURE_BATTERY_TRACKING = "batteryTracking";
    public static final String FEATURE_CIRCLES_SWITCHER_IN_SIDE_MENU = "sideMenuCircleSwitcher";
    public static final String FEATURE_DEBUG_OPTIONS = "enableDebugOptions";
    public static final String FEATURE_PULSING_PIN = "pulsingPin";
    public static final String FEATURE_EDIT_LOCATION_NAMES_FROM_HISTORY = "editLocationNamesFromHistory";
    public static final String FEATURE_NAME_LOCATION_FROM_HISTORY = "nameLocationFromHistory";
    public static final String FEATURE_KOKO_MIDBOARDING_Q2_19 = "kokoMidboardingQ219";
    public static final String FEATURE_KOKO_TAB_METRICS = "kokoTabMetrics";
    public static final String FEATURE_NATIVE_FUE_UPSELL = "nativeFUEUpsell";
    public static final String FEATURE_KOKO_UPSELLS = "kokoPremiumUpsells";
    public static final String FEATURE_SEND_RIDE = "send_ride";
    /**
     * For ids named as kill switches, the boolean isEnabled only reports whether the stored value
     * is above 0. What a switched-on kill switch disables is decided outside this class.
     */
    public static final String FEATURE_TRACK_POWER_BUCKET_KILLSWITCH = "featureTrackPowerBucketKillswitch";
    public static final String FEATURE_SAFETY_CRASH_STATS = "safetyCrashStats";
    public static final String FEATURE_DISABLE_ALWAYS_UPDATE_FCMTOKEN_APP_UPGRADE = "disableAlwaysUpdateFcmTokenOnAppUpgrade";
    public static final String FEATURE_DISABLE_WIFI_SCAN_ANALYSIS = "disableWiFiScanAnalysis";
    public static final String FEATURE_DISABLE_APPBOY_ATTIBUTE_SERVICE = "disableAppboyAttributesAndroidClient";
    public static final String FEATURE_DISABLE_API_BLOCK_ON_UNAUTHORIZED_USER = "disableApiBlockOnUnauthorizedUser";
    public static final String FEATURE_DISABLE_LOGOUT_UNAUTHORIZED_USER = "disableLogoutUnauthorizedUser";
    public static final String FEATURE_ZD_NOTIFICATION_UPGRADE_KILL_SWITCH = "zdNotificationUpgradeKillswitch";
    public static final String FEATURE_MAP_TOUR_WORKFLOW = "mapTourWorkflow";
    public static final String FEATURE_FLAG_SAFETY_EDUCATION = "safetyEducation";
    public static final String FEATURE_MEMBER_CACHE_STORE_KILLSWITCH = "memberCacheStoreKillSwitch";
    public static final String FEATURE_CIRCLE_CACHE_STORE_KILLSWITCH = "circleCacheStoreKillSwitch";
    public static final String FEATURE_MAP_TOUR_JOINER_WELCOME = "mapTourJoineeWelcome";
    public static final String FEATURE_DVB_ARITY_PHONE_USAGE_TIME_WINDOW_KILLSWITCH = "dvbArityPhoneUsageTimeWindowKillswitch";
    public static final String FEATURE_DVB_ARITY_TRIP_OPTIMIZATIONS_LOGGING = "dvbArityTripOptimizationLogs";
    public static final String FEATURE_DVB_ARITY_CONFIDENCE_KILLSWITCH = "dvbArityConfidenceKillswitch";
    public static final String FEATURE_DVB_ARITY_RAW_DATA_LOGS = "dvbArityRawDataLogs";
    public static final String FEATURE_DVB_ARITY_P3_VALUE = "dvbArityP3Android";
    public static final String FEATURE_DVB_ARITY_P2_VALUE = "dvbArityP2Android";
    public static final String FEATURE_DVB_ARITY_ADJUST_STITCHING_WINDOW_KILLSWITCH = "dvbArityAdjustStitchingWindowKillswitch";
    public static final String FEATURE_DVB_ARITY_TRIP_OPTIMIZATIONS = "dvbArityTripOptimizations";
    public static final String FEATURE_DVB_ARITY_P1_VALUE = "dvbArityP1";
    public static final String FEATURE_DVB_SERIALIZE_TRIP_KILLSWITCH = "dvbSerializeTripKillswitch";
    public static final String FEATURE_DVB_TRACK_DETECTION_BANNER = "dvbTrackDetectionBanner";
    public static final String FEATURE_DVB_SERIALIZE_CRASH_KILLSWITCH = "dvbSerializeCrashKillswitch";
    public static final String FEATURE_DVB_SEND_SUPPORTED_KILLSWITCH = "dvbSendSupportedKillswitch";
    public static final String FEATURE_DVB_TRIP_TAGGING = "dvb-trip-tag";
    public static final String FEATURE_DVB_SUPPORT_DEVICE_DEBUG = "dvbSupportDeviceDebug";
    public static final String FEATURE_DVB_SKIP_BATTERY_CHARGING_CHECK = "dvbSkipBatteryChargingCheck";
    public static final String FEATURE_DVB_MERGE_SAME_DRIVE_IDS = "dvbMergeSameDriveIds";
    public static final String FEATURE_DVB_DRIVER_PROTECT_LITE = "premiumDpLite";
    public static final String FEATURE_FLAG_CRASH_DETECTION_LIMITATIONS = "crashDetectionLimitations";
    public static final String FEATURE_KOKO_PREMIUM_UPSELL_CAROUSEL = "kokoPremiumCarousel";
    public static final String FEATURE_KOKO = "koko";
    public static final String MULTI_STEP_CREATE_ACCOUNT = "fue-create-account-multistep";
    public static final String FEATURE_KOKO_SWITCH_TO_MAIN = "kokoSwitchToMain";
    public static final String FEATURE_KOKO_ALL_HOOKS_DP_MONTHLY_2019_Q1 = "kokoAllHooksDPMonthly2019Q1";
    public static final String FEATURE_KOKO_ADD_PLACE_FUE = "kokoAddPlaceFUE";
    public static final String FEATURE_HATS = "hats";
    public static final String FEATURE_CONFETTI = "confetti";
    public static final String FEATURE_EVERYONE_THREAD_ENABLED = "everyoneThreadOn";
    public static final String FEATURE_DP_PILLAR_CARD = "driverCarePillarCard";
    public static final String FEATURE_DP_NO_COMMITMENT_STATUS = "premiumNoCommitStatus";
    public static final String FEATURE_DP_NO_COMMITMENT_TRIAL = "premiumNoCommitment";
    public static final String FEATURE_LEAD_GEN_2019_Q1 = "leadGenQ119";
    public static final String FEATURE_SAFETY_CRIME_OFFENDER_REPORT_KOKO = "kokoCrimeOffenderReports";
    public static final String FEATURE_SAFETY_CRIME_REPORT_KOKO_ONE_YEAR = "kokoCrimeReportsOneYear";
    public static final String FEATURE_SAFETY_EMERGENCY_CONTACTS_KOKO = "kokoEmergencyContacts";
    public static final String FEATURE_FACEBOOK_LOGIN = "facebookSignIn";
    public static final String FEATURE_RATE_THE_APP_KILLSWITCH = "disable-rate-the-app";
    public static final String FEATURE_FALX_BATTERY_MONITOR = "falxBatteryMonitorAndroid";
    public static final String FEATURE_CRASH_FALSE_POSITIVE = "crashFalsePositive";
    public static final String FEATURE_REAL_TIME_LOCATION = "realTimeLocation";
    public static final String FEATURE_REAL_TIME_LOCATION_ADMIN = "realTimeLocationAdmin";
    public static final String FEATURE_REAL_TIME_LOCATION_DEV = "realTimeLocationDevelop";
    /**
     * Variants are matched by exact equality in the four-argument isEnabled. A stored 2 selects
     * the subscription variant and none of the others, and a 0 or a negative error code matches no
     * variant at all.
     */
    public static final int FEATURE_REAL_TIME_LOCATION_VARIANT_CONNECTION = 1;
    public static final int FEATURE_REAL_TIME_LOCATION_VARIANT_SUBSCRIPTION = 2;
    public static final int FEATURE_REAL_TIME_LOCATION_VARIANT_IMPORT = 3;
    public static final String FEATURE_MAP_ENHANCEMENTS = "mapEnhancements";
    public static final String FEATURE_PIE_OPTIMIZATION_POPUP_KILLSWITCH = "pieOptimizationPopupKillSwitch";
    /**
     * These values run from 2 to 4 with no named 1. A stored 1 still reads as enabled through the
     * boolean isEnabled while matching none of these variants.
     */
    public static final int FEATURE_DP_PILLAR_CARD_VARIANT_2 = 2;
    public static final int FEATURE_DP_PILLAR_CARD_VARIANT_3 = 3;
    public static final int FEATURE_DP_PILLAR_CARD_VARIANT_4 = 4;
    public static final String FEATURE_ID_RECOMMENDER_V2_MANUAL_ADD_TURNOFF = "rec-manual-add-turn-off";
    /**
     * Trial states start at 0, the same value the boolean isEnabled reads as off. To tell "no
     * trial began" apart from an error, read the raw value with get: errors are always negative,
     * while this state is exactly 0.
     */
    public static final int FLAG_NO_TRIAL_BEGAN = 0;
    public static final int FLAG_TRIAL_IN_PROGRESS = 1;
    public static final int FLAG_TRIAL_COMPLETED = 2;
    /**
     * Private codes read only by getLocationUpdateFreq, where 1 to 9 each map to a fixed interval.
     * Any other value, including 0 and negative error codes, falls to the 900000 ms default.
     */
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_SEVEN_AND_HALF_MINUTE_FLAG = 1;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TEN_MINUTE_FLAG = 2;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_MINUTE_FLAG = 3;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_FIVE_MINUTE_FLAG = 4;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_MINUTE_FLAG = 5;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_FIVE_MINUTE_FLAG = 6;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_MINUTE_FLAG = 7;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_FIVE_MINUTE_FLAG = 8;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FIFTY_MINUTE_FLAG = 9;
    /**
     * Two values for the name-location flag, meant for exact matching. A stored 0 or a negative
     * code matches neither of them.
     */
    public static final int FLAG_NAME_LOCATION_OFF_AND_PLACES_ON_PLATFORM_ON = 1;
    public static final int FLAG_NAME_LOCATION_ON_AND_PLACES_ON_PLATFORM_ON = 2;
    public static final int FLAG_MAP_SHORTCUT_ON = 1;
    /**
     * The not-shown variant is 0, so it coincides with the disabled reading of the boolean
     * isEnabled. The four other variants are 1 to 4.
     */
    public static final int FEATURE_NATIVE_FUE_UPSELL_VARIANT_NOT_SHOWN = 0;
    public static final int FEATURE_NATIVE_FUE_UPSELL_VARIANT_PLUS_MONTHLY = 1;
    public static final int FEATURE_NATIVE_FUE_UPSELL_VARIANT_PLUS_ANNUALY = 2;
    public static final int FEATURE_NATIVE_FUE_UPSELL_VARIANT_DRIVER_MONTHLY = 3;
    public static final int FEATURE_NATIVE_FUE_UPSELL_VARIANT_DRIVER_ANNUALY = 4;
    /**
     * Compared by exact match, so numeric order carries no meaning here: the plain confetti
     * variant is 11, while the others take 1 to 10.
     */
    public static final int FEATURE_CONFETTI_VARIANT_BATS = 1;
    public static final int FEATURE_CONFETTI_VARIANT_CANDY_CORN  = 2;
    public static final int FEATURE_CONFETTI_VARIANT_SNOWFLAKE = 3;
    public static final int FEATURE_CONFETTI_VARIANT_CONFETTI  = 11;
    public static final int FEATURE_CONFETTI_VARIANT_EASTER_EGG = 4;
    public static final int FEATURE_CONFETTI_VARIANT_LEAVES = 5;
    public static final int FEATURE_CONFETTI_VARIANT_FIREWORKS = 6;
    public static final int FEATURE_CONFETTI_VARIANT_HEARTS = 7;
    public static final int FEATURE_CONFETTI_VARIANT_FLOWERS = 8;
    public static final int FEATURE_CONFETTI_VARIANT_PIZZA = 9;
    public static final int FEATURE_CONFETTI_VARIANT_EARTH = 10;
    /**
     * Hat variants run from 1 to 8. A stored 0 or a negative code matches none of them, even
     * though any of them reads as enabled in the boolean isEnabled.
     */
    public static final int FEATURE_HATS_VARIANT_SANTA = 1;
    public static final int FEATURE_HATS_VARIANT_PILGRIM = 2;
    public static final int FEATURE_HATS_VARIANT_LEPRECHAUN = 3;
    public static final int FEATURE_HATS_VARIANT_CROWN = 4;
    public static final int FEATURE_HATS_VARIANT_BUNNY = 5;
    public static final int FEATURE_HATS_VARIANT_PUPPY = 6;
    public static final int FEATURE_HATS_VARIANT_BEANIE = 7;
    public static final int FEATURE_HATS_VARIANT_PARTY = 8;
    public static final String FEATURE_DVB_ARITY_DEV_MODE = "dvbArityDevMode";
    public static final String FEATURE_DVB_ARITY_DRIVE_SCORE_AD = "drivingScoreAdV0";
    public static final String FEATURE_DVB_ARITY_DRIVE_SCORE_AD_TEST = "drivingScoreAdTest";
    /**
     * A single value for the exact-match check. A stored 1 is enabled for the boolean check but
     * does not equal this value.
     */
    public static final int FLAG_ARITY_DRIVE_SCORE = 2;
    /*
     * Feature flag for Arity battery test.
     */
    public static final String FEATURE_DVB_ARITY_BATTERY_TEST = "dvbArityBatteryTest";
    public static final String FEATURE_DVB_RAW_DATA_FORWARD = "dvbRawDataForwarding";
    public static final String FEATURE_DVB_DRIVER_PASSENGER_TOGGLE = "dvbDriverPassengerToggle";
    public static final String FEATURE_DVB_SKIP_DRIVE_END_REPORT = "dvbSkipDriveEndReport";
    public static final String FEATURE_DVB_TRIP_SMOOTHING_KILLSWITCH = "dvbTripSmoothingKillswitch";
    public static final String FEATURE_DVB_TRANSITION_API_KILLSWITCH = "dvbTransitionApiKillswitch";
    public static final String FEATURE_DVB_REPEAT_STATUS_KILLSWITCH = "dvbRepeatStatusKillswitch";
    public static final String FEATURE_FREE_PLACE_ALERTS_COUNT = "freePlaceAlertCount";

    /*
     * Premium SKUs.
     */
    public static final String FEATURE_FLAG_PREMIUM_SKU_CRASH_DETECTION = "skuCrashDetection";
    /**
     * These SKU ids are read like other flags. The faster-location-updates SKU is also checked by
     * getLocationUpdateFlag to decide whether the premium frequency flag is tried at all.
     */
    public static final String FEATURE_FLAG_PREMIUM_SKU_DRIVER_BEHAVIOR = "skuDriverBehavior";
    public static final String FEATURE_FLAG_PREMIUM_SKU_CRIME = "skuCrime";
    public static final String FEATURE_FLAG_PREMIUM_SKU_PRIORITY_LOCATION = "skuPriorityLocation";
    public static final String FEATURE_FLAG_PREMIUM_SKU_ONE_MONTH_HISTORY = "skuOneMonthHistory";
    public static final String FEATURE_FLAG_PREMIUM_SKU_LIVE_ADVISOR = "skuLiveAdvisor";
    public static final String FEATURE_FLAG_PREMIUM_SKU_ROADSIDE_ASSISTANCE = "skuRoadsideAssistance";
    public static final String FEATURE_FLAG_PREMIUM_SKU_SEX_OFFENDERS = "skuSexOffenders";
    public static final String FEATURE_FLAG_PREMIUM_SKU_STOLEN_PHONE = "skuStolenPhone";
    public static final String FEATURE_FLAG_PREMIUM_SKU_UNLIMITED_PLACES = "skuUnlimitedPlaces";
    public static final String FEATURE_FLAG_PREMIUM_SKU_SAME_DAY_EMAIL = "skuSameDayEmail";
    public static final String FEATURE_FLAG_PREMIUM_SKU_FASTER_LOCATION_UPDATES = "skuFasterLocationUpdates";

    /**
     * Feature flags related to hooks
     */
    public static final String FEATURE_HOOKS_ANNUAL_PRICE = "hooksAnnualPrice";
    /**
     * Two values for the annual price flag, checked by exact match, so a stored 3 or higher
     * matches neither.
     */
    public static final int FLAG_FEATURE_HOOKS_ANNUAL_PRICE = 1;
    public static final int FLAG_FEATURE_HOOKS_ANNUAL_PRICE_ALL_DP = 2;

    public static final String FEATURE_DVB_FIX_ONE_RECORD_TRIPS = "dvbFixOneRecordTrips";

    public static final String FEATURE_DVB_FAMILY_DRIVE_REPORT_KOKO = "kokoFamilyDriveReport";

    public static final String FEATURE_ACTIVITY_RECOGNITION_IN_LOCATION = "activityRecognitionInLocation";

    public static final String FEATURE_CONSECUTIVE_ACTION = "consecutive_action";
    /**
     * Only the value 2 is named for this flag. A stored 1 is enabled for the boolean check but
     * does not match it.
     */
    public static final int FLAG_FEATURE_CONSECUTIVE_ACTION_AVATAR = 2;

    public static final String FEATURE_LOVE_NOTES = "loveNotes";

    public static final String FEATURE_IS_DIRECTIONS_API_TO_USE_KEY = "isDirectionsApiToUseKey";

    public static final String FEATURE_ID_BLOCK_UNTIL_ACTIVE = "block-until-active-v2";
    /**
     * Five values meant for exact matching, with 1 named as the control. A stored 0 or a negative
     * code matches none of them, so checking each value in turn finds nothing.
     */
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_CONTROL = 1;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE = 2;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_IN_PERSON = 3;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_CONVERSATION = 4;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_CONVERSATION_AND_IN_PERSON = 5;

    public static final String FEATURE_ID_EMERGENCY_CONTACTS_EXISTING_FUE = "emergency_contacts_existing_fue";
    public static final String FEATURE_ID_EMERGENCY_CONTACTS_PROMO_DIALOG = "emergency_contacts_promotional_dialog";
    /**
     * Test values 1 to 3 for the exact-match check. A stored 0 matches none of them.
     */
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_A = 1;
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_B = 2;
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_C = 3;

    public static final String FEATURE_ID_FOURSQUARE_PLACES = "foursquarePlaces";
    public static final String FEATURE_ID_LAUNCH_TIME_TRACKING = "advanced-launch-time-tracking";
    public static final String FEATURE_ID_NAME_LOCATION = "name-location";

    public static final String FEATURE_ID_PLACE_SORT = "placeSort";
    /**
     * Because distance is 0, an unset flag and an explicit distance setting read the same. A
     * negative error code matches neither value.
     */
    public static final int FLAG_PLACE_SORT_DISTANCE = 0;
    public static final int FLAG_PLACE_SORT_PROMINENCE = 1;

    public static final String FEATURE_ID_PREMIUM_CRIME_SEX = "premiumCrimeSex";
    public static final String FEATURE_ID_SMART_REALTIME = "smartRealTime";

    /**
     * Feature flags related to Map Options
     */
    public static final String FEATURE_ID_MAP_OPTIONS = "mapOptions";

    /**
     * Standard frequency flag, read by getLocationUpdateFlag with a null circle id whenever the
     * premium flag is not used.
     */
    public static final String FEATURE_ID_LOCATION_UPDATE_FREQUENCY = "locationUpdateFrequency";

    /**
     * Read only when the faster-updates SKU is enabled for any circle. Its value is used only if
     * it is above 0.
     */
    public static final String FEATURE_ID_PREMIUM_LOCATION_UPDATE_FREQUENCY = "premiumLocationUpdateFrequency";

    /**
     * Feature flags related to Map Shortcut
     *
     * This feature flag has 2 possible values as follows:
     * 0 or negative value -> Map Shortcut OFF
     * 1 -> Map Shortcut ON
     */
    public static final String FEATURE_MAP_SHORTCUT = "mapShortcut";

    /**
     * This feature flags the drive report redesign
     */
    public static final String FEATURE_DRIVE_REPORT_REDESIGN = "driveReportRedesign";


    /**
     * This feature flags the fueDataEntry
     */
    public static final String FEATURE_FUE_DATA_ENTRY = "fueDataEntry";

    /**
     * Forwards to FeaturesContract.isInitialized. None of the read methods here check it first, so
     * a caller that needs real values can test it before relying on a read.
     */
    public static boolean isInitialized(Context context) {
        return FeaturesContract.isInitialized(context);
    }

    /**
     * Is the feature enabled for the current active circle.
     * <br>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     *
     * @param context  The context.
     * @param featureId   The feature identifier.
     * @return True, if enabled.
     * @see FeaturesContract#get(Context, String, String)
     */
    public static boolean isEnabledForActiveCircle(Context context, String featureId) {
        // Reads the stored active circle id. When none is stored, null reaches isEnabled, which
        // makes this call the same lookup as isEnabledForAnyCircle.
        String circleId = getActiveCircleId(context);
        return isEnabled(context, featureId, circleId);
    }

    /**
     * Returns true if the given feature is enabled for any circle.
     * <br>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     *
     * @param context The context.
     * @param featureId   The feature id.
     * @return True if enabled.
     */
    public static boolean isEnabledForAnyCircle(Context context, String featureId) {
        // Passes null as the circle id instead of the active circle, so the result does not change
        // when the active circle changes.
        return isEnabled(context, featureId, null);
    }

    /**
     * Returns true if the given feature is enabled for the given circle.
     * <br>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     *
     * @param context The context.
     * @param featureId  The feature id.
     * @param circleId The circle id.
     * @return True if enabled.
     */
    public static boolean isEnabled(Context context, String featureId, String circleId) {
        // Get the flag value
        int flag = getFlag(context, featureId, circleId);

        // Handle error values
        if (flag < 0) {
            String message = "Error reading feature flag, reason code: " + flag;
            // The value returned below is still the error code compared with 0, so this call gives
            // false even if handleError starts an update. For example, a stored 2 gives true, 0
            // gives false, and -1 calls update and then gives false.
            handleError(context, flag);
        }

        // returns false if reason code < 0
        return (flag > 0);
    }

    /**
     * Is the feature enabled for the given flag.
     *
     * <p>
     * This is useful in cases such as A/B testing,
     * where the test values are non-trivial.
     * </p>
     *
     * <p>
     * <b>Note: </b>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     * </p>
     *
     * @param context  The context.
     * @param featureId   The feature id.
     * @param circleId The circle id.
     * @param feature     The feature value to check for.
     * @return True, if enabled.
     * @see FeaturesContract#get(Context, String, String)
     */
    public static boolean isEnabled(Context context, String featureId, String circleId, int feature) {
        // Get the flag value
        int flag = getFlag(context, featureId, circleId);

        // Handle error values
        if (flag < 0) {
            String message = "Error reading feature flag, reason code: " + flag;
            // Same error path as the boolean isEnabled: only -1 leads to an update, and other
            // negative codes pass through untouched to the comparison below.
            handleError(context, flag);
        }

        // Exact match, so a stored 3 checked against 2 is false, even though the boolean isEnabled
        // would call it enabled. A negative feature argument would equal an error code of the same
        // value after the error handling above.
        return (flag == feature);
    }

    /**
     * Returns the feature flag value for the given feature and circle.
     * <br>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     *
     * @param context  The context.
     * @param featureId   The feature id.
     * @param circleId The circle id.
     * @return The feature flag value.
     * @see FeaturesContract#get(Context, String, String)
     */
    public static int get(Context context, String featureId, String circleId) {
        int flag = getFlag(context, featureId, circleId);

        // Handle error values
        if (flag < 0) {
            String message = "Error reading feature flag, reason code: " + flag;
            handleError(context, flag);
        }

        // Negative codes come back unchanged, so callers must treat any value below 0 as an error
        // rather than as a variant.
        return flag;
    }

    /**
     * Returns the feature flag value for the given feature for the active circle.
     * <br>
     * Be sure to call {@link #update(Context, boolean)} prior to calling this method.
     *
     * @param context The context.
     * @param featureId  The feature id.
     * @return The feature flag value.
     * @see FeaturesContract#get(Context, String, String)
     */
    public static int get(Context context, String featureId) {
        // When no active circle is stored, null reaches the three-argument get, the same lookup as
        // passing null directly.
        String circleId = getActiveCircleId(context);
        // Like the three-argument get, a -1 here triggers a refresh and is returned as is.
        return get(context, featureId, circleId);
    }

    /**
     * Returns the location update frequency to sleep between location updates.
     *
     * @param context Context.
     * @return Sleep time milliseconds.
     */
    public static long getLocationUpdateFreq(Context context) {
        long sleepTime;

        // The frequency flag is read through getFlag without the error handling in get, so a
        // negative frequency code does not itself start an update and simply lands on the default
        // below.
        int locationUpdateFeatureFlag = getLocationUpdateFlag(context);

        // Each case maps a code to a whole number of milliseconds. For example, code 3 gives
        // 1200000 ms (20 minutes), and code 1 gives 450000 ms (7.5 minutes).
        switch (locationUpdateFeatureFlag) {
            // Written first but reached only when no case matches: 0, any negative code and any
            // value above 9 all give 900000 ms, which is 15 minutes.
            default:
                sleepTime = 900000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_SEVEN_AND_HALF_MINUTE_FLAG:
                sleepTime = 450000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TEN_MINUTE_FLAG:
                sleepTime = 600000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_MINUTE_FLAG:
                sleepTime = 1200000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_FIVE_MINUTE_FLAG:
                sleepTime = 1500000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_MINUTE_FLAG:
                sleepTime = 1800000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_FIVE_MINUTE_FLAG:
                sleepTime = 2100000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_MINUTE_FLAG:
                sleepTime = 2400000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_FIVE_MINUTE_FLAG:
                sleepTime = 2700000L;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FIFTY_MINUTE_FLAG:
                sleepTime = 3000000L;
                break;
        }

        return sleepTime;
    }

    /**
     * Handles the error returned from an attempt to access a feature flag.
     *
     * @param context  The context.
     * @param errorCode The error code.
     */
    private static void handleError(Context context, int errorCode) {
        // Reason code -1 forces a refresh of the flags
        if (errorCode == -1) {
            // Runs on every read that returns -1, so repeated reads while the store still reports
            // -1 each call update again. Other negative codes do nothing here.
            update(context, true);
        }
    }

    /**
     * The single point where flag values are read. Here the parameter named id is the circle id,
     * and null is passed through unchanged.
     */
    private static int getFlag(Context context, String key, String id) {
        return FeaturesContract.get(context, key, id);
    }

    /**
     * Forwards the JSON object to FeaturesContract.initialize. How it is parsed and stored is
     * decided there, not here.
     */
    public static void initialize(Context context, JSONObject json) {
        FeaturesContract.initialize(context, json);
    }

    /**
     * Shorthand with no listener. The fresh argument is passed on as given, and handleError always
     * passes true.
     */
    public static void update(Context context, boolean fresh) {
        update(context, fresh, null);
    }

    /**
     * Forwards to FeaturesContract.update, handing over the listener unchanged, including when it
     * is null.
     */
    public static void update(Context context, boolean fresh, FeaturesContract.FeaturesUpdatedListener listener) {
        FeaturesContract.update(context, fresh, listener);
    }

    /**
     * Forwards to FeaturesContract.clearMethod and does nothing else in this class.
     */
    public static void clear(Context context) {
        FeaturesContract.clearMethod(context);
    }

    /**
     * Reads the stored active circle id with null as the default. Every active-circle lookup in
     * this class goes through here.
     */
    private static String getActiveCircleId(Context context) {
        return SettingsProvider.getString(context, "active_circle_id", null);
    }

    /**
     * Returns the location update frequency flag.
     */
    private static int getLocationUpdateFlag(Context context) {
        int locationUpdateFeatureFlag = 0;
        String message = "Getting location update feature flag. Active circle id = " + getActiveCircleId(context);

        // The premium frequency flag is consulted only when the faster-updates SKU is enabled for
        // any circle. Both lookups pass null for the circle id, not the active circle.
        if (isEnabledForAnyCircle(context, FEATURE_FLAG_PREMIUM_SKU_FASTER_LOCATION_UPDATES)){
            locationUpdateFeatureFlag = getFlag(context, FEATURE_ID_PREMIUM_LOCATION_UPDATE_FREQUENCY, null);

            // If feature flag is valid, return feature flag value, otherwise ignore premium location flag
            if (locationUpdateFeatureFlag > 0){
                // For example, with the SKU on and a premium value of 2, this returns 2, which
                // getLocationUpdateFreq turns into 600000 ms. A premium value of 0 or below falls
                // through to the standard flag instead.
                return locationUpdateFeatureFlag;
            }
        }

        // Reached when the SKU is off or the premium value is not positive. This raw value is
        // returned even when negative, and getLocationUpdateFreq then uses its 900000 ms default.
        locationUpdateFeatureFlag = getFlag(context, Features.FEATURE_ID_LOCATION_UPDATE_FREQUENCY, null);

        return locationUpdateFeatureFlag;
    }

    /**
     * Check if the app is DB qualified or not
     *
     * @return true for the US locale or when driver protect lite is enabled for any circle, else false
     */
    public static boolean isDBQualifiedApp(Context context) {
        // The locale check runs first, so when it passes, the || skips the feature lookup entirely
        // and no update can be started from here. Otherwise the result follows the boolean
        // isEnabled with a null circle id.
        return LocaleUtils.isLocaleCountry(Locale.US) || isEnabledForAnyCircle(context, Features.FEATURE_DVB_DRIVER_PROTECT_LITE);
    }
}
