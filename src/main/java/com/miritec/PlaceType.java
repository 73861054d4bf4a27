package com.miritec;

/**
 * Kind of an older-screen place. GeofencePlace parcels the ordinal, so the order is fixed:
 * HOME, SCHOOL, WORK, SHOP, PLAY, PARK, then OTHER.
 */
public enum PlaceType {
    HOME,
    SCHOOL,
    WORK,
    SHOP,
    PLAY,
    PARK,
    OTHER
}
