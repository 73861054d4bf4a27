package com.miritec.android.ui.map.base;

public class MapConstants {

    /**
     * initial radius for places
     */
    public static final float DEFAULT_PLACE_RADIUS = 304.8f;
    /**
     * Index into radiusArray; radiusArray[1] is 304.8f, which equals DEFAULT_PLACE_RADIUS.
     */
    public static final int DEFAULT_PLACE_RADIUS_INDEX = 1;

    public static final float DEFAULT_LOCATION_REMINDER_PLACE_RADIUS = 500f;

    /**
     * Ascending order. DEFAULT_PLACE_RADIUS_INDEX depends on the position of 304.8f.
     */
    public static final float[] radiusArray = new float[]{152.4f, 304.8f, 804.672f, 1609.344f, 3218.688f};

    public static final float SHOW_SINGLE_PIN_ZOOM_LEVEL = 12;

    public static final float SINGLE_FAMILY_MEMBER_ZOOM_LEVEL = 14;


    /**
     * the maximum number of meters that should be shown when we zoom
     * in on all the map pins.
     */
    public static final float FAMILY_ZOOM_MAX_DISTANCE_TO_USER = 100 * 1609.34f;

    public static final float LOADING_ZOOM_LEVEL = 4f;
    public static final float HYBRID_ZOOM_LEVEL = 16;
    public static final float PINS_ZOOM_LEVEL = 13;

    public static final int EARTH_EQUATOR_PERIMETER = 40075017;

}
