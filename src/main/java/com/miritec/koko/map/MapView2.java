/*
 * View contract the map-surface presenter drives. It covers adding, replacing, removing and
 * clearing map items, reading pins, and setting bounds, padding and button visibility, and it
 * exposes Observables of map movement and marker clicks. It extends the map_with_options MapView2
 * of the same simple name, so the parent must be named by its full package.
 */
package com.miritec.koko.map;

import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

public interface MapView2 extends com.miritec.koko.map.map_with_options.MapView2 {
    void addMapItem(MapItem mapItem);

    void clearMap();

    void addMapItems(Collection<? extends MapItem> mapItems);

    void setMapItems(List<? extends MapItem> mapItems);

    /**
     * The index refers to the view's own ordering of items, and the presenter passes it through
     * unchecked.
     */
    void removeMapItemAt(int index);

    void removeMapItem(MapItem mapItem);

    MapItem getActiveMemberMapItem();

    List<? extends MapItem> getAllPersonMapPins();

    boolean isMapReady();

    Observable<LatLngBounds> getMapMovements();

    Observable<Boolean> getUserMovingMapObservable();

    Observable<MemberEntity> getMemberMarkerClickObservable();

    /**
     * The presenter passes a Boolean here, which unboxes, so a null given to setMemberSelected
     * throws NullPointerException.
     */
    void setIsMemberSelected(boolean isSelected);

    Observable<MapItem> getPlaceMarkerClickObservable();

    Observable<MapItem> getMapItemClicks();

    void setDisplayedBounds(LatLngBounds mapBounds);

    void setMapPadding(int left, int top, int right, int bottom);

    void setGoogleWatermarkOffset(int offsetY);

    /**
     * The presenter remembers the last value sent here, whether or not a view was attached at the
     * time.
     */
    void setMapOptionsButtonVisible(boolean visible);

    void onActivityEvent(ActivityEvent activityEvent);

    void showCircleName(String circleName);
}
