/*
 * Base type for anything drawn on the map: an id, a Coordinate, a timestamp and an optional
 * ready-made marker bitmap. loadBitmap hands the stored bitmap out as an Observable. Subclasses
 * such as avatar items override it to build the bitmap when asked. ItemClassProvider lets a
 * placeholder item name the real item class it stands for.
 */
package com.miritec.koko.map.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;

import java.util.Objects;

/**
 * Items compare equal if their id, coordinate, timestamp and marker bitmap
 * all compare equal.
 */
public class MapItem {

    private final String id;
    private final Coordinate coordinate;
    private final long timestamp;

    /**
     * The item's bitmap used as the map marker. Note: it may be null.
     */
    private final Bitmap marketBitmap;

    public String getId() {
        return this.id;
    }

    public Coordinate getCoordinate() {
        return this.coordinate;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public MapItem(String id, Coordinate coordinate, long timestamp, Bitmap marketBitmap) {
        this.id = id;
        this.coordinate = coordinate;
        this.timestamp = timestamp;
        this.marketBitmap = marketBitmap;
    }

    /**
     * Wraps the stored bitmap in an Observable that emits it once and completes.
     */
    public Observable<Bitmap> loadBitmap(Context context) {
        Preconditions.checkNotNull(marketBitmap);
        return marketBitmap != null ?
                Observable.just(marketBitmap) :
                Observable.empty();
    }

    public String toString() {
        return "MapItem(id: " + this.id + ", coordinate: " + this.coordinate + ", timestamp: " + this.timestamp + ", marketBitmap: " + this.marketBitmap + ")";
    }

    public boolean equals(Object o) {
        if (!(o instanceof MapItem)) return false;
        final MapItem other = (MapItem) o;
        // The timestamp is boxed for Objects.equals, and only these four base fields are compared,
        // so fields added by subclasses never affect equality.
        return Objects.equals(this.id, other.id) && Objects.equals(this.coordinate, other.coordinate) && Objects.equals(this.timestamp, other.timestamp) && Objects.equals(this.marketBitmap, other.marketBitmap);
    }
    public int hashCode() {
        return Objects.hash(id, coordinate, timestamp, marketBitmap);
    }

    public interface ItemClassProvider<T extends MapItem> {
        Class<T> getItemClass();
    }

}
