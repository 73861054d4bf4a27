/*
 * Keeps a single in-memory crimes entry, keyed by the identifier of the query that created it, and
 * publishes it to subscribers. cache() either merges a new result into that entry, when the new
 * identifier is a hit for the stored key, or replaces the entry. Every call pushes the result
 * through a BehaviorProcessor so that getAllObservable() subscribers see the latest value.
 * getObservable() and isLocalCacheAvailable() read the same entry to decide whether a request can
 * be answered without the remote store. Persistence operations are not supported.
 */
package com.miritec.safety.model_store.crimes;

import android.content.Context;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.android.places.GeoMath;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.Optional;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CrimesLocalStore extends LocalStore<CrimesEntity> {

    /**
     * Limit on the distance between the centres of two query rectangles, as returned by
     * GeoMath.distanceBetween; centres closer than this count as the same area.
     */
    public static final double LAT_LNG_MIN_DISTANCE_FOR_COMPARISON = 10;
    /**
     * Key and value of the only cached entry; null until cache() is first called.
     */
    private Pair<CrimesEntity.CrimesIdentifier, CrimesEntity> cache;
    /**
     * Replays its latest value to new subscribers, so once anything has been cached,
     * getAllObservable() emits the current entry immediately.
     */
    private final BehaviorProcessor<CrimesEntity> cacheResource = BehaviorProcessor.create();

    public CrimesLocalStore() {
        super(CrimesEntity.class);
    }

    public CrimesEntity cache(CrimesEntity entity) {
        // The stored key is passed as the cache side of the hit test. A new result is merged only
        // if it has the same start time, an end no later than the stored end, and a nearby centre.
        if (cache != null && isCacheHit(Objects.requireNonNull(cache.first), entity.getId())) {
            CrimesEntity updatedCache = CrimesModelStore.mergeCrimesEntities(Objects.requireNonNull(cache.second), entity);
            // Both the stored key and the merged entity's id stay those of the first entity
            // stored, so the page number read from cache.second does not change across merges.
            cache = Pair.create(cache.first, updatedCache);
        } else {
            // A miss throws away the previous entry entirely.
            cache = Pair.create(Objects.requireNonNull(entity.getId()), entity);
        }
        cacheResource.onNext(cache.second);
        return cache.second;
    }

    @Override
    public void activate(Context context) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public void deactivate() {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> delete(Identifier id) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> create(CrimesEntity newEntity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> delete(CrimesEntity oldEntity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> update(CrimesEntity entity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Flowable<List<CrimesEntity>> getAllObservable() {
        return cacheResource.hide().map((Function<CrimesEntity, List<CrimesEntity>>) Collections::singletonList);
    }

    @Override
    public Flowable<CrimesEntity> getObservable(Identifier id) {
        // The cache field is read once, when this method is called, so the returned Flowable emits
        // at most one value and does not see later cache() calls.
        return Flowable.just(Optional.ofNullable(cache))
                .compose(Optional.OptionalTransformer.create())
                .filter(cacheEntry -> isCacheHit(Objects.requireNonNull(cacheEntry.first), (CrimesEntity.CrimesIdentifier) id))
                .map(cacheHit -> cacheHit.second);
    }

    @Override
    public Observable<List<Result<CrimesEntity>>> update(List<CrimesEntity> entityList) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    // Same start time, a cached end time that covers the request, and nearby bounds.
    private static boolean isCacheHit(CrimesEntity.CrimesIdentifier crimesCacheId, CrimesEntity.CrimesIdentifier crimesRequestId) {
        // Example: a cached window from 10:00 to 12:00 serves a request from 10:00 to 11:00, but
        // not one ending at 13:00 or one starting at 09:00.
        return crimesCacheId.getStartTime().compareTo(crimesRequestId.getStartTime()) == 0
                && crimesCacheId.getEndTime().compareTo(crimesRequestId.getEndTime()) >= 0
                && areBoundsCloseEnough(crimesCacheId, crimesRequestId);
    }

    private static boolean areBoundsCloseEnough(CrimesEntity.CrimesIdentifier one, CrimesEntity.CrimesIdentifier two) {
        // LatLngBounds takes the south-west corner and then the north-east corner, so the
        // bottom-right latitude is used as south and the top-left longitude as west. LatLngBounds
        // rejects a south latitude greater than the north one.
        LatLngBounds one_bounds = new LatLngBounds(new LatLng(one.getBottomRightLat(), one.getTopLeftLong()), new LatLng(one.getTopLeftLat(), one.getBottomRightLong()));
        LatLngBounds two_bounds = new LatLngBounds(new LatLng(two.getBottomRightLat(), two.getTopLeftLong()), new LatLng(two.getTopLeftLat(), two.getBottomRightLong()));
        return GeoMath.distanceBetween(one_bounds.getCenter(), two_bounds.getCenter()) < LAT_LNG_MIN_DISTANCE_FOR_COMPARISON;
    }

    public boolean isLocalCacheAvailable(CrimesEntity.CrimesIdentifier crimesRequestId) {
        // Example: if the cache holds page 3 for a matching query, a request for page 2 returns
        // true and a request for page 4 returns false. An unpaged request, or a cached entity
        // without a page number, always returns false.
        return crimesRequestId.getCrimesPageNum() != null && this.cache != null && isCacheHit(cache.first, crimesRequestId)
                && cache.second.getId().getCrimesPageNum() != null
                && crimesRequestId.getCrimesPageNum() <= cache.second.getId().getCrimesPageNum();
    }
}
