// Stand-in for Maps v1's Overlay (com.google.android.maps): something drawn over the map, which may take taps and touches.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /** Draws the overlay; called twice a frame, first for the shadow layer. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws the overlay; returns true to be drawn again at once (animating). */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
