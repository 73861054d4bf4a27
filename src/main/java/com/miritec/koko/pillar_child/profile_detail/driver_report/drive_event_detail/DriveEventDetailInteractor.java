/*
 * Loads one member's event report for a single drive-event type and time window, shows its totals
 * and a per-drive list, and opens trip detail when a drive is tapped. onSubscribed logs analytics
 * and starts the report stream. Each matching report becomes a summary sent to the router and a
 * sorted list handed to the first child list presenter, whose click stream starts a drive-detail
 * request. onCreate watches a count from the data source and leaves the screen when it reaches 0.
 * onStop disposes the click subscription and cancels both repository streams, whose handles are
 * kept in fields for that purpose.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.app.Application;

import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListPresenter;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventDetailsSummaryViewModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventfulDriveViewModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailBuilder;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.driver_report_store.DriveDetailEntity;
import com.miritec.model_store.driver_report_store.DriveReportEntity;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.driver_report_store.EventReportEntity.DriveEventType;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;

import io.reactivex.disposables.Disposable;
import io.reactivex.Scheduler;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;

public class DriveEventDetailInteractor extends BaseListPresenter {
    private Disposable countSubscription;
    private Disposable eventsSubscription;
    /**
     * Handle of the report stream, stored in onSubscribe so onStop can cancel it.
     */
    private Subscription eventReportSubscription;
    /**
     * Handle of the latest drive-detail request. Each new tap replaces it and cancels the old one.
     */
    private Subscription driveDetailSubscription;
    private static String tag = "DriveEventDetailInt";
    private final DriveEventDetailPresenter2 dataSource;
    private final DriveEventDetailInteractor2 router;
    private final Application application;
    private final DriveReportRepository repository;
    private final DriveEventType eventType;
    private final CompoundCircleId circleId;
    private final String activeCircleId;
    private final long startTime;
    private final long endTime;
    private AnalyticsTracker analytics;

    public DriveEventDetailInteractor(Application application, Scheduler subscribeOnScheduler,
                                      Scheduler observeOnScheduler, DriveEventDetailPresenter2 dataSource,
                                      DriveEventDetailInteractor2 router,
                                      Queue<EventfulDriveListPresenter> sections,
                                      DriveReportRepository repository, CompoundCircleId circleId,
                                      String activeCircleId, DriveEventType eventType,
                                      long startTime, long endTime, AnalyticsTracker analytics) {
        super(subscribeOnScheduler, observeOnScheduler, sections, router);
        this.application = application;
        this.dataSource = dataSource;
        this.router = router;
        this.repository = repository;
        this.eventType = eventType;
        this.circleId = circleId;
        this.activeCircleId = activeCircleId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.analytics = analytics;
    }

    @Override
    protected void onSubscribed() {
        super.onSubscribed();
        analytics.logEvent("weekly-drive-report-drives-by-event-viewed", "event",
                getEventTypeName(eventType));
        // Times are divided by 1000 here, so the fields hold milliseconds while the request and
        // the view models use seconds; for example, 5,000 ms becomes 5. The view multiplies them
        // back.
        loadDriveEvents(circleId, eventType, startTime / 1000, endTime / 1000);
    }

    @Override
    public void onCreate() {
        // The id from getEventTypeId selects which count is observed. An emission of 0 navigates
        // back and stops listening, so the screen does not stay open once that count drops to 0.
        countSubscription = dataSource.showAvatarHeader(getEventTypeId(eventType))
                .subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                .subscribe(integer -> {
                    if (integer == 0) {
                        router.goBack();
                        countSubscription.dispose();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        disposeEventsSubscription();
        if (eventReportSubscription != null) {
            eventReportSubscription.cancel();
        }
        if (driveDetailSubscription != null) {
            driveDetailSubscription.cancel();
        }
    }

    private void loadDriveEvents(CompoundCircleId userId,
                                 DriveEventType eventType, long starTime,
                                 long endTime) {

        String tag = "loadDriveEvents userId= " + circleId +
                " eventType= " + eventType +
                " starTime= " + starTime +
                " endTime= " + endTime;



        // The filter runs before the cast. It drops entities of other kinds and reports for other
        // members, types or windows, so the cast cannot fail.
        repository.getEventReport(circleId.getValue(), circleId.getCircleId(), eventType, starTime, endTime)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .filter(entity -> isMatchingEventReport(eventType, starTime, endTime, entity))
                .cast(EventReportEntity.class)
                .subscribe(new Subscriber() {

                    Subscription s;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.s = s;
                        eventReportSubscription = s;
                        // Long.MAX_VALUE is unbounded demand, so every matching report is
                        // delivered as soon as the repository emits it.
                        this.s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleEventReport((EventReportEntity) o);
                    }

                    public void handleEventReport(EventReportEntity entity) {
                        // Build weekly stats and show it
                        EventDetailsSummaryViewModel weeklyStats = buildWeeklyStats(entity, DriveEventDetailInteractor.this.eventType, starTime, endTime);
                        router.showStats(weeklyStats);

                        // Build drive event list and show it
                        ArrayList<EventfulDriveViewModel> driveEventList =
                                buildDriveList(entity, DriveEventDetailInteractor.this.eventType);

                        // Add drives to drive event list sub module
                        if (sections.peek() instanceof EventfulDriveListPresenter) {

                            final EventfulDriveListPresenter eventfulDriveListPresenter =
                                    (EventfulDriveListPresenter) sections.peek();
                            eventfulDriveListPresenter.setDrives(driveEventList);

                            // Each new report subscribes to the clicks again. Disposing first
                            // keeps a single click handler alive instead of one per emission.
                            disposeEventsSubscription();

                            eventsSubscription = eventfulDriveListPresenter.getDriveClicks()
                                    .subscribe(drive -> {
                                        onDriveSelected(drive);
                                    });

                        }
                    }

                    private void onDriveSelected(EventfulDriveViewModel drive)
                            throws Exception {
                        // Show drive detail
                        showDriveDetail(drive);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without touching the router, so the last
                        // rendered stats and list stay on screen.
                        String tag = DriveEventDetailInteractor.tag;
                        String message = "onError= " + e;

                    }

                    @Override
                    public void onComplete() {
                        String tag = DriveEventDetailInteractor.tag;
                    }
                });

    }

    private boolean isMatchingEventReport(DriveEventType eventType,
                                          long starTime, long endTime, DriveReportEntity entity)
            throws Exception {
        // This is called from filter, hence the throws clause. Any entity that is not an event
        // report is rejected here.
        if (!(entity instanceof EventReportEntity)) {
            return false;
        }

        EventReportEntity.EventReportEntityId requestedId = new EventReportEntity.EventReportEntityId(circleId.getValue(), circleId.getCircleId(), eventType, starTime, endTime);
        EventReportEntity.EventReportEntityId responseId = (EventReportEntity.EventReportEntityId) entity.getId();

        // A report matches only when its id equals one built from the same member, circle, type
        // and window as the request, as judged by the id type's equals.
        if (!responseId.equals(requestedId)) {
            return false;
        }

        return true;
    }

    private void showDriveDetail(EventfulDriveViewModel drive) {
        String tag = "Show Drive Detail= " + drive.getTripId();


        repository.getDriveDetailReport(circleId.getValue(), circleId.getCircleId(), drive.getTripId())
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .filter(entity -> isMatchingDriveDetail(drive, entity))
                .cast(DriveDetailEntity.class)
                .subscribe(new Subscriber() {

                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        String tag = DriveEventDetailInteractor.tag;
                        this.subscription = s;
                        // Cancels any earlier drive-detail request. If two drives are tapped in
                        // quick succession, only the later one can open trip detail.
                        if (driveDetailSubscription != null) {
                            driveDetailSubscription.cancel();
                        }
                        driveDetailSubscription = s;
                        this.subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object o) {
                        DriveDetailEntity driveDetailEntity = (DriveDetailEntity) o;
                        handleDriveDetail(driveDetailEntity);
                    }

                    public void handleDriveDetail(DriveDetailEntity entity) {
                        String tag = DriveEventDetailInteractor.tag;
                        String message = "Loaded driveDetailEntity= " + entity.getId().getValue();

                        // Build profile record
                        ProfileRecord profileRecord = buildProfileRecord(entity);
                        // The distance from the tapped list row overrides whatever
                        // buildProfileRecord produced, so the list and the detail show the same
                        // value.
                        profileRecord.getDrive().distance = drive.getDistance();

                        // Show trip detail
                        TripDetailBuilder builder = new TripDetailBuilder(
                                (AppComponent) application,
                                profileRecord,
                                entity.getId().getCircleId(),
                                activeCircleId,
                                circleId
                        );
                        router.renderState(builder.createScreenAction());
                        // Cancelling after the first match stops later emissions for the same trip
                        // from pushing the trip screen again.
                        subscription.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String tag = DriveEventDetailInteractor.tag;
                    }

                    @Override
                    public void onComplete() {
                        String tag = DriveEventDetailInteractor.tag;
                    }
                });
    }



    private boolean isMatchingDriveDetail(EventfulDriveViewModel drive, DriveReportEntity entity)
            throws Exception {

        // Follows the same pattern as isMatchingEventReport, keyed by member, circle and the
        // tapped drive's trip id.
        if (!(entity instanceof DriveDetailEntity)) {
            String tag = "Ignore getDriveDetails response incorrect entity= " + entity.getClass().getSimpleName();
            return false;
        }

        DriveDetailEntity.DriveDetailEntityId requestedId =
                new DriveDetailEntity.DriveDetailEntityId(circleId.getValue(), circleId.getCircleId(), drive.getTripId());

        DriveDetailEntity.DriveDetailEntityId responseId = (DriveDetailEntity.DriveDetailEntityId) entity.getId();

        if (!responseId.equals(requestedId)) {
            String tag = "Ignore getDriveDetails response requestedId= " + responseId + "  does not match responseId= " + responseId;

            return false;
        }

        return true;
    }

    // converts entity to view models
    private EventDetailsSummaryViewModel buildWeeklyStats(EventReportEntity entity,
                                                          DriveEventType eventType, long starTime,
                                                          long endTime) {

        // Sums the count for the chosen type over all trips; for example, speeding counts 2, 0 and
        // 3 give 5. An empty trip list gives 0, and a type not named in the switch adds nothing.
        int eventCount = 0;

        for (EventReportEntity.TripReportEntity tripReportEntity : entity.getTrips()) {
            switch (eventType) {

                case HARD_BRAKING:
                    eventCount +=
                            tripReportEntity.getHardBrakingCount();
                    break;

                case DISTRACTED:
                    eventCount += tripReportEntity.getDistractedCount();
                    break;

                case SPEEDING:
                    eventCount += tripReportEntity.getSpeedingCount();
                    break;

                case RAPID_ACCELERATION:
                    eventCount +=
                            tripReportEntity.getRapidAccelerationCount();
                    break;
            }
        }

        // starTime and endTime pass through unchanged, still in seconds.
        return new EventDetailsSummaryViewModel(WeeklyEventStatsViewModel.toEventType(eventType), eventCount, starTime, endTime);


    }

    // converts entity to view models
    private ArrayList<EventfulDriveViewModel> buildDriveList(EventReportEntity entity, DriveEventType eventType) {
        ArrayList<EventfulDriveViewModel> eventfulDriveViewModelList = new ArrayList<>();

        for (EventReportEntity.TripReportEntity tripReportEntity : entity.getTrips()) {
            // Every trip becomes a row, including trips with 0 events of this type.
            int eventCount = 0;

            switch (eventType) {

                case HARD_BRAKING:
                    eventCount =
                            tripReportEntity.getHardBrakingCount();
                    break;

                case DISTRACTED:
                    eventCount = tripReportEntity.getDistractedCount();
                    break;

                case SPEEDING:
                    eventCount = tripReportEntity.getSpeedingCount();
                    break;

                case RAPID_ACCELERATION:
                    eventCount =
                            tripReportEntity.getRapidAccelerationCount();
                    break;
            }

            EventfulDriveViewModel eventfulDriveViewModel =
                    new EventfulDriveViewModel(WeeklyEventStatsViewModel.toEventType(eventType),
                            eventCount, tripReportEntity.getId().getValue(),
                            tripReportEntity.getStartTime(), tripReportEntity.getEndTime(), tripReportEntity.getDistance());

            eventfulDriveViewModelList.add(eventfulDriveViewModel);
        }

        // compareDrives receives (o1, o2) as (rhs, lhs) and compares lhs first, so the list is
        // sorted newest first. Starts of 200 and 100 sort as 200 then 100, and equal starts put
        // the later end first.
        Collections.sort(eventfulDriveViewModelList, (o1, o2) -> compareDrives(o1, o2));

        return eventfulDriveViewModelList;
    }

    private static int compareDrives(EventfulDriveViewModel rhs, EventfulDriveViewModel lhs) {
        if (lhs.getStartTime() == rhs.getStartTime()) {
            return Long.compare(lhs.getEndTime(), rhs.getEndTime());
        }

        return Long.compare(lhs.getStartTime(), rhs.getStartTime());
    }

    private ProfileRecord buildProfileRecord(DriveDetailEntity entity) {
        ProfileRecord record = new ProfileRecord(4);
        DrivesFromHistory.Drive drive = new DrivesFromHistory.Drive();

        // When several events carry a trip id, the last non-null one wins. If none do, tripId
        // keeps the default of a new Drive.
        for (DriveDetailEntity.DriveDetailEventEntity tripEvent : entity.getEvents()) {
            if (tripEvent.getTripId() != null) {
                drive.tripId = tripEvent.getTripId();
            }
        }

        drive.topSpeed = entity.getTopSpeed();
        drive.startTime = entity.getStartTime();
        drive.endTime = entity.getEndTime();
        record.applyDrive(application, drive);
        return record;
    }

    private void disposeEventsSubscription() {
        // Null and already-disposed subscriptions are skipped, so this can run both from onStop
        // and before each re-subscribe.
        if (eventsSubscription != null && !eventsSubscription.isDisposed()) {
            eventsSubscription.dispose();
        }
    }

    private int getEventTypeId (DriveEventType event) {
        // Maps the event type to the int id passed to showAvatarHeader. Any other value yields 0.
        int eventId = 0;
        switch (event) {
            case HARD_BRAKING:
                eventId = 3;
                break;
            case DISTRACTED:
                eventId = 2;
                break;
            case RAPID_ACCELERATION:
                eventId = 4;
                break;
            case SPEEDING:
                eventId = 5;
                break;
        }

        return eventId;
    }

    private static String unknownType = "unknown";
    private String getEventTypeName(DriveEventType event) {
        // Gives the analytics label for the event type. A type not matched below keeps "unknown".
        String name = unknownType;
        switch (event) {
            case HARD_BRAKING:
                name = "hard-braking";
                break;
            case DISTRACTED:
                name = "phone-usage";
                break;
            case RAPID_ACCELERATION:
                name = "rapid-acceleration";
                break;
            case SPEEDING:
                name = "high-speed";
                break;
        }

        return name;
    }

}
