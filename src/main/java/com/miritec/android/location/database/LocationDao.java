/*
 * Declares a storage contract for locations: clearing, deleting by time span or provider,
 * counting, emptiness checks, and lookups of locations and headers by time. Provider names come
 * back as an RxJava Observable of lists.
 */
package com.miritec.android.location.database;

import android.location.Location;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONObject;

public interface LocationDao {
    void clear();

    void deleteBetween(long from, long to, long time);

    void deleteProvider(String provider);

    long getCount();

    Location getCurrentLocation();

    JSONObject getHeaderAt(long time);

    Location getLastLocation();

    Location getLocationAfter(long time);

    Location getLocationAt(long time);

    Location getLocationBefore(long time);

    List<Location> getLocations(long time, int count);

    Observable<List<String>> getProviders();

    boolean hasLocations(long time, int count, long interval);

    boolean isEmpty();
}
