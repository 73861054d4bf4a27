/*
 * Map card view: it inflates the given layout into itself, binds the options button and starts the
 * map, then registers with the map delegate only while attached to a window. Commands from the
 * delegate become calls on the base map layout, and the radius, centre and options-click subjects
 * are exposed read-only so the presenter can react to user edits.
 */
package com.miritec.koko.places.edit.map_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.places.add.BaseAddPlaceMapLayout;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.Objects;

public class MapCardView extends BaseAddPlaceMapLayout
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback,
        MapCardViewContract {

    private final MapCardMapDelegate<MapCardViewContract> mapDelegate;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;

    /**
     * A PublishSubject keeps no history, so clicks made before anyone subscribes are lost.
     */
    private PublishSubject<Boolean> mapOptionsClicks = PublishSubject.create();

    public MapCardView(Context context, MapCardMapDelegate<MapCardViewContract> mapDelegate, int layout) {
        super(context);
        setId(R2.id.map_card);
        this.mapDelegate = mapDelegate;
        // requireNonNull turns a missing inflater service into an immediate NullPointerException.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(layout, this, true);
        // Binding has to follow inflation, since the button is looked up among the inflated
        // children.
        ButterKnife.bind(this);
        initMapView();
    }

    public void resetMap() {
        destroyMapView();
    }

    @OnClick(R2.id.map_options_button)
    void onMapOptionsButtonClicked() {
        mapOptionsClicks.onNext(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching makes the delegate's getView return this view, which is what lets its commands
        // and stream getters reach it.
        mapDelegate.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, delegate commands are dropped and new stream requests get empty streams.
        mapDelegate.detachView(this);
    }

    @Override
    public void addChild(MvpView mvpView) {
        addView(mvpView.getView());
    }

    @Override
    public void removeChild(MvpView mvpView) {
        removeView(mvpView.getView());
    }

    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void refresh() {
        // Removes every child, including the layout inflated in the constructor.
        removeAllViews();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(this.getContext());
    }

    @Override
    public void setMapMode(int mapMode) {
        // Calls made before the map is ready are ignored, not queued.
        if (googleMap != null) {
            googleMap.setMapType(mapMode);
        }
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        // Emits the first ready value, or an error if the subject completes without emitting.
        return mapReadySubject.hide().firstOrError();
    }

    @Override
    public Observable<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject.hide();
    }

    @Override
    public void moveMapTo(LatLng latLng, Float radius, boolean isPlaceInCircle) {
        setPlaceLocation(latLng, radius, isPlaceInCircle);
    }

    @Override
    public Observable<Float> getRadiusValueObserver() {
        return radiusSubject.hide();
    }

    @Override
    public Observable<LatLng> getChangedPlaceCoordinateObservable() {
        return centerSubject.hide();
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        super.takeSnapshot(snapshotReadyCallback);
    }

    @Override
    public Observable<Boolean> getMapOptionsClickedObservable() {
        return mapOptionsClicks.hide();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs the base setup first, then the seek bar listener and camera update once the map
        // exists.
        super.onMapReady(googleMap);
        attachSeekBarListener();
        updateCamera();
    }
}
