/*
 * Fetches offenders inside a bounding box through SafetyApi. getObservable picks an unpaged or
 * paged request from the identifier's page number. Both requests wrap the HTTP reply in a Result
 * emitted after an initial PENDING, and convertResponse turns a successful body into an
 * OffendersEntity carrying the request identifier. getObservable then emits the entity on success,
 * fails the stream on ERROR and maps any other state to an empty Optional.
 */
package com.miritec.safety.model_store.offender;

import android.content.Context;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.api.SafetyApi;
import com.miritec.utils360.Optional;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OffendersRemoteStore extends RemoteStore<OffendersEntity> {
    private static final String LOG_TAG = "OffendersRemoteStore";
    /**
     * Error text used when response.response() is null.
     */
    private static final String UNKNOWN_ERROR = "-1";
    private SafetyApi safetyApi;

    public OffendersRemoteStore(SafetyApi safetyApi) {
        this.safetyApi = safetyApi;
    }

    @Override
    public void activate(Context context) {

    }

    @Override
    public void deactivate() {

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
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<OffendersEntity> getObservable(Identifier identifier) {
        // An identifier that is not an OffendersIdentifier is filtered out, so the flowable
        // completes with no item.
        return Flowable.just(identifier)
                .filter((Identifier id) -> id instanceof OffendersIdentifier)
                .cast(OffendersIdentifier.class)
                .flatMap((OffendersIdentifier id) -> (id).getPageNumber() < 0
                        ? fetchOffenders(id)
                        : fetchPagniatedOffenders(id))
                .map((Result<OffendersEntity> result) -> {
                    if (result.isSuccess()) {
                        return Optional.of(result.getOldEntity());
                    }
                    // The message is the HTTP code text, for example "404", or UNKNOWN_ERROR.
                    if (result.isError()) {
                        throw new Exception(result.getErrorMessage());
                    }
                    // The PENDING item that both fetch methods emit first ends up here.
                    return Optional.<OffendersEntity>empty();
                })
                .compose(Optional.OptionalTransformer.create());
    }

    /**
     * SUCCESS requires all three checks on the response to pass. Otherwise the ERROR text is the
     * code() value as a string, or UNKNOWN_ERROR when response.response() is null.
     */
    private Flowable<Result<OffendersEntity>> fetchOffenders(OffendersIdentifier identifier){
        return safetyApi.getOffenders(identifier.getTopLeftLat(),
                identifier.getTopLeftLong(),
                identifier.getBottomRightLat(),
                identifier.getBottomRightLong())
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    if (!response.isError()
                            && response.response() != null
                            && response.response().isSuccessful()) {
                        return new Result<>(Result.State.SUCCESS, null,
                                convertResponse(identifier, response.response().body()));
                    }

                    return new Result<>(Result.State.ERROR,
                            (OffendersEntity) null,
                            null,
                            response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                })
                .toFlowable()
                .startWith(new Result<>(Result.State.PENDING, null, null));
    }

    /**
     * Same response handling as fetchOffenders, but page number and page size are sent ahead of
     * the box corners.
     */
    private Flowable<Result<OffendersEntity>> fetchPagniatedOffenders(OffendersIdentifier identifier){
        return safetyApi.getOffenders(identifier.getPageNumber(),
                identifier.getPageSize(),
                identifier.getTopLeftLat(),
                identifier.getTopLeftLong(),
                identifier.getBottomRightLat(),
                identifier.getBottomRightLong())
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    if (!response.isError()
                            && response.response() != null
                            && response.response().isSuccessful()) {
                        return new Result<>(Result.State.SUCCESS, null,
                                convertResponse(identifier, response.response().body()));
                    }

                    // A reply with code 500 gives ERROR with text "500"; a null response gives
                    // UNKNOWN_ERROR.
                    return new Result<>(Result.State.ERROR,
                            (OffendersEntity) null,
                            null,
                            response.response() != null ? String.valueOf(response.response().code()) : UNKNOWN_ERROR);
                })
                .toFlowable()
                .startWith(new Result<>(Result.State.PENDING, null, null));
    }

    /**
     * The request identifier becomes the entity id, which is how OffendersLocalStore later knows
     * this data's box and page. A null offender list yields an entity with an empty list.
     */
    private static OffendersEntity convertResponse(
            OffendersIdentifier identifier,
            OffendersResponse offenders) {
        OffendersEntity entity = new OffendersEntity(identifier, new ArrayList<>());
        if (offenders.getOffenders() != null) {
            for (OffendersResponse.Offender offender : offenders.getOffenders()) {
                // Dates of birth are parsed with the pattern yyyy-MM-dd; charge description and
                // charge code stay null when an offender has no charge.
                entity.getOffenders().add(
                        new OffenderEntity(
                                offender.getId(),
                                offender.getName(),
                                TimeFormatter.parseDate(offender.getDob(), "yyyy-MM-dd"),
                                offender.getHeight(),
                                offender.getWeight(),
                                offender.getRace(),
                                offender.getCharge() != null ? offender.getCharge().getDescription() : null,
                                offender.getLatitude(),
                                offender.getLongitude(),
                                offender.getAddress(),
                                offender.getCharge() != null ? offender.getCharge().getCharge() : null,
                                offender.getPhoto(),
                                offender.getSex()
                        )
                );
            }
        }
        return entity;
    }
}
