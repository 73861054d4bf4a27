/*
 * Runs the open and close state of the map options panel over an event bus, and persists the
 * chosen map mode. Bus event 20 opens the panel: tab-bar tracking stops, the open state is
 * announced, a listener for close event 23 is added, the tab bar is hidden if it was shown, and
 * the presenter shows the view. Closing reverses these steps and resumes tracking. Selecting a
 * mode stores it under pref_map_mode, broadcasts it as a MapOptions parcel on event 21, then
 * closes the panel. onStart and onStop must pair with view attach and detach, because onStop
 * records whether the panel was open so the next onStart can restore the close listener.
 */
package com.miritec.koko.map_options;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.DisposableUtils;

public class MapOptionsInteractor extends BaseInteractor {

    private final String TAG = MapOptionsInteractor.class.getSimpleName();
    private final Context context;
    private final EventBus eventBus;
    private final MapOptionsPresenter presenter;
    /**
     * Holds the last tab-bar visibility seen on event 2. It is used to hide the tab bar while the
     * panel is open and to restore it on close.
     */
    private boolean tabBarToggled;
    private Disposable tabBarSubscription;

    private SharedPreferences preferences;
    private Disposable mapOptionsSubscription;
    /**
     * Set in onStop to whether the close listener was still live, so the next onStart resumes the
     * open state instead of tab-bar tracking.
     */
    private boolean mapOptionsOpen;
    /**
     * Recreated in each onStart from the stored mode, and the select methods mutate it, so onStart
     * must have run before any selection.
     */
    private MapOptions mapOptions;

    MapOptionsInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, MapOptionsPresenter presenter, EventBus eventBus, Context context) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.eventBus = eventBus;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void onMapOptionsRequest(Bundle bundle) throws Exception {
        openMapOptions();
    }

    @Override
    public void onStart() {
        // 20: request to open the map options
        eventBus.subscribe(20, this, this::onMapOptionsRequest);
        if (mapOptionsOpen) {
            // 23: request to close the map options
            mapOptionsSubscription = eventBus.observe(23)
                    .subscribe(this::onMapOptionsEvent);
        } else {
            subscribeTabBarToggle();
        }
        // Defaults to 0 (auto) when no mode is stored. The presenter forwards it to the view only
        // if a view is attached.
        int mapMode = preferences.getInt("pref_map_mode", 0);
        mapOptions = new MapOptions();
        mapOptions.setMode(mapMode);
        presenter.setMapMode(mapMode);
    }

    @Override
    public void onStop() {
        // Computed before the disposals below, which would otherwise make the subscription always
        // read as disposed.
        mapOptionsOpen = mapOptionsSubscription != null && !mapOptionsSubscription.isDisposed();
        DisposableUtils.disposeQuietly(tabBarSubscription);
        DisposableUtils.disposeQuietly(mapOptionsSubscription);
        dispose();
        eventBus.unsubscribe(this);
    }


    private void subscribeTabBarToggle() {
        // Drops any previous tracking subscription so only one is held when this is called again
        // from closeMapOptions.
        DisposableUtils.disposeQuietly(tabBarSubscription);
        // 2: bottom navigation visibility
        tabBarSubscription = eventBus.observe(2)
                .map(MapOptionsInteractor::extractTabBarToggle)
                .distinctUntilChanged()
                .subscribe(this::setTabBarToggled);
    }

    private static Boolean extractTabBarToggle(Bundle bundle) throws Exception {
        return bundle.getBoolean("KEY_TAB_BAR_TOGGLE");
    }

    private void setTabBarToggled(Boolean toggled) throws Exception {
        tabBarToggled = toggled;
    }

    private void sendTabBarToggle(boolean state) {
        Bundle data = new Bundle();
        data.putBoolean("KEY_TAB_BAR_TOGGLE", state);
        eventBus.emit(2, data);
    }

    private void sendMapOptionsOpen(boolean state) {
        Bundle data = new Bundle(1);
        data.putBoolean("KEY_MAP_OPTIONS_OPEN", state);
        eventBus.emit(22, data);
    }

    private void saveAndSendMapOptions(MapOptions options) {
        // apply() writes asynchronously; onStart reads the same key back on the next start.
        preferences.edit().putInt("pref_map_mode", options.getMode()).apply();
        Bundle data = new Bundle();
        data.putParcelable("KEY_MAP_OPTIONS", options);
        eventBus.emit(21, data);
    }

    private void openMapOptions() {
        // Tracking stops before the hide on event 2 is emitted below, so that hide is not read
        // back into tabBarToggled; otherwise closing would no longer restore the tab bar.
        DisposableUtils.disposeQuietly(tabBarSubscription);
        sendMapOptionsOpen(true);
        DisposableUtils.disposeQuietly(mapOptionsSubscription);
        // 23: request to close the map options
        mapOptionsSubscription = eventBus.observe(23)
                .subscribe(this::onMapOptionsEvent);
        if (tabBarToggled) sendTabBarToggle(false);
        presenter.showView();
    }

    private void onMapOptionsEvent(Bundle bundle) throws Exception {
        closeMapOptions();
    }

    public void closeMapOptions() {
        sendMapOptionsOpen(false);
        presenter.hideView();
        // Restores the tab bar using the value kept from before opening; tracking resumes only
        // afterwards, on the last line.
        if (tabBarToggled) sendTabBarToggle(true);
        DisposableUtils.disposeQuietly(mapOptionsSubscription);
        subscribeTabBarToggle();
    }

    /**
     * Each select method sets its mode (0 auto, 1 street, 2 satellite), then saves and broadcasts
     * it before closing the panel.
     */
    public void selectAutoMode() {
        mapOptions.setMode(0);
        saveAndSendMapOptions(mapOptions);
        closeMapOptions();
    }

    public void selectSatelliteMode() {
        mapOptions.setMode(2);
        saveAndSendMapOptions(mapOptions);
        closeMapOptions();
    }

    public void selectStreetMode() {
        mapOptions.setMode(1);
        saveAndSendMapOptions(mapOptions);
        closeMapOptions();
    }
}
