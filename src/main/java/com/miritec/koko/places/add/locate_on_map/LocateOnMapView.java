/*
 * Shows a Google map whose center at each camera idle is the candidate location. Each idle stores
 * that center, emits the camera state and shows the next button; each move start hides the button,
 * and a gesture move marks the location as chosen by the user. The map is started once, when the
 * view first attaches, and stopped only through releaseMap. The view attaches itself to the
 * presenter given by setPresenter, so setPresenter must be called before attachment.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Router;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding2.view.RxView;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.ViewVisibilityUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

public class LocateOnMapView extends FrameLayout
        implements LocateOnMapUi, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {

    @BindView(R2.id.map_view)
    MapView mapView;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;
    @BindView(R2.id.next_button)
    Button nextButton;

    private GoogleMap googleMap;
    /**
     * Makes initMap start the MapView only on the first attachment; later reattachments skip it.
     */
    private boolean mapInitialized = false;
    private LocateOnMapPresenter<LocateOnMapUi> presenter;
    /**
     * Publish subjects drop values emitted before a subscription, so a subscriber must already be
     * on them when the event happens.
     */
    private PublishSubject<Boolean> mapOptionsClickSubject = PublishSubject.create();
    /**
     * Emits once, in onMapReady; a getMapReadyObservable subscription made after that waits with
     * no value.
     */
    private PublishSubject<Boolean> mapReadySubject = PublishSubject.create();
    private PublishSubject<CameraState> cameraChangeSubject = PublishSubject.create();
    /**
     * Null until the first camera idle.
     */
    private LatLng centerLatLng;
    /**
     * Once set to true it is never reset for this view.
     */
    private boolean movedByUser;

    public LocateOnMapView(Context context) {
        super(context);
    }

    public LocateOnMapView (Context context, AttributeSet set) {
        super(context, set);
    }

    public LocateOnMapView (Context context, AttributeSet set, int attr) {
        super(context, set, attr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.addStatusBarMargin(this);
        // Binding must come before initMap, which uses the bound mapView.
        ButterKnife.bind(this);
        initMap();

        setupToolbar();
        // A missing setPresenter call leaves presenter null and throws here.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void initMap() {
        if (!mapInitialized) {
            mapInitialized = true;
            // The MapView lifecycle is driven by hand: a null bundle restores no saved state, and
            // create, start and resume run at once; onMapReady arrives later through getMapAsync.
            mapView.onCreate(null);
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    /**
     * mapInitialized is not cleared here, so initMap will not start this MapView again after a
     * release.
     */
    public void releaseMap() {
        mapView.onPause();
        mapView.onStop();
        mapView.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.locate_on_map);
        toolbar.setVisibility(VISIBLE);
    }

    @OnClick(R2.id.map_options_button)
    void onMapOptionsButtonClicked() {
        // The value is always true and carries nothing beyond the click itself.
        mapOptionsClickSubject.onNext(true);
    }

    @Override
    public Observable<Object> getNextButtonObservable() {
        // Each call returns a new RxView click stream bound to the button.
        return RxView.clicks(nextButton);
    }

    @Override
    public LatLng getCenterMapLocation() {
        // Stays null until the first idle, which makes a next click save nothing.
        return centerLatLng;
    }

    @Override
    public void addChild(MvpView childView) {
        // Only map-options children are added; other child types are ignored.
        if (childView instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) childView);
        }
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewScreen) {
        ConductorUtils.pushScreenToView(viewScreen, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // With no router found, nothing is popped.
        Router router = ConductorUtils.findRouter(this);
        if (router != null) {
            if (viewState == null) {
                router.popCurrentController();
            } else {
                // A non-null state is cast to ControllerScreen, so any other ViewState type throws
                // ClassCastException.
                router.popController(((ControllerScreen) viewState).getController());
            }
        }
    }

    @Override
    public void removeChild(MvpView childView) {
        // no-op
    }

    @Override
    public void refresh() {
        // no-op
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMapMode(int mapMode) {
        // Before the map is ready, the requested mode is not applied.
        if (googleMap != null) {
            googleMap.setMapType(mapMode);
        }
    }

    @Override public Single<Boolean> getMapReadyObservable() {
        // Emits the first readiness value; firstOrError fails only if the subject completes first.
        return mapReadySubject.hide().firstOrError();
    }

    @Override
    public Observable<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject.hide();
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (googleMap != null) {
            googleMap.snapshot(callback);
        } else {
            // Before the map is ready, the callback gets null instead of a bitmap.
            callback.onSnapshotReady(null);
        }
    }

    @Override
    public Observable<Boolean> getMapOptionsClickedObservable() {
        return mapOptionsClickSubject.hide();
    }

    public void setPresenter(LocateOnMapPresenter<LocateOnMapUi> presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isMovedByUser() {
        return movedByUser;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setIndoorEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // The camera listeners are set only once the map exists, so no idle events and no center
        // occur before this point.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        // Readiness is reported before the permission check, so it is emitted even when location
        // is not available.
        mapReadySubject.onNext(true);
        // A granted result from checkSelfPermission is 0, and either the coarse or the fine
        // permission is enough.
        if ((ContextCompat.checkSelfPermission(getViewContext(), "android.permission.ACCESS_COARSE_LOCATION")
                == 0) || ContextCompat.checkSelfPermission(getViewContext(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
            map.setMyLocationEnabled(true);
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // Default criteria, limited to enabled providers; with none enabled, the camera keeps
            // its initial position.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                return;
            }
            // The last known fix may be absent, in which case no camera move happens.
            Location myLocation = locationManager.getLastKnownLocation(provider);
            if (myLocation != null) {
                double lat = myLocation.getLatitude();
                double lon = myLocation.getLongitude();
                // This animation is not a gesture, so it hides and then reshows the next button
                // and sets centerLatLng while movedByUser stays false.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15f));
            }
        }
    }

    @Override
    public void onCameraIdle() {
        cameraChangeSubject.onNext(new CameraState(googleMap.getCameraPosition()));
        // Read from the map directly, so the stored center and the emitted state come from the
        // same idle.
        centerLatLng = googleMap.getCameraPosition().target;
        ViewVisibilityUtils.show(nextButton);
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only gestures set the flag; for example, the zoom to the last known location in
        // onMapReady does not.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            movedByUser = true;
        }
        // The button is hidden during any move and shown again at idle, so a next click only
        // happens while the center is settled.
        ViewVisibilityUtils.hide(nextButton);
    }
}
