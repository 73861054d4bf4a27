// Stand-in for Maps v1's Projection (com.google.android.maps): converts between screen pixels and GeoPoints.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
}
