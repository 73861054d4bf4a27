/*
 * Fetches crimes for a CrimesIdentifier from SafetyApi and wraps each response in a Result holding
 * a CrimesEntity. getObservable() chooses the paged or unpaged endpoint depending on whether the
 * identifier has a page number, then unwraps the Result stream: a success yields the entity, an
 * error ends the stream with an exception, and other states yield nothing. Both fetch methods run
 * the request on the io scheduler and emit a PENDING result before the outcome. Write and list
 * operations are not supported, and activation needs no setup.
 */
package com.miritec.safety.model_store.crimes;

import android.content.Context;

import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.api.SafetyApi;
import com.miritec.utils360.Optional;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public class CrimesRemoteStore extends RemoteStore<CrimesEntity> {
    private static final String LOG_TAG = "CrimesRemoteStore";
    /**
     * Error message used when there is no HTTP response, so no status code can be reported.
     */
    private static final String UNKNOWN_ERROR = "-1";

    private final SafetyApi safetyApi;

    public CrimesRemoteStore(SafetyApi safetyApi) {
        this.safetyApi = safetyApi;
    }

    @Override
    public void activate(Context context) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public Observable<Result<CrimesEntity>> delete(Identifier id) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> create(CrimesEntity newEntity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> delete(CrimesEntity oldEntity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<Result<CrimesEntity>> update(CrimesEntity entity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<List<Result<CrimesEntity>>> update(List<CrimesEntity> entityList) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Flowable<List<CrimesEntity>> getAllObservable() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Flowable<CrimesEntity> getObservable(Identifier id) {
        return Flowable.just(id)
                .filter(identifier -> identifier instanceof CrimesEntity.CrimesIdentifier)
                .cast(CrimesEntity.CrimesIdentifier.class)
                .flatMap(crimesId -> {
                    if (crimesId.getCrimesPageNum() == null) {
                        return fetchCrimes(crimesId);
                    } else {
                        return fetchCrimesPaginated(crimesId);
                    }
                })
                .map(result -> {
                    if (result.isSuccess()) {
                        return Optional.of(result.getOldEntity());
                    } else if (result.isError()) {
                        // An ERROR result ends the stream with onError; the message is the HTTP
                        // status code string, or -1 when there was no response.
                        throw new Exception(result.getErrorMessage());
                    }
                    // Reached for the leading PENDING result and any other state, giving an empty
                    // Optional that carries no entity.
                    return Optional.<CrimesEntity>empty();
                })
                .compose(Optional.OptionalTransformer.create());
    }

    private Flowable<Result<CrimesEntity>> fetchCrimes(CrimesEntity.CrimesIdentifier crimesId) {
        return
                this.safetyApi.getCrimes(
                        crimesId.getStartTime().getTime() / 1000,
                        crimesId.getEndTime().getTime() / 1000,
                        crimesId.getCrimesPageSize(),
                        crimesId.getTopLeftLat(),
                        crimesId.getTopLeftLong(),
                        crimesId.getBottomRightLat(),
                        crimesId.getBottomRightLong())
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // A transport error, a missing response or a status outside 200–299 all
                    // produce an ERROR result; for example, a 404 response gives the message
                    // "404".
                    if (response.isError() || response.response() == null || !response.response().isSuccessful()) {
                        return new Result<>(Result.State.ERROR, null,
                                null, response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                    } else {
                        return new Result<>(Result.State.SUCCESS, null,
                                new CrimesEntity(crimesId, response.response().body().toCrimeEntities()));
                    }
                })
                .toFlowable()
                .startWith(new Result(Result.State.PENDING, null, null));
    }

    private Flowable<Result<CrimesEntity>> fetchCrimesPaginated(CrimesEntity.CrimesIdentifier crimesId) {
        return
                this.safetyApi.getCrimesPaged(
                        crimesId.getStartTime().getTime() / 1000,
                        crimesId.getEndTime().getTime() / 1000,
                        crimesId.getCrimesPageNum(),
                        (int) crimesId.getCrimesPageSize(),
                        crimesId.getTopLeftLat(),
                        crimesId.getTopLeftLong(),
                        crimesId.getBottomRightLat(),
                        crimesId.getBottomRightLong())
                        .subscribeOn(Schedulers.io())
                        .map(response -> {
                            // Uses the same error mapping as the unpaged request.
                            if (response.isError() || response.response() == null || !response.response().isSuccessful()) {
                                return new Result<>(Result.State.ERROR, null,
                                        null, response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                            } else {
                                return new Result<>(Result.State.SUCCESS, null,
                                        new CrimesEntity(crimesId, response.response().body().toCrimeEntities()));
                            }
                        })
                        .toFlowable()
                        .startWith(new Result(Result.State.PENDING, null, null));
    }
}
