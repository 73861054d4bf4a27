package com.miritec.koko.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.map_with_options.MapViewPresenter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.Optional.OptionalTransformer;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Presenter for the map surface
 */
public class MapPresenter2<V extends MapView2> extends MapViewPresenter<V> {

    private static final String TAG = "l";

    /**
     * Null until setBasePresenter runs; getCircleId, isMapVisible and setActiveMemberId
     * dereference it without a check.
     */
    private BaseMapPresenter basePresenter;

    @Getter
    @Setter
    private Bundle savedState;

    private PublishSubject<ActivityEvent> activityEvents;
    /**
     * Stays null when no subject was given; dispose2 allows for that.
     */
    private Disposable subscription;

    private boolean mapOptionsVisible = true;

    public MapPresenter2(final PublishSubject<ActivityEvent> activityEvents) {
        this.activityEvents = activityEvents;
        // Because the subscription is made in the constructor, only events published after
        // construction reach this presenter.
        subscribeToActivityEvents();
    }

    public void setBasePresenter(BaseMapPresenter base) {
        basePresenter = base;
    }

    /**
     * Can be called more than once, or before any subscription exists; only a live subscription is
     * disposed.
     */
    public void dispose2() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Display a MapItem on the map
     * @param mapItem map item to display
     */
    public void addMapItem(MapItem mapItem) {
        // This and most view calls below are dropped silently when no view is attached.
        if (getView() != null) {
            getView().addMapItem(mapItem);
        }
    }

    public void clearMap() {
        if (getView() != null) {
            getView().clearMap();
        }
    }

    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if(getView() != null) {
            getView().takeSnapshot(callback);
        }
    }

    /**
     * Display a list of MapItems on the map
     * @param mapItems map items to display
     */
    public void addMapItems(Collection<? extends MapItem> mapItems) {
        if (getView() != null) {
            getView().addMapItems(mapItems);
        }
    }

    public void showCircleName(String circleName) {
        if (getView() != null) {
            getView().showCircleName(circleName);
        }
    }

    /**
     * @return current active person pin
     */
    public MapItem getActiveMapItem() {
        // Returns null when no view is attached.
        return getView() != null ? getView().getActiveMemberMapItem(): null;
    }

    /**
     * @return all person pins on the map
     */
    public List<? extends MapItem> getPersonMapPins() {
        // Returns null rather than an empty list when no view is attached.
        return getView() != null ? getView().getAllPersonMapPins(): null;
    }

    public String getCircleId() {
        return basePresenter.getCircleId();
    }

    /**
     * Observe Map Bounds.
     */
    public Observable<LatLngBounds> observeMapBounds() {
        // Built from stateSubject and the attached view's getMapMovements stream. Each call
        // returns a new chain, so callers do not share one.
        return stateSubject
                .compose(OptionalTransformer.create()).firstElement()
                .flatMapObservable(MapView2::getMapMovements)
                .hide();
    }

    public Observable<Boolean> observeUserMoving() {
        return stateSubject
                .compose(OptionalTransformer.create()).firstElement()
                .flatMapObservable(MapView2::getUserMovingMapObservable)
                .hide();
    }

    public Observable<MemberEntity> observeMemberMarkerClicks() {
        return stateSubject.compose(OptionalTransformer.create()).firstElement()
                .flatMapObservable(MapView2::getMemberMarkerClickObservable).hide();
    }

    /**
     * Observe Place Marker Clicks.
     */
    public Observable<MapItem> observePlaceMarkerClicks() {
        return stateSubject
                .compose(OptionalTransformer.create()).firstElement()
                .flatMapObservable(MapView2::getPlaceMarkerClickObservable)
                .hide();
    }

    /**
     * Observes all Map Pin Clicks.
     */
    public Observable<MapItem> observeMapItemClicks() {
        return stateSubject
                .compose(OptionalTransformer.create()).firstElement()
                .flatMapObservable(MapView2::getMapItemClicks)
                .hide();
    }

    /**
     * Update the items that should be shown on the map
     * @param mapItems map items to display
     */
    public void setMapItems(List<? extends MapItem> mapItems) {
        if (getView() != null) {
            getView().setMapItems(mapItems);
        }
    }

    /**
     * Remove a map item from the map
     * @param mapItem MapItem to remove
     */
    public void removeMapItem(MapItem mapItem) {
        if (getView() != null) {
            getView().removeMapItem(mapItem);
        }
    }

    /**
     * Remove a map item from the map at a specified index
     * @param index the index of the item in the map
     */
    public void removeMapItemAt(int index) {
        if (getView() != null) {
            getView().removeMapItemAt(index);
        }
    }

    public void setMemberSelected(Boolean showBackButton) {
        if (getView() != null) {
            // The Boolean is unboxed for the view, so passing null throws NullPointerException
            // when a view is attached.
            getView().setIsMemberSelected(showBackButton);
        }
    }

    public void setMapOptionsVisible(boolean visible) {
        mapOptionsVisible = visible;
        if (getView() != null) {
            getView().setMapOptionsButtonVisible(visible);
        }
    }

    /**
     * The last value given to setMapOptionsVisible; the button shows until then.
     */
    public boolean isMapOptionsVisible() {
        return mapOptionsVisible;
    }

    public boolean isMapReady() {
        if (getView() != null) {
            return getView().isMapReady();
        }
        // Without a view the map counts as not ready.
        return false;
    }

    void setActiveMemberId(String id) {
        // When the map is not visible the id is dropped, not kept for later.
        if (isMapVisible()) {
            basePresenter.setActiveMemberId(id);
        }
    }

    /**
     * Show map bounds that should be visible.
     * @param mapBounds bounds that should be visible on map
     */
    public void setDisplayedBounds2(@NonNull LatLngBounds mapBounds) {
        // Unlike the other view calls, this throws NullPointerException when no view is attached.
        Objects.requireNonNull(getView()).setDisplayedBounds(mapBounds);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        if (getView() != null) {
            getView().setMapPadding(left, top, right, bottom);
        }
    }

    public void setGoogleWatermarkOffset2(final int offset) {
        if (getView() != null) {
            getView().setGoogleWatermarkOffset(offset);
        }
    }

    private void subscribeToActivityEvents() {
        if (activityEvents != null) {
            subscription = activityEvents
                    .subscribe(activityEvent -> onActivityEvent(activityEvent));
        }
    }

    private void onActivityEvent(ActivityEvent activityEvent) throws Exception {
        activityEvent.getActivityState().toString();
        // The bundle is stored before the view sees the event, so during ON_CREATE the view can
        // already read it through getSavedState.
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_CREATE) {
            setSavedState(activityEvent.getBundle());
        }
        if (getView() != null) {
            getView().onActivityEvent(activityEvent);
        }
    }

    public boolean isMapVisible() {
        // Throws NullPointerException if called before setBasePresenter.
        return basePresenter.isMapVisible();
    }
}
