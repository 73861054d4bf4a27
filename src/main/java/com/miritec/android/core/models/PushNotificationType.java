/*
 * Maps the type codes carried by push notifications onto a fixed set of enum constants. Gson reads
 * and writes the @SerializedName short codes, while fromString repeats the same code-to-constant
 * mapping by hand and also accepts full constant names. A new code therefore has to be added in
 * both places for both paths to recognise it. getFromName accepts only full constant names. Both
 * lookups return TYPE_UNKNOWN rather than null or an exception when the input matches nothing.
 */
package com.miritec.android.core.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.shared.utils.L360Log;

public enum PushNotificationType
{
    TYPE_INSTRUCTIONAL,             // Instructional Message

    @SerializedName("ul")
    TYPE_SEND_LOCATION_LOGS,       // Upload Logs
    @SerializedName("tr")
    TYPE_PUSH_TRACER,

    @SerializedName("w")
    TYPE_CHANGE_WAKE_INTERVAL,      //Change Wake Interval

    @SerializedName("we")
    TYPE_WELCOME,                   // Welcome Message
    @SerializedName("r")
    TYPE_REQUEST_CHECKIN,           // Request Checkin
    @SerializedName("re")
    TYPE_REQUEST_CHECKIN_FAILED,    // Request Checkin Failed
    @SerializedName("ru")
    TYPE_REQUEST_CHECKIN_UPDATED,   // Request Checkin Updated
    @SerializedName("fc")
    TYPE_MESSAGE,                   // Message
    @SerializedName("lu")
    TYPE_USER_LOCATED,              // User Located
    @SerializedName("l")
    TYPE_LOCATION_UPDATE,           // Location Update
    @SerializedName("le")
    TYPE_USER_LOCATE_FAILED,        // User Locate Failed
    @SerializedName("m")
    TYPE_MARKETING_MESSAGE,         // Marketing Message
    @SerializedName("up")
    TYPE_PROMPT_UPGRADE,            // Prompt Upgrade
    @SerializedName("cz")
    TYPE_GEOFENCE_CREATED,          // Geofence Created
    @SerializedName("gfo")
    TYPE_GEOFENCE_VIOLATION_OUT,    // Geofence Violation - Leaves
    @SerializedName("gfi")
    TYPE_GEOFENCE_VIOLATION_IN,     // Geofence Violation - Arrives
    @SerializedName("cr")
    TYPE_CRIME,                     // Crime message
    @SerializedName("st")
    TYPE_STALE_LOCATION,            // Stale location message
    @SerializedName("ap")
    TYPE_MARKETING_ADD_PLACE,       // Marketing: Add Place
    @SerializedName("ni")
    TYPE_MARKETING_NEW_INVITE,      // Marketing: New Invite
    @SerializedName("zi")
    TYPE_ZOOM_INTO_USER,            // Zoom into User
    @SerializedName("mp")
    TYPE_MINI_PROFILE,              // Mini Profile
    @SerializedName("pp")
    TYPE_PREMIUM_SPLASH,            // Premium Splash
    @SerializedName("so")
    TYPE_LOCATION_SHARING_ON,       // Location Sharing On
    @SerializedName("sl")
    TYPE_SHARE_LOCATION_REQUEST,    // Share Location Request
    @SerializedName("dc")
    TYPE_KICKED_FROM_CIRCLE,        // Kicked from Circle
    @SerializedName("cc")
    TYPE_MARKETING_CREATE_CIRCLE,   // Marketing Message to create circle
    @SerializedName("ls")
    TYPE_LOCATION_SERVICES_OFF,     // Location Services are turned off
    /**
     * Its code is a whole lower-case word with an underscore, and fromString matches it exactly,
     * so case and punctuation must agree with the sender.
     */
    @SerializedName("power_save")
    TYPE_POWER_SAVING_ON,           // Power Saving On
    @SerializedName("lh")
    TYPE_OPEN_HISTORY_SCREEN,       // Open History Screen
    @SerializedName("lc")
    TYPE_LONELY_CIRCLE,


    @SerializedName("ch")
    TYPE_CHECKIN,                   // Checkin Update
    @SerializedName("pa")
    TYPE_PANIC,                     // Panic Alert Sent
    @SerializedName("am")
    TYPE_NEW_CIRCLE_MEMBER,         // Add new circle member
    /**
     * Like TYPE_INSTRUCTIONAL, it has no short code, so only its full name resolves it in Gson,
     * getFromName or fromString.
     */
    TYPE_PENDING_INVITE,            // Pending invite

    @SerializedName("ph")
    TYPE_MARKETING_ADD_PICTURE,     // Add Picture
    @SerializedName("eca")
    TYPE_EMERGENCY_CONTACT_ACCEPTED,// Emergency accepted
    @SerializedName("epa")
    TYPE_EDIT_PLACE_ALERTS,         // Edit Place Alerts

    //connected home pushes
    @SerializedName("cha")
    TYPE_CONNECTED_HOME_ARM,
    @SerializedName("chd")
    TYPE_CONNECTED_HOME_DISARM,
    @SerializedName("chac")
    TYPE_CONNECTED_HOME_ARMED,
    @SerializedName("chdc")
    TYPE_CONNECTED_HOME_DISARMED,

    // Low Battery Alert push
    @SerializedName("lba")
    TYPE_LOW_BATTERY_ALERT,

    // Driver Behavior push
    @SerializedName("dbts")
    TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY,
    @SerializedName("dbe")
    TYPE_DRIVER_BEHAVIOR_ENABLED,

    // Smart Realtime push
    @SerializedName("srt")
    TYPE_SMART_REALTIME,

    // Crash Response failed push
    @SerializedName("crf")
    TYPE_CRASH_RESPONSE_CONNECTION_FAILURE,

    // Place Notification Acknowledgement
    @SerializedName("ack")
    TYPE_PLACE_ACKNOWLEDGEMENT,

    // Add circle member silent push
    @SerializedName("ams")
    TYPE_ADD_CIRCLE_MEMBER_SILENT,

    //Subscription Pushes
    @SerializedName("rsp")
    TYPE_RESUBSCRIBE_PLUS,
    @SerializedName("rsd")
    TYPE_RESUBSCRIBE_DRIVER_PROTECT,
    @SerializedName("wtp")
    TYPE_WELCOME_TO_PLUS,
    @SerializedName("wtd")
    TYPE_WELCOME_TO_DRIVER_PROTECT,

    //One time push
    @SerializedName("dbts_ot")
    TYPE_DRIVER_ONE_TIME_PUSH,

    //Location Requests
    @SerializedName("ondemand")
    TYPE_LOCATION_ON_DEMAND,
    @SerializedName("wake")
    TYPE_LOCATION_WAKE,
    @SerializedName("heartbeat")
    TYPE_LOCATION_HEART_BEAT,

    @SerializedName("places-refetch-silent")
    TYPE_PLACES_CHANGED,

    // Invites
    @SerializedName("ci")
    TYPE_CIRCLE_INVITE,
    @SerializedName("ri")
    TYPE_OPEN_INVITE_SCREEN,

    // To-do lists
    @SerializedName("plc")
    TYPE_LIST_CREATED,
    @SerializedName("plu")
    TYPE_LIST_UPDATED,
    @SerializedName("pld")
    TYPE_LIST_DELETED,

    /**
     * Has no short code: it arrives under its full name, which fromString also accepts.
     */
    TYPE_DRIVER_PROTECT_FUE,

    TYPE_UNKNOWN;

    /**
     * Resolves a full constant name such as "TYPE_PANIC". Short codes are not recognised here:
     * getFromName("pa") throws inside valueOf and ends as TYPE_UNKNOWN. Null or empty input skips
     * the lookup and also yields TYPE_UNKNOWN.
     */
    public static PushNotificationType getFromName(String name)
    {
        PushNotificationType pt = TYPE_UNKNOWN;
        if(!TextUtils.isEmpty(name))
        {
            try {
                pt = PushNotificationType.valueOf(name);
            } catch (IllegalArgumentException iae) {
                pt = null;
            }
            // valueOf never returns null, so pt is null here only after the catch above; this
            // check turns that case into TYPE_UNKNOWN.
            if(pt == null)
            {
                pt = PushNotificationType.TYPE_UNKNOWN;
            }
        }
        return pt;
    }

    /**
     * Resolves either a full constant name or a short wire code, case-sensitively, and never
     * returns null. For example "gfo" fails the prefix test and matches
     * TYPE_GEOFENCE_VIOLATION_OUT in the chain, "TYPE_PANIC" returns straight from valueOf, and
     * null falls past every equals test to TYPE_UNKNOWN.
     */
    public static PushNotificationType fromString(String typeStr)
    {
        // Full enum names ("TYPE_...") are parsed directly, short codes below
        if(typeStr != null && typeStr.startsWith(PushNotificationType.TYPE_UNKNOWN.name().substring(0, 4))) {
            // The prefix is derived from TYPE_UNKNOWN's name, so a constant not named with the
            // same "TYPE" start would never be recognised by its full name here.
            PushNotificationType pt = null;
            try {
                pt = PushNotificationType.valueOf(typeStr);
            } catch (IllegalArgumentException iae) {
                // A failed parse is only logged; the input then runs through the short-code chain,
                // where no code begins with "TYPE", so "TYPE_FOO" ends as TYPE_UNKNOWN.
                L360Log.logError("PushNotificationType", "Could not parse type with #valueOf(String). typeStr=" + typeStr);
            }
            if (pt != null) {
                return pt;
            }
        }
        // Each branch mirrors the @SerializedName value on its constant. Branch order does not
        // matter, because every test is an exact equality and all the codes are distinct.
        if("r".equals(typeStr)) {
            return PushNotificationType.TYPE_REQUEST_CHECKIN;
        }
        else if ("ci".equals(typeStr)) {
            return PushNotificationType.TYPE_CIRCLE_INVITE;
        }
        else if ("ri".equals(typeStr)) {
            return PushNotificationType.TYPE_OPEN_INVITE_SCREEN;
        }
        else if ("plc".equals(typeStr)) {
            return PushNotificationType.TYPE_LIST_CREATED;
        }
        else if ("plu".equals(typeStr)) {
            return PushNotificationType.TYPE_LIST_UPDATED;
        }
        else if ("pld".equals(typeStr)) {
            return PushNotificationType.TYPE_LIST_DELETED;
        }
        else if ("re".equals(typeStr)) {
            return PushNotificationType.TYPE_REQUEST_CHECKIN_FAILED;
        }
        else if ("ru".equals(typeStr)) {
            return PushNotificationType.TYPE_REQUEST_CHECKIN_UPDATED;
        }
        else if ("fc".equals(typeStr)) {
            return PushNotificationType.TYPE_MESSAGE;
        }
        else if ("ch".equals(typeStr)) {
            return PushNotificationType.TYPE_CHECKIN;
        }
        else if ("pa".equals(typeStr)) {
            return PushNotificationType.TYPE_PANIC;
        }
        else if ("lu".equals(typeStr)) {
            return PushNotificationType.TYPE_USER_LOCATED;
        }
        else if ("l".equals(typeStr)){
            return PushNotificationType.TYPE_LOCATION_UPDATE;
        }
        else if ("le".equals(typeStr)){
            return PushNotificationType.TYPE_USER_LOCATE_FAILED;
        }
        else if ("m".equals(typeStr)){
            return PushNotificationType.TYPE_MARKETING_MESSAGE;
        }
        else if ("up".equals(typeStr)){
            return PushNotificationType.TYPE_PROMPT_UPGRADE;
        }
        else if ("cz".equals(typeStr)){
            return PushNotificationType.TYPE_GEOFENCE_CREATED;
        }
        else if ("gfo".equals(typeStr)){
            return PushNotificationType.TYPE_GEOFENCE_VIOLATION_OUT;
        }
        else if ("gfi".equals(typeStr)){
            return PushNotificationType.TYPE_GEOFENCE_VIOLATION_IN;
        }
        else if ("cr".equals(typeStr)){
            return PushNotificationType.TYPE_CRIME;
        }
        else if ("st".equals(typeStr)){
            return PushNotificationType.TYPE_STALE_LOCATION;
        }
        else if ("ap".equals(typeStr)){
            return PushNotificationType.TYPE_MARKETING_ADD_PLACE;
        }
        else if ("ni".equals(typeStr)){
            return PushNotificationType.TYPE_MARKETING_NEW_INVITE;
        }
        else if ("zi".equals(typeStr)){
            return PushNotificationType.TYPE_ZOOM_INTO_USER;
        }
        else if ("mp".equals(typeStr)){
            return PushNotificationType.TYPE_MINI_PROFILE;
        }
        else if ("pp".equals(typeStr)){
            return PushNotificationType.TYPE_PREMIUM_SPLASH;
        }
        else if ("so".equals(typeStr)){
            return PushNotificationType.TYPE_LOCATION_SHARING_ON;
        }
        else if ("sl".equals(typeStr)) {
            return PushNotificationType.TYPE_SHARE_LOCATION_REQUEST;
        }
        else if ("dc".equals(typeStr)) {
            return PushNotificationType.TYPE_KICKED_FROM_CIRCLE;
        }
        else if ("cc".equals(typeStr)) {
            return PushNotificationType.TYPE_MARKETING_CREATE_CIRCLE;
        }
        else if ("ls".equals(typeStr)) {
            return PushNotificationType.TYPE_LOCATION_SERVICES_OFF;
        }
        else if("lh".equals(typeStr)) {
            return PushNotificationType.TYPE_OPEN_HISTORY_SCREEN;
        }
        else if ("lc".equals(typeStr)){
            return PushNotificationType.TYPE_LONELY_CIRCLE;
        }
        else if ("w".equals(typeStr)) {
            return PushNotificationType.TYPE_CHANGE_WAKE_INTERVAL;
        }
        else if ("eca".equals(typeStr)){
            return PushNotificationType.TYPE_EMERGENCY_CONTACT_ACCEPTED;
        }
        else if ("epa".equals(typeStr)){
            return PushNotificationType.TYPE_EDIT_PLACE_ALERTS;
        }
        else if ("cha".equals(typeStr)){
            return PushNotificationType.TYPE_CONNECTED_HOME_ARM;
        }
        else if ("chd".equals(typeStr)){
            return PushNotificationType.TYPE_CONNECTED_HOME_DISARM;
        }
        else if ("chac".equals(typeStr)) {
            return PushNotificationType.TYPE_CONNECTED_HOME_ARMED;
        }
        else if ("chdc".equals(typeStr)) {
            return PushNotificationType.TYPE_CONNECTED_HOME_DISARMED;
        }
        else if ("tr".equals(typeStr)) {
            return PushNotificationType.TYPE_PUSH_TRACER;
        }
        else if ("lba".equals(typeStr)) {
            return PushNotificationType.TYPE_LOW_BATTERY_ALERT;
        }
        else if ("dbts".equals(typeStr)) {
            return PushNotificationType.TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY;
        }
        else if ("dbe".equals(typeStr)) {
            return PushNotificationType.TYPE_DRIVER_BEHAVIOR_ENABLED;
        }
        else if ("srt".equals(typeStr)) {
            return PushNotificationType.TYPE_SMART_REALTIME;
        }
        else if ("crf".equals(typeStr)) {
            return PushNotificationType.TYPE_CRASH_RESPONSE_CONNECTION_FAILURE;
        }
        else if ("ack".equals(typeStr)) {
            return PushNotificationType.TYPE_PLACE_ACKNOWLEDGEMENT;
        }
        else if ("ul".equals(typeStr)) {
            return PushNotificationType.TYPE_SEND_LOCATION_LOGS;
        }
        else if ("ams".equals(typeStr)) {
            return PushNotificationType.TYPE_ADD_CIRCLE_MEMBER_SILENT;
        }
        else if ("rsp".equals(typeStr)) {
            return PushNotificationType.TYPE_RESUBSCRIBE_PLUS;
        }
        else if ("rsd".equals(typeStr)) {
            return PushNotificationType.TYPE_RESUBSCRIBE_DRIVER_PROTECT;
        }
        else if ("wtp".equals(typeStr)) {
            return PushNotificationType.TYPE_WELCOME_TO_PLUS;
        }
        else if ("wtd".equals(typeStr)) {
            return PushNotificationType.TYPE_WELCOME_TO_DRIVER_PROTECT;
        }
        else if ("dbts_ot".equals(typeStr)) {
            // "dbts" was already tested above, but exact equality means "dbts_ot" cannot match
            // that earlier branch.
            return PushNotificationType.TYPE_DRIVER_ONE_TIME_PUSH;
        }  else if ("ondemand".equals(typeStr)) {
            return PushNotificationType.TYPE_LOCATION_ON_DEMAND;
        }
        else if ("wake".equals(typeStr)) {
            return PushNotificationType.TYPE_LOCATION_WAKE;
        }
        else if ("heartbeat".equals(typeStr)) {
            return PushNotificationType.TYPE_LOCATION_HEART_BEAT;
        }
        else if ("places-refetch-silent".equals(typeStr)) {
            return PushNotificationType.TYPE_PLACES_CHANGED;
        }
        else if ("power_save".equals(typeStr)) {
            return PushNotificationType.TYPE_POWER_SAVING_ON;
        }
        else if ("we".equals(typeStr)) {
            return PushNotificationType.TYPE_WELCOME;
        }
        else if ("am".equals(typeStr)) {
            return PushNotificationType.TYPE_NEW_CIRCLE_MEMBER;
        }
        else if ("ph".equals(typeStr)) {
            return PushNotificationType.TYPE_MARKETING_ADD_PICTURE;
        }
        else {
            // Any code not listed above lands here.
            return PushNotificationType.TYPE_UNKNOWN;
        }
    }
}
