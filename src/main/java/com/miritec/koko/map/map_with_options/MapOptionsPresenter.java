/*
 * Chooses the map display mode and pushes it to the map presenter, combining three inputs: a
 * stored preference, options published on the event bus, and the live camera zoom. Camera changes
 * are followed from onStart. Bus options and the preference are read only after subscribeToOptions
 * has run and the map has reported ready. Every input ends in updateMode, which maps setting and
 * zoom to a mode and calls the map presenter only when the mode differs from the one last applied.
 */
package com.miritec.koko.map.map_with_options;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptions;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Objects;

public abstract class MapOptionsPresenter<TRouter extends MapRouter> extends BaseInteractor<TRouter> {

    protected MapViewPresenter<? extends MapView2> mapPresenter;
    protected Observable<Object> mapReadySignal;
    protected Context context;

    protected io.reactivex.disposables.CompositeDisposable disposables2;
    private io.reactivex.disposables.Disposable cameraChangeDisposable;
    protected final EventBus optionsBridge;
    /**
     * Starts at -1, which falls to the default branch of modeForSetting, so the mode follows zoom
     * until a setting is loaded or received.
     */
    protected int mapMode = -1;
    /**
     * Latest camera zoom. It stays 0 until the first camera change, so modeForZoom yields 1 before
     * then.
     */
    private float zoom;
    /**
     * Last mode sent to the map presenter. modeForSetting only returns 1 or 4, so a value of 0
     * forces the next updateMode to push its mode.
     */
    protected int appliedMode = 0;

    protected MapOptionsPresenter(Scheduler ioScheduler, Scheduler mainScheduler,
                               EventBus optionsBridge, MapViewPresenter<? extends MapView2> mapPresenter, Context context) {
        super(ioScheduler, mainScheduler);
        this.optionsBridge = optionsBridge;
        this.mapPresenter = mapPresenter;
        this.context = context;
        disposables2 = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onStart() {
        // Kept in a field as well as in the composite so onStop can take this one subscription
        // out.
        cameraChangeDisposable = mapPresenter.cameraChangeObservable()
            .subscribe(this::onCameraChanged);
        disposables2.add(cameraChangeDisposable);
    }

    @Override
    public void onCreate() {
        getRouter().onAttach();
    }
    @Override
    public void onStop() {
        dispose();
        if (cameraChangeDisposable != null) {
            // CompositeDisposable.remove also disposes the removed subscription, ending camera
            // updates until the next onStart.
            disposables2.remove(cameraChangeDisposable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes every subscription but leaves the composite usable. Resetting appliedMode
        // makes the next updateMode re-send the mode even if it is unchanged.
        disposables2.clear();
        appliedMode = 0;
    }

    public void requestOptions() {
        Bundle emptyPayload = new Bundle();
        // Asks for the current options with event id 20. Replies are read on id 21 by
        // subscribeToOptions.
        optionsBridge.emit(20, emptyPayload);
    }

    protected void subscribeToOptions() {
        // Published options are applied only after the map is ready.
        mapReadySignal = mapPresenter.mapReadyObservable().toObservable().share();

        // delaySubscription attaches to bus id 21 only after the map is ready, so options emitted
        // before that are not seen by this subscription.
        disposables2.add(optionsBridge.observe(21)
                .map(MapOptionsPresenter::extractOptions)
                .delaySubscription(mapReadySignal)
                .subscribe(this::applyOptions));

        disposables2.add(mapReadySignal.subscribe(this::onMapReady));
    }

    private static MapOptions extractOptions(Bundle bundle) throws Exception {
        return bundle.getParcelable("KEY_MAP_OPTIONS");
    }

    private void applyOptions(MapOptions options) throws Exception {
        // Stored so later camera changes reuse the received setting.
        mapMode = Objects.requireNonNull(options).getMode();
        updateMode(zoom, mapMode);
    }

    private void onMapReady(Object mapReady) throws Exception {
        events();
    }

    public void onCameraChanged(CameraState cameraState) {
        // The zoom is kept so that later setting changes use it. requireNonNull fails if the
        // camera state has no position.
        zoom = Objects.requireNonNull(cameraState.getPosition()).zoom;
        updateMode(zoom, mapMode);
    }

    private void events() {
        // Once the map is ready, the stored preference replaces any earlier setting. A failed read
        // yields 0, which selects the zoom-based mode.
        mapMode = loadMode();
        updateMode(zoom, mapMode);
    }

    private Integer readModePreference(Void ignored) throws Exception {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("pref_map_mode", 0);
    }

    private int loadMode() {
        try {
            return fetchMode(this::readModePreference);
        } catch (MapModeUnavailableException e) {
            return 0;
        }
    }

    int fetchMode(Function<Void, Integer> modeFetcher) throws MapModeUnavailableException {
        try {
            // The fetcher is called with null because readModePreference ignores its argument.
            Integer mapMode = modeFetcher.apply(null);
            // A null result counts as setting 0. Any exception from the fetcher is wrapped in
            // MapModeUnavailableException.
            return mapMode == null ? 0 : mapMode;
        } catch (Exception e) {
            throw new MapModeUnavailableException(e);
        }
    }

    public void updateMode(float zoom, int setting) {
        int mode = modeForSetting(zoom, setting);

        // Example: setting 0 at zoom 17 gives mode 4. If appliedMode is already 4, the map is not
        // touched.
        if (mode != appliedMode) {
            mapPresenter.setMapMode(mode);
            appliedMode = mode;
        }
    }

    // Settings 1 and 2 force a mode; any other setting picks one by zoom.
    private int modeForSetting(float zoom, int setting) {
        switch (setting) {
            case 1:
                return 1;
            case 2:
                return 4;
            default:
                return modeForZoom(zoom);
        }
    }

    private int modeForZoom(float zoom) {
        // Example: zoom 15.9 gives mode 1, while zoom 16.0 or higher gives mode 4.
        return zoom >= 16f ? 4 : 1;
    }
}
