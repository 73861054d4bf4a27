/*
 * Stops ancestor views from intercepting touches that pass through this map, so gestures on it
 * move the map instead of scrolling the surrounding container.
 */
package com.miritec.kokocore.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * MapView that keeps its scrollable parent from intercepting the touch events sent to the map.
 */

public class MapViewForScrollableParent extends MapView {

    public MapViewForScrollableParent(Context context) {
        super(context);
    }

    public MapViewForScrollableParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewForScrollableParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapViewForScrollableParent(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every dispatched event before the map handles it, and the request travels up
        // through all ancestors; it assumes the view has a parent when it is touched.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
