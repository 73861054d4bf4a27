/*
 * Fetches crash stats from the safety API, choosing the global or the per-circle endpoint from the
 * identifier, and turns each HTTP reply into a Result. getObservable then unwraps a success into
 * its entity and turns an error into a stream error whose message is the HTTP status code or -1.
 * Only getObservable and the empty lifecycle methods are implemented; the other operations throw
 * UnsupportedOperationException.
 */
package com.miritec.safety.model_store.crash_stats;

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

public class CrashStatsRemoteStore extends RemoteStore<CrashStatsEntity> {
    private final String LOG_TAG = CrashStatsRemoteStore.class.getSimpleName();

    private final SafetyApi safetyApi;

    /**
     * Used as the error message in place of a status code when the reply carries no HTTP response.
     */
    private static final String UNKNOWN_ERROR = "-1";

    public CrashStatsRemoteStore(final SafetyApi safetyApi) {
        this.safetyApi = safetyApi;
    }

    @Override
    public Observable<Result<CrashStatsEntity>> create(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Flowable<List<CrashStatsEntity>> getAllObservable() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Flowable<CrashStatsEntity> getObservable(Identifier id) {
        // An identifier of any other type is filtered out, so the stream completes empty instead
        // of failing.
        return io.reactivex.Flowable
                .just(id)
                .filter(ignored -> id instanceof CrashStatsIdentifier)
                .cast(CrashStatsIdentifier.class)
                .flatMap(crashStatsId -> {
                    // A global identifier goes to the global endpoint; any other value is sent as
                    // a circle id.
                    if (crashStatsId.isGlobalCrashStats()) {
                        return fetchGlobalDriveStats();
                    } else {
                        return fetchCircleCrashStats(crashStatsId.getValue());
                    }
                })
                .map(response -> {
                    // A success yields the entity the result carries, and an error throws so that
                    // the Flowable terminates with the status code as its message. Anything else,
                    // such as the leading PENDING result, becomes an empty Optional.
                    if (response.isSuccess()) {
                        return Optional.of(response.getOldEntity());
                    } else if (response.isError()) {
                        throw new Exception(response.getErrorMessage());
                    } else {
                        return Optional.<CrashStatsEntity>empty();
                    }
                })
                .compose(Optional.OptionalTransformer.create());
    }

    @Override
    public Observable<Result<CrashStatsEntity>> update(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<List<Result<CrashStatsEntity>>> update(List<CrashStatsEntity> list) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<Result<CrashStatsEntity>> delete(Identifier id) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Observable<Result<CrashStatsEntity>> delete(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void activate(Context context) {
        // nothing to set up here
    }

    @Override
    public void deactivate() {
        // nothing to tear down here
    }

    /**
     * Runs the global call on the io scheduler and maps its reply to one Result, preceded by a
     * PENDING result emitted at subscription.
     */
    private io.reactivex.Flowable<Result<CrashStatsEntity>> fetchGlobalDriveStats() {
        return safetyApi.getGlobalDriveStats()
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // An error, a missing response or a non-2xx status all become ERROR; the
                    // message is the status code, for example "500", or "-1" when there is no
                    // response.
                    if (response.isError() || response.response() == null || !response.response().isSuccessful()) {
                        return new Result<>(Result.State.ERROR,
                                (CrashStatsEntity) null, null,
                                response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                    } else {
                        // The body is converted under the fixed global identifier.
                        return new Result<>(Result.State.SUCCESS, (CrashStatsEntity) null,
                                response.response().body().toCrashStatsEntity());
                    }
                })
                .toFlowable()
                .startWith(new Result<>(Result.State.PENDING, (CrashStatsEntity) null, null));
    }

    /**
     * Same shape as the global fetch, except that the body's week counts are mapped under the
     * given circle id.
     */
    private io.reactivex.Flowable<Result<CrashStatsEntity>> fetchCircleCrashStats(final String circleId) {
        return safetyApi.getCircleDriveStats(circleId)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    if (response.isError() || response.response() == null || !response.response().isSuccessful()) {
                        return new Result<>(Result.State.ERROR,
                                (CrashStatsEntity) null, null,
                                response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                    } else {
                        // The circle id passed in becomes the entity's identifier value.
                        return new Result<>(Result.State.SUCCESS, (CrashStatsEntity) null,
                                response.response().body().toCrashStatsEntity(circleId));
                    }
                })
                .toFlowable()
                .startWith(new Result<>(Result.State.PENDING, (CrashStatsEntity) null, null));
    }
}
