/*
 * Fetches driving reports from a remote API, converts each response into an entity, and keeps
 * converted weekly, event and detail reports in size-limited caches keyed by the id's getValue().
 * getObservable chooses a fetch by the runtime type of the id. Each fetch checks its cache first;
 * on a miss it calls the API on the io scheduler, converts and caches the response. It then pushes
 * the result into a BehaviorProcessor that the caller subscribes to. Fetch work starts when the
 * method is called rather than when the result is subscribed. Its subscription lives in a
 * CompositeDisposable that activate creates and deactivate disposes and nulls, so activate must
 * run again after deactivate before any fetch. updateDriveReport handles drive-mode changes,
 * reusing and refreshing the detail cache.
 */
package com.miritec.model_store.driver_report_store;

import android.content.Context;

import androidx.collection.LruCache;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.DriveDetailsResponse;
import com.miritec.model_store.base.localstore.WeeklyDriveEventStatsResponse;
import com.miritec.model_store.base.localstore.WeeklyDrivingStatsResponse;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.Optional;
import com.miritec.utils360.StringUtils;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches driving reports from the remote API and keeps them in in-memory caches.
 */
public class DriveReportRemoteStore extends RemoteStore {

    private static final String TAG = "c";

    private Life360Api api;
    /**
     * Holds every fetch subscription so deactivate can cancel requests still in flight; it is null
     * from deactivate until the next activate, and a fetch in that window fails on the add call.
     */
    private CompositeDisposable disposables;
    private Context context;
    /**
     * Each cache holds at most 16 entries, because androidx LruCache counts one unit per entry
     * unless sizeOf is overridden; the 17th put evicts the least recently used entry. Per-user and
     * circle weekly reports share this one cache, both keyed by their id's getValue().
     */
    private final LruCache<String, WeeklyDriveReportEntity> weeklyReportCache = new LruCache<>(16);
    private final LruCache<String, EventReportEntity> eventReportCache = new LruCache<>(16);
    private final LruCache<String, DriveDetailEntity> driveDetailCache = new LruCache<>(16);
    /**
     * One processor per report kind, returned by the event and detail fetches for every id of
     * that kind. Being a
     * BehaviorProcessor, it hands a new subscriber the last report pushed into it, and that report
     * may belong to a different id than the one requested.
     */
    private final BehaviorProcessor<DriveReportEntity> weeklyReportSubject =
            BehaviorProcessor.create();
    private final BehaviorProcessor<DriveReportEntity> eventReportSubject =
            BehaviorProcessor.create();
    private final BehaviorProcessor<DriveReportEntity> driveDetailSubject =
            BehaviorProcessor.create();

    public DriveReportRemoteStore(Life360Api api) {
        // Created here as well as in activate, so fetches work on a fresh instance even before
        // activate is called.
        this.disposables = new CompositeDisposable();
        this.api = api;
    }

    @Override
    public void activate(Context context) {
        this.context = context;
        // A disposed CompositeDisposable disposes anything added to it at once, so a new container
        // is needed after deactivate for later fetches to run at all.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public void deactivate() {
        if (disposables != null) {
            // Disposing cancels pending API calls; processors already handed out receive nothing
            // further from those calls.
            disposables.dispose();
        }
        disposables = null;
    }

    @Override
    public Flowable<List<DriveReportEntity>> getAllObservable() {
        Preconditions.fail("Not Implemented");
        return null;
    }

    @Override
    public Flowable<DriveReportEntity> getObservable(Identifier id) {

        // The instanceof checks run in order and the first match wins, so an id type that extends
        // another listed type goes to the earlier branch.
        if (id instanceof WeeklyDriveReportEntity.WeeklyDriveReportId) {
            return fetchWeeklyReport((WeeklyDriveReportEntity.WeeklyDriveReportId) id);
        } else if (id instanceof WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId) {
            return fetchCircleWeeklyReport(
                    (WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId) id);
        } else if (id instanceof EventReportEntity.EventReportEntityId) {
            return fetchEventReport((EventReportEntity.EventReportEntityId) id);
        } else if (id instanceof DriveDetailEntity.DriveDetailEntityId) {
            return fetchDriveDetail((DriveDetailEntity.DriveDetailEntityId) id);
        } else {
            // A null id fails every instanceof check and reaches this branch, where getClass()
            // throws before any error Flowable is built.
            L360Log.logError(TAG, "Unexpected Id of type= " + id.getClass().getSimpleName());
            return Flowable.error(new Exception(
                    "Invalid Id type= " + id.getClass().getSimpleName()));
        }
    }

    @Override
    public Observable create(Entity entity) {
        return createDriveReport((DriveReportEntity) entity);
    }

    @Override
    public Observable delete(Entity entity) {
        return deleteDriveReport((DriveReportEntity) entity);
    }

    @Override
    public Observable update(Entity entity) {
        return updateDriveReport((DriveReportEntity) entity);
    }

    @Override
    public Observable<Result<DriveReportEntity>> delete(Identifier id) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<DriveReportEntity>> createDriveReport(DriveReportEntity newEntity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<DriveReportEntity>> deleteDriveReport(DriveReportEntity oldEntity) {
        Preconditions.fail("Not Implemented");
        return null;
    }

    public Observable<Result<DriveReportEntity>> updateDriveReport(DriveReportEntity newEntity) {

        // Only a DriveModeUpdateEntity, matched by runtime type, is turned into a remote call.
        if (newEntity instanceof DriveDetailEntity.DriveModeUpdateEntity) {
            return updateDriveMode((DriveDetailEntity.DriveModeUpdateEntity) newEntity);
        } else {
            Preconditions.fail("Not Implemented");
            return null;
        }
    }

    /**
     * The per-user weekly report is served from the cache when present, and otherwise fetched,
     * converted and cached. Either way it arrives on a processor made for this call.
     */
    private Flowable<DriveReportEntity> fetchWeeklyReport(WeeklyDriveReportEntity.WeeklyDriveReportId
                                                     id) {
        // A fresh BehaviorProcessor per call is needed because the work below runs immediately,
        // and on a cache hit it emits before this method returns; the processor stores that report
        // and replays it to the subscriber that attaches afterwards.
        FlowableProcessor<DriveReportEntity> subject = BehaviorProcessor.create();
        disposables.add(
                Flowable.just(id).flatMap(ignored -> {

                    WeeklyDriveReportEntity cachedWeeklyDriveReport =
                            weeklyReportCache.get(id.getValue());

                    if (cachedWeeklyDriveReport != null) {
                        String message = "Returning cached entity= " +
                                cachedWeeklyDriveReport;
                        return Flowable.just(cachedWeeklyDriveReport);
                    }

                    String message = "Making API call for getWeeklyDrivingStats circleId= " +
                            id.getCircleId() + " userId=" + id.getUserId() + " weeksBack= " +
                            id.getWeeksBack();

                    // subscribeOn puts the request on the io scheduler, and observeOn keeps the
                    // conversion and cache write in map on io threads as well.
                    return api.getWeeklyDrivingStats(id.getCircleId(), id.getUserId(),
                            id.getWeeksBack())
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .map(weeklyDrivingStatsResponse -> {

                                WeeklyDriveReportEntity
                                        weeklyDriveReportEntity =
                                        toWeeklyReportEntity(id,
                                                weeklyDrivingStatsResponse);

                                String entityMessage = "weeklyDriveReportEntity= " +
                                        weeklyDriveReportEntity;

                                // The cache is written only after conversion succeeds, so a failed
                                // request or a conversion exception leaves no entry and the next
                                // call for this id goes to the API again.
                                weeklyReportCache.put(id.getValue(),
                                        weeklyDriveReportEntity);

                                return weeklyDriveReportEntity;

                            }).toFlowable();
                })
                        .subscribe((Consumer<WeeklyDriveReportEntity>) subject::onNext,
                                throwable -> {
                                    // The failure is logged, wrapped in a new Exception, and
                                    // then passed to this call's processor as an error.
                                    Exception e = new Exception(throwable);
                                    L360Log.logError(TAG, e.getMessage(), e);
                                    subject.onError(throwable);
                                })
        );

        // Only onNext and onError are forwarded, so a subscriber gets one report or one error and
        // no completion signal.
        return subject;
    }

    private Flowable<DriveReportEntity> fetchCircleWeeklyReport(
            WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId id) {

        // The processor is raw-typed so it can accept the WeeklyDriveReportEntity consumer below;
        // hide() at the end restores the declared return type.
        FlowableProcessor subject = BehaviorProcessor.create();
        disposables.add(
                Maybe.create((MaybeOnSubscribe<WeeklyDriveReportEntity>) emitter -> {
                    WeeklyDriveReportEntity cachedWeeklyDriveReport =
                            weeklyReportCache.get(id.getValue());
                    // On a cache hit onSuccess ends the Maybe and the following onComplete is
                    // ignored by the Maybe contract, so only a miss completes empty and falls
                    // through to switchIfEmpty.
                    if (cachedWeeklyDriveReport != null) {
                        emitter.onSuccess(cachedWeeklyDriveReport);
                    }
                    emitter.onComplete();
                })
                        .switchIfEmpty(Single.fromCallable(() -> {

                            // Example: an id whose userId is empty requests the circle-wide
                            // aggregate for that number of weeks back, while an id with a userId
                            // requests that member's stats in the circle. Building the request
                            // inside fromCallable and flattening it means no request object is
                            // made on a cache hit, and the choice runs on the io scheduler.
                            if (StringUtils.isEmpty(id.getUserId())) {
                                return api.getCircleWeeklyAggregateDrivingStats(id.getCircleId(),
                                        id.getWeeksBack());
                            } else {
                                return api.getCircleMemberWeeklyDrivingStats(id.getCircleId(),
                                        id.getUserId(), id.getWeeksBack());
                            }

                        })
                                // flatten the deferred request
                                .flatMap(single -> single)
                                .subscribeOn(Schedulers.io())
                                .map(weeklyDrivingStatsResponse -> {
                                    WeeklyDriveReportEntity weeklyDriveReportEntity =
                                            toCircleReportEntity(id,
                                                    weeklyDrivingStatsResponse);
                                    return weeklyDriveReportEntity;
                                }).doOnSuccess(weeklyDriveReportEntity -> {
                            // Caching in doOnSuccess stores only a converted report; a failed
                            // request writes nothing.
                            weeklyReportCache.put(id.getValue(), weeklyDriveReportEntity);
                        }))
                        .subscribe((Consumer<WeeklyDriveReportEntity>) subject::onNext, throwable -> {
                            // Unlike fetchWeeklyReport, a failure here is only logged: the
                            // processor receives no error, so the subscriber simply gets no item.
                            Exception e = new Exception(throwable);
                            L360Log.logError(TAG, e.getMessage(), e);
                        }));

        // hide() returns a plain Flowable, so callers cannot cast it back to the processor and
        // push items into it.
        return subject.hide();
    }

    private Flowable<DriveReportEntity> fetchEventReport(EventReportEntity.EventReportEntityId id) {
        // Every call runs its own cache check or request, but all of them push into the one shared
        // eventReportSubject.
        disposables.add(
                Flowable.just(id).flatMap(ignored -> {

                    EventReportEntity cachedEventReport = eventReportCache.get(id.getValue());

                    if (cachedEventReport != null) {
                        String message = "Returning cached entity= " + cachedEventReport;
                        return Flowable.just(cachedEventReport);
                    }

                    String message = "Making API call for getUserDrivesForEventType circleId= " +
                            id.getCircleId() + " userId=" + id.getUserId() + " startTime= " +
                            id.getStartTime() + " endTime= " + id.getEndTime();

                    // The event type goes to the API as its enum constant name.
                    return api.getUserDrivesForEventType(id.getCircleId(), id.getUserId(),
                            id.getStartTime(), id.getEndTime(), id.getType().name())
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .map(weeklyDriveEventStatsResponse -> {

                                EventReportEntity
                                        eventReportEntity =
                                        toEventReportEntity(id,
                                                weeklyDriveEventStatsResponse);

                                String responseMessage = "fetchWeeklyDriveEvents= " +
                                        weeklyDriveEventStatsResponse.toString();

                                eventReportCache.put(id.getValue(),
                                        eventReportEntity);

                                return eventReportEntity;

                            }).toFlowable();
                })
                        .subscribe((Consumer<EventReportEntity>) eventReportSubject::onNext,
                                throwable -> {
                                    // Errors are only logged, never forwarded, so the shared
                                    // processor is never terminated and later fetches can still
                                    // push reports into it.
                                    Exception e = new Exception(throwable);
                                    L360Log.logError(TAG, e.getMessage(), e);
                                })
        );

        return eventReportSubject;
    }

    private Flowable<DriveReportEntity> fetchDriveDetail(
            DriveDetailEntity.DriveDetailEntityId id) {
        // Same flow as fetchEventReport, with results pushed into the shared driveDetailSubject
        // and failures only logged.
        disposables.add(
                Flowable.just(id).flatMap(ignored -> {

                    DriveDetailEntity cacheDriveDetail = driveDetailCache.get(id.getValue());

                    if (cacheDriveDetail != null) {
                        String message = "Returning cached entity= " + cacheDriveDetail;
                        return Flowable.just(cacheDriveDetail);
                    }

                    String message = "Making API call for getUserDriveDetails circleId= " +
                            id.getCircleId() + " userId=" + id.getUserId() + " tripId= " +
                            id.getValue();

                    // id.getValue() is sent as the trip id, so the detail cache is keyed by trip
                    // id, which is the key updateDriveMode later reads.
                    return api.getUserDriveDetails(id.getCircleId(), id.getUserId(), id.getValue())
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .map(driveDetailsResponse -> {

                                DriveDetailEntity driveDetailEntity =
                                        toDriveDetailEntity(id,
                                                driveDetailsResponse);

                                String entityMessage = "fetchDriveDetails= " + driveDetailEntity;

                                // The entity's id is the id passed to toDriveDetailEntity, so this
                                // key equals id.getValue() used for the lookup above.
                                driveDetailCache.put(driveDetailEntity.getId().getValue(),
                                        driveDetailEntity);

                                return driveDetailEntity;

                            }).toFlowable();
                })
                        .subscribe((Consumer<DriveDetailEntity>) driveDetailSubject::onNext,
                                throwable -> {
                                    Exception e = new Exception(throwable);
                                    L360Log.logError(TAG, e.getMessage(), e);
                                })
        );

        return driveDetailSubject;
    }

    private Observable<Result<DriveReportEntity>> updateDriveMode(
            DriveDetailEntity.DriveModeUpdateEntity driveModeUpdateEntity) {

        // The result always starts with PENDING, followed by one more Result or an error. Example:
        // if the detail cached under this trip id already has the requested drive mode, the filter
        // keeps it and SUCCESS carries that cached entity with no request made. If the cached mode
        // differs or nothing is cached, the Maybe is empty and switchIfEmpty sends the PUT with
        // the mode's ordinal. The whole chain is cast to a raw Observable to fit the declared
        // return type.
        return (Observable) (Maybe.just(Optional.ofNullable(
                driveDetailCache.get(driveModeUpdateEntity.getTripId())))
                .compose(Optional.OptionalTransformer.create())
                /* De-duping */
                .filter(driveDetailEntity ->
                        driveDetailEntity.getDriveMode() == driveModeUpdateEntity.getDriveMode())
                .doOnSuccess(driveDetailEntity -> {
                    String message = "Returning cached entity= " + driveDetailEntity;
                })
                .map(driveDetailEntity -> new Result(Result.State.SUCCESS, null,
                        driveDetailEntity))
                /* Remote Query */
                .switchIfEmpty(
                        api.putDriveUserModeTag(
                                driveModeUpdateEntity.getCircleId(),
                                driveModeUpdateEntity.getUserId(),
                                driveModeUpdateEntity.getTripId(),
                                driveModeUpdateEntity.getDriveMode().ordinal())
                                .observeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .map(response -> {

                                    // When response.isError() is false, the result is SUCCESS. It holds
                                    // the rebuilt detail if one is cached under this trip id, and
                                    // otherwise the update entity. In every other case an empty
                                    // Optional is returned.
                                    if (!response.isError()) {
                                        // The cache is read again when the response arrives, so a
                                        // detail cached while the request was in flight is picked
                                        // up. The rebuilt entity copies every field of the cached
                                        // detail and replaces only the drive mode.
                                        DriveDetailEntity cacheDriveDetail =
                                                driveDetailCache.get(
                                                        driveModeUpdateEntity.getTripId());

                                        if (cacheDriveDetail != null) {

                                            DriveDetailEntity updatedDriveDetail =
                                                    new DriveDetailEntity(cacheDriveDetail.getId(),
                                                            cacheDriveDetail.getStartTime(),
                                                            cacheDriveDetail.getEndTime(),
                                                            cacheDriveDetail.getDistance(),
                                                            cacheDriveDetail.getTopSpeed(),
                                                            cacheDriveDetail.getEvents(),
                                                            driveModeUpdateEntity.getDriveMode());

                                            return Optional.of(new Result(Result.State.SUCCESS, null, updatedDriveDetail));
                                        } else {
                                            return Optional.of(new Result(Result.State.SUCCESS, null, driveModeUpdateEntity));
                                        }

                                    }

                                    // An empty Optional is dropped by the transformer, leaving the
                                    // Maybe empty; defaultIfEmpty then turns that into an ERROR
                                    // result with no entity.
                                    return Optional.<Result>empty();
                                }).toMaybe()

                                .compose(Optional.OptionalTransformer.create())
                                .doOnError(error -> {
                                    // A failed request is logged and then passed on unchanged;
                                    // defaultIfEmpty does not replace errors, so subscribers see
                                    // PENDING followed by onError.
                                    Exception e = new Exception(error);
                                    L360Log.logError(TAG, e.getMessage(), e);
                                })
                                .doOnSuccess(result -> {

                                    DriveDetailEntity driveDetailEntity =
                                            (DriveDetailEntity) result.getOldEntity();

                                    String message = "fetchDriveDetails= " + driveDetailEntity;

                                    // The update entity holds no trip details, so only a rebuilt
                                    // DriveDetailEntity replaces the cache entry. A later update
                                    // to the same mode is then answered from the cache by the
                                    // de-duping filter.
                                    if (!(driveDetailEntity instanceof
                                            DriveDetailEntity.DriveModeUpdateEntity)) {
                                        driveDetailCache.put(
                                                driveDetailEntity.getId().getValue(),
                                                driveDetailEntity);
                                    }
                                })

                )
                .defaultIfEmpty(new Result(Result.State.ERROR, null, null))
                .toObservable()
                .startWith(new Result(Result.State.PENDING, null, null)));
    }

    /**
     * Only the outer id type differs from toCircleReportEntity; the mapping is the same. weeksBack
     * comes from the id, not the response, and daily entries keep the response's order.
     */
    private WeeklyDriveReportEntity toWeeklyReportEntity(
            WeeklyDriveReportEntity.WeeklyDriveReportId id,
            WeeklyDrivingStatsResponse weeklyDrivingStatsResponse) {

        WeeklyDriveReportEntity.SummaryEntity summary =
                new WeeklyDriveReportEntity.SummaryEntity(
                        id.getWeeksBack(),
                        weeklyDrivingStatsResponse.getWeek().getDistance(),
                        weeklyDrivingStatsResponse.getWeek().getDistractedCount(),
                        weeklyDrivingStatsResponse.getWeek().getHardBrakingCount(),
                        weeklyDrivingStatsResponse.getWeek().getRapidAccelerationCount(),
                        weeklyDrivingStatsResponse.getWeek().getSpeedingCount(),
                        weeklyDrivingStatsResponse.getWeek().getTopSpeed(),
                        weeklyDrivingStatsResponse.getWeek().getTotalTrips());

        ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyReportList =
                new ArrayList<>();

        for (WeeklyDrivingStatsResponse.DailyStats dailyStats :
                weeklyDrivingStatsResponse.getDaily()) {

            // The last flag is false only when the day's trips value is exactly -1; for example,
            // trips 0 gives true and trips -1 gives false.
            WeeklyDriveReportEntity.DailyDriveReportEntity dailyDriveReport =
                    new WeeklyDriveReportEntity.DailyDriveReportEntity(
                            dailyStats.getDate(),
                            dailyStats.getDistance(),
                            dailyStats.getDuration(),
                            dailyStats.getDistractedCount(),
                            dailyStats.getHardBrakingCount(),
                            dailyStats.getRapidAccelerationCount(),
                            dailyStats.getSpeedingCount(),
                            dailyStats.getTrips() != -1);

            dailyReportList.add(dailyDriveReport);
        }

        WeeklyDriveReportEntity weeklyDriveReport =
                new WeeklyDriveReportEntity(
                        id,
                        summary,
                        dailyReportList);

        return weeklyDriveReport;
    }

    /**
     * Same field mapping as toWeeklyReportEntity, including the trips != -1 flag, but the circle
     * or member id is stored on the entity so it is cached under that id's value.
     */
    private WeeklyDriveReportEntity toCircleReportEntity(
            WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId id,
            WeeklyDrivingStatsResponse weeklyDrivingStatsResponse) {

        WeeklyDriveReportEntity.SummaryEntity summary =
                new WeeklyDriveReportEntity.SummaryEntity(
                        id.getWeeksBack(),
                        weeklyDrivingStatsResponse.getWeek().getDistance(),
                        weeklyDrivingStatsResponse.getWeek().getDistractedCount(),
                        weeklyDrivingStatsResponse.getWeek().getHardBrakingCount(),
                        weeklyDrivingStatsResponse.getWeek().getRapidAccelerationCount(),
                        weeklyDrivingStatsResponse.getWeek().getSpeedingCount(),
                        weeklyDrivingStatsResponse.getWeek().getTopSpeed(),
                        weeklyDrivingStatsResponse.getWeek().getTotalTrips());

        ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyReportList =
                new ArrayList<>();

        for (WeeklyDrivingStatsResponse.DailyStats dailyStats :
                weeklyDrivingStatsResponse.getDaily()) {

            WeeklyDriveReportEntity.DailyDriveReportEntity dailyDriveReport =
                    new WeeklyDriveReportEntity.DailyDriveReportEntity(
                            dailyStats.getDate(),
                            dailyStats.getDistance(),
                            dailyStats.getDuration(),
                            dailyStats.getDistractedCount(),
                            dailyStats.getHardBrakingCount(),
                            dailyStats.getRapidAccelerationCount(),
                            dailyStats.getSpeedingCount(),
                            dailyStats.getTrips() != -1);

            dailyReportList.add(dailyDriveReport);
        }

        WeeklyDriveReportEntity weeklyDriveReport =
                new WeeklyDriveReportEntity(
                        id,
                        summary,
                        dailyReportList);

        return weeklyDriveReport;
    }

    private EventReportEntity toEventReportEntity(
            EventReportEntity.EventReportEntityId id,
            WeeklyDriveEventStatsResponse weeklyDriveEventStatsResponse) {

        ArrayList<EventReportEntity.TripReportEntity> tripReportEntities = new ArrayList<>();

        // One TripReportEntity is built per trip in the response's order, with the trip id wrapped
        // in a new Identifier.
        for (WeeklyDriveEventStatsResponse.TripStats tripStats :
                weeklyDriveEventStatsResponse.getTrips()) {

            EventReportEntity.TripReportEntity tripReportEntity =
                    new EventReportEntity.TripReportEntity(
                            new Identifier<>(tripStats.getTripId()),
                            tripStats.getStartTime(),
                            tripStats.getEndTime(),
                            tripStats.getDistance(),
                            tripStats.getAverageSpeed(),
                            tripStats.getTopSpeed(),
                            tripStats.getScore(),
                            tripStats.getCrashCount(),
                            tripStats.getDistractedCount(),
                            tripStats.getRapidAccelerationCount(),
                            tripStats.getSpeedingCount(),
                            tripStats.getHardBrakingCount(),
                            tripStats.getUserTag()
                    );

            tripReportEntities.add(tripReportEntity);
        }

        return new EventReportEntity(
                id,
                tripReportEntities);
    }

    private DriveDetailEntity toDriveDetailEntity(
            DriveDetailEntity.DriveDetailEntityId id,
            DriveDetailsResponse driveDetailsResponse) {

        ArrayList<DriveDetailEntity.DriveDetailEventEntity> driveDetailEventList =
                new ArrayList<>();

        for (DriveDetailsResponse.DriveEvent driveDetailsEvent :
                driveDetailsResponse.getTrip().getEvents()) {

            String message = "DriveDetailsResponse.DriveEvent= " + driveDetailsEvent;

            // The speed flag is false only for a speed of exactly 0; any other value, negative
            // ones included, gives true. Latitude, longitude and accuracy are read from the
            // event's location.
            DriveDetailEntity.DriveDetailEventEntity
                    driveDetailEvent =
                    new DriveDetailEntity.DriveDetailEventEntity(
                            new Identifier<String>(driveDetailsEvent.getEventId()),
                            driveDetailsEvent.getEventType(),
                            driveDetailsEvent.getEventTime(),
                            driveDetailsEvent.getEventTime(),
                            driveDetailsEvent.getSpeed() != 0,
                            driveDetailsEvent.getTripId(),
                            driveDetailsEvent.getLocation().getLat(),
                            driveDetailsEvent.getLocation().getLon(),
                            driveDetailsEvent.getLocation().getAccuracy());

            driveDetailEventList.add(driveDetailEvent);

            message = "DriveDetailsResponse.DriveEvent= " + driveDetailsEvent;
            message = "DriveDetailEntity.DriveDetailEventEntity= " + driveDetailEvent;
        }

        // This constructor takes no drive mode, whereas updateDriveMode uses the longer one that
        // sets it explicitly.
        return new DriveDetailEntity(
                id,
                driveDetailsResponse.getTrip().getStartTime(),
                driveDetailsResponse.getTrip().getEndTime(),
                driveDetailsResponse.getTrip().getDistance(),
                driveDetailsResponse.getTrip().getTopSpeed(),
                driveDetailEventList);
    }
}
