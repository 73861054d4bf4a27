// Stand-in for Maps v1's MyLocationOverlay (com.google.android.maps): draws the device's last known location as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

    private final Context context;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        dotPaint.setColor(Color.rgb(0x33, 0x66, 0xCC));
        ringPaint.setColor(Color.WHITE);
    }

    public GeoPoint getMyLocation() {
        // Each call takes the newest last known fix of the enabled providers, so no
        // enableMyLocation() is needed, while the library's overlay reports only fixes it has
        // received after that call.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best == null ? null
                : new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        GeoPoint me = getMyLocation();
        if (me == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(me, null);
        float r = 6 * context.getResources().getDisplayMetrics().density;
        canvas.drawCircle(p.x, p.y, r + 2, ringPaint);
        canvas.drawCircle(p.x, p.y, r, dotPaint);
    }
}
