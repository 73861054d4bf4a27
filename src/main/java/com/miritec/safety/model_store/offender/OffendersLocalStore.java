/*
 * Keeps offenders for one map area in memory and answers reads from it. cache stores each fetched
 * page, appending it to the held list when the bounding box matches and replacing the list
 * otherwise. It then pushes the result to getAllObservable subscribers. isLocalCacheAvailable
 * tells callers whether a requested page is already held, and getObservable returns the held
 * entity for an equal identifier.
 */
package com.miritec.safety.model_store.offender;

import android.content.Context;

import androidx.core.util.Pair;

import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.Optional;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class OffendersLocalStore extends LocalStore<OffendersEntity> {

    /**
     * Replays the most recently cached entity to each new getAllObservable subscriber; nothing is
     * emitted before the first cache call.
     */
    private final BehaviorProcessor<OffendersEntity> cacheResource = BehaviorProcessor.create();
    /**
     * Null until the first cache call; first is the identifier of the newest page merged in.
     */
    private Pair<OffendersIdentifier, OffendersEntity> cache;

    public OffendersLocalStore(Class<OffendersEntity> aClass) {
        super(aClass);
    }

    @Override
    public void activate(Context context) {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public void deactivate() {
        Preconditions.fail("Not Implemented");
    }

    @Override
    public Observable<Result<OffendersEntity>> delete(Identifier identifier) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<OffendersEntity>> create(OffendersEntity offendersEntity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<OffendersEntity>> delete(OffendersEntity value) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Observable<Result<OffendersEntity>> update(OffendersEntity offendersEntity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<List<OffendersEntity>> getAllObservable() {
        return cacheResource.hide().map((OffendersEntity entity) -> Collections.singletonList(entity));
    }

    @Override
    public Flowable<OffendersEntity> getObservable(Identifier identifier) {
        // cache is read when this method is called, not on subscription, so a later cache call is
        // not seen; an identifier that is not equal yields no item.
        return Flowable.just(Optional.ofNullable(cache))
                .compose(Optional.OptionalTransformer.create())
                .filter((Pair<OffendersIdentifier, OffendersEntity> pair) ->
                        pair.first.equals(identifier))
                .map((Pair<OffendersIdentifier, OffendersEntity> pair) ->
                        pair.second);
    }

    /**
     * With page 1 of a box holding 20 offenders cached, caching page 2 of the same box with 15
     * gives one entity of 35 under page 2's identifier; a different box discards the old list.
     */
    public OffendersEntity cache(OffendersEntity offenders){
        // Same area as the cached page: append the new offenders to the cached ones
        if (cache != null
                && isCacheHit(cache.first, offenders.getId())){
            List<OffenderEntity> offenderList = new ArrayList<>();
            offenderList.addAll(cache.second.getOffenders());
            offenderList.addAll(offenders.getOffenders());
            OffendersEntity entity = new OffendersEntity(offenders.getId(), offenderList);
            cache = Pair.create(offenders.getId(), entity);
        }else{
            cache = Pair.create(Objects.requireNonNull(offenders.getId()), offenders);
        }

        cacheResource.onNext(cache.second);
        return cache.second;
    }

    public boolean isLocalCacheAvailable(OffendersIdentifier identifier){
        // With pages up to 3 of a box merged, page 2 of that box is a hit and page 4 is not; a
        // negative page number is also a hit for the same box.
        return cache != null && isCacheHit(cache.first, identifier)
                && identifier.getPageNumber() <= cache.second.getId().getPageNumber();
    }

    private boolean isCacheHit(OffendersIdentifier id1, OffendersIdentifier id2) {
        // Coordinates must match exactly; COORDINATES_PRECISION is not applied here.
        return id1.getTopLeftLat() == id2.getTopLeftLat()
                && id1.getTopLeftLong() == id2.getTopLeftLong()
                && id1.getBottomRightLat() == id2.getBottomRightLat()
                && id1.getBottomRightLong() == id2.getBottomRightLong();
    }
}
