package com.miritec;

/**
 * Told by {@link com.miritec.android.ui.map.EnhancedMapView} how the map moves: on each drawn frame
 * of a pan, when the pan ends (the centre stops moving) and when the zoom level changes.
 */
public interface PanAndZoomListener {

    void onPan();

    void onPanEnd();

    void onZoom();
}
