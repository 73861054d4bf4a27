/*
 * Wraps a MapView with a centre marker, a circular radius view and a seek bar, so subclasses can
 * show and edit a place's centre and radius. A subclass calls initMapView; onMapReady stores the
 * GoogleMap and emits on mapReadySubject. setPlaceLocation and updateRadius set the shared radius
 * and seek bar state, and updateCamera zooms to fit it. Gesture pans seen in onCameraIdle publish
 * new centres, and seek bar drags publish new radii. Since these are PublishSubjects, observers
 * get only values emitted after they subscribe.
 */
package com.miritec.koko.places.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.utilities.MapZoomUtils;
import com.miritec.kokocore.base_ui.CustomSeekBar;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class to interact with google map view.
 */

public abstract class BaseAddPlaceMapLayout extends FrameLayout implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {

    protected PublishSubject<Boolean> mapReadySubject = PublishSubject.create();

    protected PublishSubject<CameraState> cameraChangeSubject = PublishSubject.create();

    protected PublishSubject<LatLng> centerSubject = PublishSubject.create();

    protected PublishSubject<Float> radiusSubject = PublishSubject.create();

    protected GoogleMap googleMap;

    /**
     * Reason from the last onCameraMoveStarted call. It starts at -1, which is not REASON_GESTURE,
     * so onCameraIdle skips its gesture branch until the user moves the map.
     */
    protected int cameraMoveReason = -1;

    protected float zoomLevel;

    protected LatLng placeLatLng;

    protected float radiusMeters;

    protected float minRadiusMeters;

    /**
     * Copies isInteractable from the last updateRadius call. updateCamera applies it to the map
     * gestures, and onCameraIdle uses false to switch into interactive mode.
     */
    protected boolean gesturesEnabled;

    protected boolean seekBarListenerAttached;

    /**
     * Stays false until the first updateRadius has set the max and progress, so the listener
     * ignores progress events raised before then.
     */
    protected AtomicBoolean seekBarEnabled = new AtomicBoolean(false);

    protected boolean markerIconSet;

    @BindView(R2.id.map_view)
    protected MapView mapView;

    @BindView(R2.id.place_radius)
    protected View radiusView;

    @BindView(R2.id.place_marker)
    protected ImageView placeMarker;

    @BindView(R2.id.custom_seek_bar)
    protected CustomSeekBar customSeekBar;

    public BaseAddPlaceMapLayout(Context context) {
        super(context);
    }

    public BaseAddPlaceMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAddPlaceMapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The camera listeners are registered before true is emitted, so observers reacting to it can
     * rely on googleMap being set.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        mapReadySubject.onNext(true);
    }

    /**
     * Only a move started by a user gesture updates the zoom and centre and emits the centre. The
     * first such gesture while not interactive attaches the listener and calls updateRadius with
     * true, which shows the seek bar and sets gesturesEnabled. A CameraState is emitted after
     * every idle, whatever the reason.
     */
    @Override
    public void onCameraIdle() {
        if (cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            zoomLevel = googleMap.getCameraPosition().zoom;
            placeLatLng = googleMap.getCameraPosition().target;
            centerSubject.onNext(placeLatLng);
            if (!gesturesEnabled) {
                attachSeekBarListener();
                updateRadius(radiusMeters, true);
            }
            updateRadiusView();
            updatePlaceMarkerIcon();
        }
        cameraChangeSubject.onNext(new CameraState(googleMap.getCameraPosition()));
    }

    @Override
    public void onCameraMoveStarted(int i) {
        cameraMoveReason = i;
    }

    /**
     * Subclasses may override this. updateRadius uses it in place of any radius below 76.2.
     */
    protected float getDefaultPlaceRadiusMeters() {
        return 76.2f;
    }

    /**
     * The flag makes sure the listener is set only once across repeated calls.
     */
    protected void attachSeekBarListener() {
        if (!seekBarListenerAttached) {
            seekBarListenerAttached = true;
            customSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    /**
     * Each accepted change updates the label, radiusMeters and the circle size, then emits the
     * radius. The camera is refit only when the drag ends, in onStopTrackingTouch.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (!seekBarEnabled.get()) {
                return;
            }
            // Progress maps back to meters as minRadiusMeters plus progress. With a minimum of
            // 76.2, progress 123 gives 199.2, and progress 0 gives the minimum.
            final float radius = i == 0 ? minRadiusMeters : (i + minRadiusMeters);
            customSeekBar.setText(UnitConverter.formatGeofenceRadius(seekBar.getContext(), radius));
            radiusMeters = radius;
            updateRadiusView();
            radiusSubject.onNext(radius);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateCamera();
        }
    };

    /**
     * Drives the MapView lifecycle by hand with no saved state, then requests the map, which
     * arrives in onMapReady. destroyMapView steps the same lifecycle back down in reverse order.
     */
    protected void initMapView() {
        mapView.onCreate(null);
        mapView.onStart();
        mapView.onResume();
        mapView.getMapAsync(this);
    }

    protected void destroyMapView() {
        mapView.onPause();
        mapView.onStop();
        mapView.onDestroy();
    }

    /**
     * Example: radius 200 gives minimum 76.2, seek bar max (int) 3142.48 = 3142 and progress (int)
     * 123.8 = 123. Radius 50 becomes the default 76.2 with progress 0. The seek bar is only ever
     * shown here, never hidden.
     */
    protected void updateRadius(Float radius, boolean isInteractable) {
        radiusMeters = radius < 76.2f ? getDefaultPlaceRadiusMeters() : radius;
        gesturesEnabled = isInteractable;
        if (isInteractable) {
            customSeekBar.setVisibility(VISIBLE);
        }
        // radiusMeters can be below 76.2 only when a subclass's default is lower, and in that case
        // the minimum follows it down.
        minRadiusMeters = radiusMeters < 76.2f ? radiusMeters : 76.2f;
        float seekBarMax = 3218.68f - minRadiusMeters;
        customSeekBar.setText(UnitConverter.formatGeofenceRadius(mapView.getContext(), radiusMeters));
        customSeekBar.setSeekBarMaxValue((int) seekBarMax);
        int progress = (int) (radiusMeters - minRadiusMeters);
        customSeekBar.setSeekBarProgress(progress);
        seekBarEnabled.set(true);
    }

    /**
     * The centre is stored first because updateRadius and updateCamera both read it. If the map is
     * not ready yet, the camera move is skipped.
     */
    protected void setPlaceLocation(LatLng latLng, Float radius, boolean isInteractable) {
        this.placeLatLng = latLng;

        if (isInteractable) {
            attachSeekBarListener();
        }

        updateRadius(radius, isInteractable);
        updateCamera();
    }

    /**
     * Nothing happens until both the map and a centre exist. Zoom comes from the latitude and
     * radius, with 18.0 passed as the third argument. The circle and marker are refreshed before
     * the camera jumps without animation.
     */
    protected void updateCamera() {
        if (googleMap == null || placeLatLng == null) {
            return;
        }
        zoomLevel = MapZoomUtils.computeZoom((float) placeLatLng.latitude, radiusMeters, 18.0f);
        updateRadiusView();
        updatePlaceMarkerIcon();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(placeLatLng, zoomLevel);
        googleMap.moveCamera(cameraUpdate);
        googleMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
    }

    protected void updateRadiusView() {
        // The diameter, twice radiusMeters, is converted to pixels at the current latitude and
        // zoom, then passed through dpToPx. placeLatLng must already be set.
        int radiusPixelsInt = MapZoomUtils.metersToPixels(radiusMeters * 2, placeLatLng.latitude, zoomLevel);
        radiusPixelsInt = (int) AndroidUtils.dpToPx(mapView.getContext().getResources(), radiusPixelsInt);
        setRadiusViewSize(radiusPixelsInt);
    }

    /**
     * Decodes the pin bitmap only on the first call, so later camera updates do not decode it
     * again.
     */
    protected void updatePlaceMarkerIcon() {
        if (!markerIconSet) {
            markerIconSet = true;
            Bitmap bitmap = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_location_pin);
            placeMarker.setImageBitmap(bitmap);

        }
    }

    /**
     * The same value is used for width and height, so the radius view stays square around the
     * marker.
     */
    protected void setRadiusViewSize(int diameter) {
        LayoutParams layoutParams = (LayoutParams) radiusView.getLayoutParams();
        layoutParams.width = diameter;
        layoutParams.height = diameter;
        radiusView.setLayoutParams(layoutParams);
    }

    /**
     * If the map is not ready, the callback runs at once with null, so every callback must accept
     * a null bitmap.
     */
    protected void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (googleMap != null) {
            googleMap.snapshot(callback);
        }
        else {
            callback.onSnapshotReady(null);
        }
    }
}
