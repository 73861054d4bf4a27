package com.miritec.android.data.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.models.AbstractLocation;

/**
 * The older screens' map location: the shared AbstractLocation data, plus the Location it was
 * made from (rebuilt from the coordinates when read back from a parcel).
 */
public class MapLocation extends AbstractLocation {

    public Location loc;

    public MapLocation() {
        super();
    }

    public MapLocation(Location location) {
        super(location);
        loc = location;
    }

    public MapLocation(MapLocation src) {
        super(src);
        loc = src.loc != null ? new Location(src.loc) : null;
    }

    public MapLocation(Parcel in) {
        super(in);
        loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        loc.setAccuracy(accuracy);
    }

    public Location getLocation() {
        return loc;
    }

    /**
     * A view that draws the place's radius as a circle around the view's centre, at the map's
     * current zoom and the place's latitude; null when the place has no radius.
     */
    public static View createPlaceRadiusView(Context context, Place place, GoogleMap map) {
        if (place.getRadius() <= 0 || map == null) {
            return null;
        }
        double metersPerDp = 156543.03392 * Math.cos(Math.toRadians(place.getLatitude()))
                / Math.pow(2, map.getCameraPosition().zoom);
        final float radiusPx = (float) (place.getRadius() / metersPerDp
                * context.getResources().getDisplayMetrics().density);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(64, 80, 40, 160));
        return new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radiusPx, paint);
            }
        };
    }

    public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>() {
        @Override
        public MapLocation createFromParcel(Parcel in) {
            return new MapLocation(in);
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };
}
