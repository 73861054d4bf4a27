package com.miritec.android.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public enum PushNotificationType {

  /**
   * No label, so fromString never returns this; only getFromName reaches it.
   */
  TYPE_INSTRUCTIONAL,

  @SerializedName("tr")
  TYPE_PUSH_TRACER,  // ping to feed our tracer

  @SerializedName("w")
  TYPE_CHANGE_WAKE_INTERVAL,

  @SerializedName("we")
  TYPE_WELCOME,  // welcome message

  // device level message
  @SerializedName("r")
  TYPE_REQUEST_CHECKIN, // request checkin from your device

  @SerializedName("re")
  TYPE_REQUEST_CHECKIN_FAILED,

  @SerializedName("ru")
  TYPE_REQUEST_CHECKIN_UPDATED,

  @SerializedName("fc")
  TYPE_MESSAGE, // message from a friend

  @SerializedName("lu")
  TYPE_USER_LOCATED, // friend located

  @SerializedName("l")
  TYPE_LOCATION_UPDATE, // location of a friend

  @SerializedName("le")
  TYPE_USER_LOCATE_FAILED,

  // marketing messages
  @SerializedName("m")
  TYPE_MARKETING_MESSAGE,

  @SerializedName("up")
  TYPE_PROMPT_UPGRADE, // Alert the user needs to upgrade

  @SerializedName("cz")
  TYPE_GEOFENCE_CREATED, // A geofence has been created

  @SerializedName("gfo")
  TYPE_GEOFENCE_VIOLATION_OUT, // a friend left a geofence

  @SerializedName("gfi")
  TYPE_GEOFENCE_VIOLATION_IN, // a friend entered a geofence

  @SerializedName("cr")
  TYPE_CRIME, // a crime was reported

  @SerializedName("st")
  TYPE_STALE_LOCATION,

  @SerializedName("ap")
  TYPE_MARKETING_ADD_PLACE, // add a place

  @SerializedName("ni")
  TYPE_MARKETING_NEW_INVITE, // add a new invite

  @SerializedName("zi")
  TYPE_ZOOM_INTO_USER, // zoom into user

  @SerializedName("mp")
  TYPE_MINI_PROFILE, // show mini profile card for user

  @SerializedName("pp")
  TYPE_PREMIUM_SPLASH, // display the premium splash screen.

  @SerializedName("so")
  TYPE_LOCATION_SHARING_ON, // location sharing turned on

  @SerializedName("sl")
  TYPE_SHARE_LOCATION_REQUEST, // share location

  @SerializedName("ci")
  TYPE_CIRCLE_INVITE, // invite to join a circle

  @SerializedName("dc")
  TYPE_KICKED_FROM_CIRCLE, // was removed or kicked from a Circle

  @SerializedName("cc")
  TYPE_MARKETING_CREATE_CIRCLE, // create or join a circle

  @SerializedName("ls")
  TYPE_LOCATION_SERVICES_OFF,

  @SerializedName("lh")
  TYPE_OPEN_HISTORY_SCREEN,

  @SerializedName("ri")
  TYPE_OPEN_INVITE_SCREEN,

  @SerializedName("lc")
  TYPE_LONELY_CIRCLE,

  @SerializedName("ch")
  TYPE_CHECKIN,

  @SerializedName("pa")
  TYPE_PANIC,

  @SerializedName("am")
  TYPE_NEW_CIRCLE_MEMBER,

  /**
   * No label, so fromString never returns this; only getFromName reaches it.
   */
  TYPE_PENDING_INVITE,

  @SerializedName("ph")
  TYPE_MARKETING_ADD_PICTURE,

  @SerializedName("plc")
  TYPE_LIST_CREATED,

  @SerializedName("plu")
  TYPE_LIST_UPDATED,

  @SerializedName("pld")
  TYPE_LIST_DELETED,

  @SerializedName("per")
  TYPE_REMINDER_REMIND,

  @SerializedName("pec")
  TYPE_REMINDER_COMPLETED,

  @SerializedName("pcr")
  TYPE_REMINDER_CREATED,

  @SerializedName("peu")
  TYPE_REMINDER_UPDATED,

  @SerializedName("ped")
  TYPE_REMINDER_DELETED,

  @SerializedName("eca")
  TYPE_EMERGENCY_CONTACT_ACCEPTED,

  @SerializedName("epa")
  TYPE_EDIT_PLACE_ALERTS,

  /**
   * No label, so fromString never returns this; only getFromName reaches it.
   */
  TYPE_NUDGE,

  @SerializedName("cha")
  /** Returned when the initial state of connected home is ARMED. */
  TYPE_CONNECTED_HOME_ARM,

  @SerializedName("chd")
  /** Returned when the initial state of connected home is DISARMED. */
  TYPE_CONNECTED_HOME_DISARM,

  @SerializedName("chac")
  /** Returned when an arm signal has arrived and connected home is now ARMED. */
  TYPE_CONNECTED_HOME_ARMED,

  @SerializedName("chdc")
  /** Returned when a disarm signal has arrived and connected home is now DISARMED. */
  TYPE_CONNECTED_HOME_DISARMED,

  @SerializedName("lba")
  TYPE_LOW_BATTERY_ALERT,

  /**
   * Fallback for both lookups. Neither getFromName nor fromString ever returns null, so callers
   * can switch on the result directly.
   */
  TYPE_UNKNOWN;

  /**
   * Matches the Java constant name, e.g. "TYPE_PANIC", not the short wire code, and the match is
   * case sensitive. A null, empty or unmatched name gives TYPE_UNKNOWN.
   */
  public static PushNotificationType getFromName(String name) {
    PushNotificationType type = TYPE_UNKNOWN;
    if (!TextUtils.isEmpty(name)){
      try {
        type = PushNotificationType.valueOf(name);
      } catch (IllegalArgumentException e) {
        // not a known constant name
        type = null;
      }
      if (type != null){
        return type;
      }
    }
    return TYPE_UNKNOWN;
  }

  /**
   * Matches the short wire code exactly and case sensitively, e.g. "gfo" gives
   * TYPE_GEOFENCE_VIOLATION_OUT. A null or unmatched code gives TYPE_UNKNOWN, because each check
   * calls equals on the literal.
   */
  public static PushNotificationType fromString(String type) {
    if ("r".equals(type)){
      return TYPE_REQUEST_CHECKIN;
    } else if ("re".equals(type)){
      return TYPE_REQUEST_CHECKIN_FAILED;
    } else if ("ru".equals(type)){
      return TYPE_REQUEST_CHECKIN_UPDATED;
    } else if ("fc".equals(type)){
      return TYPE_MESSAGE;
    } else if ("ch".equals(type)){
      return TYPE_CHECKIN;
    } else if ("pa".equals(type)){
      return TYPE_PANIC;
    } else if ("lu".equals(type)){
      return TYPE_USER_LOCATED;
    } else if ("l".equals(type)){
      return TYPE_LOCATION_UPDATE;
    } else if ("le".equals(type)){
      return TYPE_USER_LOCATE_FAILED;
    } else if ("m".equals(type)){
      return TYPE_MARKETING_MESSAGE;
    } else if ("up".equals(type)){
      return TYPE_PROMPT_UPGRADE;
    } else if ("cz".equals(type)){
      return TYPE_GEOFENCE_CREATED;
    } else if ("gfo".equals(type)){
      return TYPE_GEOFENCE_VIOLATION_OUT;
    } else if ("gfi".equals(type)){
      return TYPE_GEOFENCE_VIOLATION_IN;
    } else if ("cr".equals(type)){
      return TYPE_CRIME;
    } else if ("st".equals(type)){
      return TYPE_STALE_LOCATION;
    } else if ("ap".equals(type)){
      return TYPE_MARKETING_ADD_PLACE;
    } else if ("ni".equals(type)){
      return TYPE_MARKETING_NEW_INVITE;
    } else if ("zi".equals(type)){
      return TYPE_ZOOM_INTO_USER;
    } else if ("mp".equals(type)) {
      return TYPE_MINI_PROFILE;
    } else if ("pp".equals(type)) {
      return TYPE_PREMIUM_SPLASH;
    } else if ("so".equals(type)) {
      return TYPE_LOCATION_SHARING_ON;
    } else if ("sl".equals(type)) {
      return TYPE_SHARE_LOCATION_REQUEST;
    } else if ("ci".equals(type)) {
      return TYPE_CIRCLE_INVITE;
    } else if ("dc".equals(type)) {
      return TYPE_KICKED_FROM_CIRCLE;
    } else if ("cc".equals(type)) {
      return TYPE_MARKETING_CREATE_CIRCLE;
    } else if ("ls".equals(type)) {
      return TYPE_LOCATION_SERVICES_OFF;
    } else if ("lh".equals(type)) {
      return TYPE_OPEN_HISTORY_SCREEN;
    } else if ("ri".equals(type)) {
      return TYPE_OPEN_INVITE_SCREEN;
    } else if ("lc".equals(type)) {
      return TYPE_LONELY_CIRCLE;
    } else if ("plc".equals(type)) {
      return TYPE_LIST_CREATED;
    } else if ("plu".equals(type)) {
      return TYPE_LIST_UPDATED;
    } else if ("pld".equals(type)) {
      return TYPE_LIST_DELETED;
    } else if ("per".equals(type)){
      return TYPE_REMINDER_REMIND;
    } else if ("pec".equals(type)){
      return TYPE_REMINDER_COMPLETED;
    } else if ("pcr".equals(type)){
      return TYPE_REMINDER_CREATED;
    } else if ("peu".equals(type)){
      return TYPE_REMINDER_UPDATED;
    } else if ("ped".equals(type)){
      return TYPE_REMINDER_DELETED;
    } else if ("w".equals(type)){
      return TYPE_CHANGE_WAKE_INTERVAL;
    } else if ("eca".equals(type)){
      return TYPE_EMERGENCY_CONTACT_ACCEPTED;
    } else if ("epa".equals(type)){
      return TYPE_EDIT_PLACE_ALERTS;
    } else if ("cha".equals(type)){
      return TYPE_CONNECTED_HOME_ARM;
    } else if ("chd".equals(type)){
      return TYPE_CONNECTED_HOME_DISARM;
    } else if ("chac".equals(type)){
      return TYPE_CONNECTED_HOME_ARMED;
    } else if ("chdc".equals(type)){
      return TYPE_CONNECTED_HOME_DISARMED;
    } else if ("tr".equals(type)) {
      return TYPE_PUSH_TRACER;
    } else if ("lba".equals(type)) {
      return TYPE_LOW_BATTERY_ALERT;
    } else if ("we".equals(type)) {
      return TYPE_WELCOME;
    } else if ("am".equals(type)) {
      return TYPE_NEW_CIRCLE_MEMBER;
    } else if ("ph".equals(type)) {
      return TYPE_MARKETING_ADD_PICTURE;
    }
    return TYPE_UNKNOWN;
  }
}
