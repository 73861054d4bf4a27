/*
 * Small map frame that shows one position. Callers set the position and the warn flag, and on
 * attachment the view binds its MapView, creates it and asks for a GoogleMap asynchronously. When
 * the map is ready and a position is set, it adds a pin and a 70 m translucent circle there,
 * coloured as a warning or as normal according to warn, and moves the camera to zoom 17. Both
 * setters take effect only if called before attachment; detaching destroys the MapView.
 */
package com.miritec.koko.safety.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.koko.R;
import com.miritec.koko.R2;

public class MapViewLite extends FrameLayout {

    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setWarn(Boolean warn) {
        this.warn = warn;
    }

    /**
     * Boxed Boolean defaulting to false; setUpMap unboxes it, so passing null to setWarn makes
     * attachment throw.
     */
    private Boolean warn = false;

    @BindView(R2.id.lite_map)
    MapView mapView;

    private GoogleMap map;
    private Bitmap pinBitmap;

    public MapViewLite(Context context) {
        super(context);
    }

    public MapViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens here rather than in a constructor, so mapView stays null until the view
        // first attaches.
        ButterKnife.bind(this);
        setUpMap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mapView.onDestroy();
    }

    private void setUpMap() {
        Resources r = getContext().getResources();
        int pin = warn ? R.drawable.map_location_warn_pin : R.drawable.map_location_pin;
        // The pin is decoded before the map is ready, so the callback can build the marker icon
        // from it straight away.
        pinBitmap = BitmapFactory.decodeResource(r, pin);

        // A null Bundle starts the MapView with no saved state; getMapAsync then delivers the map
        // through the callback.
        mapView.onCreate(null);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setIndoorEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false); // hides the toolbar that opens an external Maps app
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setOnMapClickListener(latLng -> onMapClick(latLng));

                // With no position the map still gets its settings, but nothing is drawn and the
                // camera stays at its default.
                if (position != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    // Anchor (0.5, 0.5) centres the pin image on the position instead of the
                    // default bottom-centre point.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
                    markerOptions.position(position);
                    map.addMarker(markerOptions);

                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(position);
                    circleOptions.fillColor(getResources().getColor(warn ? R.color.red_warning_alpha40 : R.color.grape_500_alpha40));
                    // The radius is in metres, so the circle covers about 70 m around the point; a
                    // zero stroke width leaves only the fill.
                    circleOptions.radius(70);
                    circleOptions.strokeWidth(0f);
                    map.addCircle(circleOptions);

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
                    map.moveCamera(cameraUpdate);
                }
            }

            private void onMapClick(LatLng latLng) {
            }
        });
    }
}
