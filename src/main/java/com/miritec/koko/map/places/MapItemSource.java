package com.miritec.koko.map.places;

import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.places.camera.CameraState;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * MapItemSource classes are used to fetch the items that show on the map.
 * Items can be any MapItem, auxiliary data can be used, like monitoring
 * camera state.
 * @param <T> The item class to load
 */
public abstract class MapItemSource<T extends MapItem> {
    /**
     * @param cameraState A feed of the cameraState changing
     * @return A stream of the item list
     */
    public abstract Flowable<List<T>> fetchItems(Observable<CameraState> cameraState);
}
