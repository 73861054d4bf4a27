/*
 * Extends the Google Maps MapView to report pan and zoom activity to one optional PanZoomListener.
 * Touch events raise touch and move callbacks, plus a release callback on finger lift when the
 * center has shifted since the last draw. Each draw compares the center with the one saved by the
 * previous draw to track movement, raising onSettled when it stops and onZoomChanged on a zoom
 * change. correctZoomLevel and zoomToPoints rezoom the map so a vertical span around the center
 * fits.
 */
package com.miritec.android.ui.zonealerts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.miritec.PanZoomListener;
import com.miritec.android.utils.Logger;

public class ZoneMapView extends MapView {

    /**
     * Starts at -1, a level the map never reports, so the first draw with a listener attached
     * counts as a zoom change.
     */
    private int lastZoomLevel = -1;

    private PanZoomListener panZoomListener = null;

    /**
     * True while the center differed between the two most recent draws.
     */
    private boolean centerMoving = false;

    /**
     * Null until the first draw, and null always counts as the map having moved; dispatchDraw
     * writes it and onTouchEvent reads it.
     */
    private GeoPoint lastCenter;

    public ZoneMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ZoneMapView(Context context, String apiKey) {
        super(context, apiKey);

    }

    public ZoneMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setOnPanAndZoomListener(PanZoomListener panZoomListener) {
        this.panZoomListener = panZoomListener;
    }

    /* (non-Javadoc)
     * @see com.google.android.maps.MapView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a listener every event goes straight to the map; with one, onTouch fires for
        // every event before the action checks.
        if (panZoomListener != null) {
            panZoomListener.onTouch();

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                panZoomListener.onMove();
            }

            // onRelease fires on lift only when the center differs from the one saved at the last
            // draw, so a tap on a still map raises no release.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                GeoPoint currentCenter = getMapCenter();

                if (lastCenter == null || lastCenter.getLatitudeE6() != currentCenter.getLatitudeE6()
                        || lastCenter.getLongitudeE6() != currentCenter.getLongitudeE6()) {
                    panZoomListener.onRelease();
                }
            }
        }

        // The event is always passed on, so the map's own panning and zooming keep working and its
        // result is returned.
        return super.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.maps.MapView#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // Uses the moving state left by the previous draw, so onDraw fires once more on the draw
        // that detects the stop.
        if (centerMoving && panZoomListener != null) {
            panZoomListener.onDraw();
        }

        // check to see if the map has been panned by the last center and this
        // current one

        // handle zoom and pan
        GeoPoint currentCenter = getMapCenter();

        // makes sure that the map isn't currently moving
        if (lastCenter == null || lastCenter.getLatitudeE6() != currentCenter.getLatitudeE6()
                || lastCenter.getLongitudeE6() != currentCenter.getLongitudeE6()) {
            // Example with draws seeing centers A, B, B: the first has no saved center and sets
            // moving; the second sees B differ from A, calls onDraw and stays moving; the third
            // calls onDraw, finds B unchanged, fires onSettled and clears moving.
            centerMoving = true;
        } else {
            if (centerMoving && panZoomListener != null) {

                panZoomListener.onSettled();
            }

            centerMoving = false;
        }

        // lastZoomLevel advances only while a listener is set, so a listener attached later still
        // gets one zoom-change call.
        if (getZoomLevel() != lastZoomLevel) {

            if (panZoomListener != null) {
                panZoomListener.onZoomChanged();
                lastZoomLevel = getZoomLevel();
            }

        }

        // save the last center
        lastCenter = getMapCenter();
    }

    /**
     * Calculates the pixel size of the given distance and zooms so that the span from that
     * distance above the map center to that distance below it fits the view.
     * 
     * @param distance Distance in meters.
     */
    public void correctZoomLevel(float distance) {

        // The pixel length uses the equator's scale at the current zoom, so away from the equator
        // the span covers less ground than the distance given.
        Logger.debug("ZoneMapView", "correct zoom level called. current zoom level: " + this.getZoomLevel());
        // determine the pixel size of the given distance
        float widthInPixels = (float)getProjection().metersToEquatorPixels(distance);

        Logger.debug("ZoneMapView", "radius: " + distance);
        Logger.debug("ZoneMapView", "width in pixels: " + widthInPixels);
        Logger.debug("ZoneMapView", "map view width: " + this.getWidth());
        Logger.debug("ZoneMapView", "map view height: " + this.getHeight());

        GeoPoint centerPoint = this.getMapCenter();
        Logger.debug("ZoneMapView", "center point: " + centerPoint.toString());

        // Points are taken on the center's pixel column: one distance above, the center itself
        // (held in bottomPoint) and one below (held in centerPoint2), with the casts truncating
        // fractional pixels.
        Point topPixels = getProjection().toPixels(centerPoint, null);

        GeoPoint topPoint = getProjection()
                .fromPixels(topPixels.x, (int)(topPixels.y - widthInPixels));
        GeoPoint bottomPoint = getProjection().fromPixels(topPixels.x, topPixels.y);
        GeoPoint centerPoint2 = getProjection()
                .fromPixels(topPixels.x, (int)(topPixels.y + widthInPixels));

        Logger.debug("ZoneMapView", "##################################");
        Logger.debug("ZoneMapView", "top point: " + (double)topPoint.getLatitudeE6() / 1E6 + ","
                + (double)topPoint.getLongitudeE6() / 1E6);
        Logger.debug("ZoneMapView", "center point: " + (double)bottomPoint.getLatitudeE6() / 1E6
                + "," + (double)bottomPoint.getLongitudeE6() / 1E6);
        Logger.debug("ZoneMapView", "bottom point:  " + (double)centerPoint2.getLatitudeE6() / 1E6
                + "," + (double)centerPoint2.getLongitudeE6() / 1E6);

        // If 500 m is 100 px and the center sits at y 240, the points lie at y 140 and y 340,
        // giving a 200-pixel-tall span; both share a column, so their longitudes match and
        // latitude decides the zoom.
        zoomToPoints(topPoint, centerPoint2);
    }

    public void zoomToPoints(GeoPoint point1, GeoPoint point2) {
        // Builds the bounding box of the two points in microdegrees, so argument order does not
        // matter.
        int minLat = Math.min(point1.getLatitudeE6(), point2.getLatitudeE6());
        int maxLat = Math.max(point1.getLatitudeE6(), point2.getLatitudeE6());
        int minLon = Math.min(point1.getLongitudeE6(), point2.getLongitudeE6());
        int maxLon = Math.max(point1.getLongitudeE6(), point2.getLongitudeE6());

        MapController mapController = getController();
        // For example latitudes 37,500,000 and 37,490,000 give a span of 10,000, that is 0.01
        // degrees, and zoomToSpan picks a zoom level fitting both spans.
        mapController.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLon - maxLon));

        Logger.debug("ZoneMapView", "finalZoom after: " + getZoomLevel());
    }
}
