/*
 * Events, given as key/value argument pairs, go to MetricsApi with the application context from
 * Life360Application. User properties go out as intents built by SharedIntents.getAppIntent, each
 * carrying a name and a string value. The user id goes straight to Amplitude. logTaggedEvent adds
 * the simple name of the activity last passed to startSession, so startSession must run for a
 * screen before that screen's tagged events can name it. The nested enums hold the string values
 * reported for some properties.
 */
package com.miritec.android.shared.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Build;
import android.util.DisplayMetrics;

import com.amplitude.api.Amplitude;
import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.SharedIntents;

import org.json.JSONObject;

/**
 * App-wide analytics entry point. Events go through MetricsApi (key/value argument pairs), user
 * properties go to the metrics receiver as ACTION_METRIC_USER_PROPERTY broadcasts. Nothing is sent
 * before the application context is set.
 */
public class Metrics {

    /**
     * Action handed to SharedIntents.getAppIntent for each user-property intent.
     */
    private static final String ACTION_USER_PROPERTY = ".MetricsApi.ACTION_METRIC_USER_PROPERTY";

    /**
     * Sets up the Amplitude instance with the key from resources and turns on foreground tracking;
     * setUserId works on the same Amplitude.getInstance() object.
     */
    public static void initAmplitude(Application application) {
        Amplitude.getInstance()
                .initialize(application, application.getString(R.string.amplitude_api_key))
                .enableForegroundTracking(application);
    }

    /**
     * The args go to MetricsApi.trackEvent unchanged, as alternating keys and values.
     */
    public static void logEvent(String event, Object... args) {
        MetricsApi.trackEvent(Life360Application.getAppContext(), event, args);
    }

    /** An event whose arguments are already gathered in one JSON object. */
    public static void logEvent(String event, JSONObject args) {
        MetricsApi.sendEvent(Life360Application.getAppContext(), event, args);
    }

    /**
     * event and trackEvent are other names for logEvent(String, Object...).
     */
    public static void event(String event, Object... args) {
        logEvent(event, args);
    }

    public static void trackEvent(String event, Object... args) {
        logEvent(event, args);
    }

    /**
     * Logs the event with a "tag" argument naming the screen that was in front.
     */
    public static void logTaggedEvent(String event, String... args) {
        // Two extra slots hold the "tag" key and its value after the caller's pairs: args
        // {"source", "map"} become {"source", "map", "tag", currentActivityName}.
        Object[] tagged = new Object[args.length + 2];
        System.arraycopy(args, 0, tagged, 0, args.length);
        tagged[args.length] = "tag";
        tagged[args.length + 1] = currentActivityName;
        logEvent(event, tagged);
    }

    /**
     * Simple class name from the last startSession call; it is empty before the first call and
     * after a null activity.
     */
    private static String currentActivityName = "";

    /**
     * The context argument is not used; only the activity's name is kept, for logTaggedEvent.
     */
    public static void startSession(Context context, Activity activity) {
        currentActivityName = (activity == null) ? "" : activity.getClass().getSimpleName();
    }

    /**
     * The activity must be non-null, because its class name is read directly.
     */
    public static void trackMapStart(Activity activity) {
        logEvent("map-start", "activity", activity.getClass().getSimpleName());
    }

    /**
     * A confidence level as a label: 2 and above "high", 1 "medium", else "low".
     */
    public static String priorityLabel(int confidence) {
        if (confidence >= 2) {
            return "high";
        }
        return (confidence == 1) ? "medium" : "low";
    }

    public static void setUserId(String userId) {
        Amplitude.getInstance().setUserId(userId);
    }

    /**
     * Boolean properties are sent as the strings "true" or "false".
     */
    public static void setAdminUser(boolean admin) {
        setUserProperty("admin", String.valueOf(admin));
    }

    public static void setBeta(boolean beta) {
        setUserProperty("beta", String.valueOf(beta));
    }

    public static void setCircleCreator(boolean creator) {
        setUserProperty("circle-creator", String.valueOf(creator));
    }

    public static void setCreatingNewCircle(boolean creating) {
        setUserProperty("creating-new-circle", String.valueOf(creating));
    }

    public static void setDebugMode(boolean debug) {
        setUserProperty("debug", String.valueOf(debug));
    }

    public static void setDriveDetecting(boolean detecting) {
        setUserProperty("drive-detecting", String.valueOf(detecting));
    }

    public static void setFueAdmin(boolean admin) {
        setUserProperty("fue-admin", String.valueOf(admin));
    }

    public static void setKoko(boolean koko) {
        setUserProperty("koko", String.valueOf(koko));
    }

    /**
     * The media source is sent as given, without conversion.
     */
    public static void setMediaSource(String mediaSource) {
        setUserProperty("media-source", mediaSource);
    }

    public static void setDisplayInfo(Activity activity) {
        // Width and height in pixels, then density in dpi, as the activity's resources report
        // them: 1080, 2280 and 440 give "1080x2280@440".
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        setUserProperty("display", metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
    }

    /**
     * The accelerometer's and gyroscope's details as SensorInfo gathers them, one JSON user
     * property each ({} where the device has no such sensor).
     */
    public static void setSensorInfo(Activity activity) {
        setUserProperty("accelerometer", SensorInfo.getSensorInfo(Sensor.TYPE_ACCELEROMETER, activity).toString());
        setUserProperty("gyroscope", SensorInfo.getSensorInfo(Sensor.TYPE_GYROSCOPE, activity).toString());
    }

    /**
     * Every user property goes through here, with the name under EXTRA_NAME and the string value
     * under EXTRA_ARGS. If there is no application context yet, the property is dropped without
     * any log entry.
     */
    private static void setUserProperty(String name, String value) {
        Context context = Life360Application.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = SharedIntents.getAppIntent(context, ACTION_USER_PROPERTY)
                .putExtra("EXTRA_NAME", name)
                .putExtra("EXTRA_ARGS", value);
        // The same intent is delivered as a broadcast on Android N (API 24) and later, and as a
        // service start on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.sendBroadcast(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Values of the message type metrics property.
     */
    public enum MessageTypeProperty {
        /**
         * Each constant carries the string reported for it; getValue returns that string, not the
         * constant's name().
         */
        TEXT("text"),
        PHOTO_CAPTURE("photo-capture"),
        PHOTO_GALLERY("photo-gallery"),
        CHECKIN_CURRENT_LOCATION("checkin-current-location"),
        CHECKIN_PLACE("checkin-place"),
        REACTION_PILLAR("reaction-pillar"),
        REACTION_PROFILE("reaction-profile"),
        REACTION_CHECKIN("reaction-checkin"),
        REQUEST_CHECKIN("request-checkin"),
        REQUEST_LOCATION("request-location");

        private final String value;

        MessageTypeProperty(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values of the member status metrics property; the labels are what is reported.
     */
    public enum MemberStatusProperty {
        PLACE("place"),
        IN_TRANSIT("in-transit"),
        GETTING_ADDRESS("getting-address"),
        ADDRESS("address"),
        /**
         * Reported as "noaddress", without the hyphen the other labels use.
         */
        NO_ADDRESS("noaddress"),
        ADDRESS_FAILED("address-failed"),
        LOCATION_PAUSED("location-paused"),
        OUT_OF_BATTERY("out-of-battery"),
        LOGGED_OUT("logged-out"),
        LOST_CONNECTION("lost-connection"),
        LOCATION_PERMISSIONS("location-permissions"),
        LOCATION_PERMISSION_WHILE_IN_USE("location-permission-while-in-use"),
        POWER_SAVE_MODE("power-save-mode");

        private final String metricValue;

        MemberStatusProperty(String metricValue) {
            this.metricValue = metricValue;
        }

        public String getMetricValue() {
            return metricValue;
        }
    }

    /**
     * Values of the registration type metrics property.
     */
    public enum Registration {
        /**
         * Signup and login methods as reported; getValue gives the hyphenated string.
         */
        SIGNUP("signup"),
        SIGNUP_PHONE("signup-phone"),
        SIGNUP_FACEBOOK("signup-facebook"),
        LOGIN_EMAIL("login-email"),
        LOGIN_PHONE("login-phone"),
        LOGIN_FACEBOOK("login-facebook"),
        CLAIM_PHONE("claim-phone"),
        FORGOT_PASSWORD("forgot-password");

        private final String value;

        Registration(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values of the captured-information metrics property of account creation.
     */
    public enum CapturedInfo {
        /**
         * Pieces of information captured during account creation, reported through getValue.
         */
        NAME("name"),
        PHONE("phone"),
        PASSWORD("password"),
        AVATAR("avatar");

        private final String value;

        CapturedInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
