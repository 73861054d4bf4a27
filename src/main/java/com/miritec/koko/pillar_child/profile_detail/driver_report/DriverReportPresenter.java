/*
 * Drives the weekly driver report list. On subscription it loads the selected member's weekly
 * report for the current weeksBack offset and the member's profile, and it reloads the report each
 * time the view's week arrows emit. A received report becomes a week range for the header, a
 * summary view model and four per-day event series in the single stats section, whose event-type
 * taps open drive-event details for that week. weeksBack is mutable state clamped to 0 to 3, and a
 * BehaviorSubject reports ACTIVE between onStart and onStop.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListPresenter;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListWeeklyHeader;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.driver_report_store.DriveReportEntity;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.driver_report_store.WeeklyDriveReportEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;

public class DriverReportPresenter extends BaseListPresenter<DriverReportListPresenter, ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>, StatsListPresenter> implements DriverReportWorkflow
{
    private static final String TAG = "e";

    private final Application application;
    private final DriverReportListPresenter interactor;
    private final DriverReportPresenter2 reportPresenter;
    private final DriveReportRepository driveReportStore;
    private final MemberRepository memberStore;
    private final ProfileRecord profileRecord;
    private final String activeCircleId;
    private final String premiumSku;
    private final CompoundCircleId selectedMemberId;
    /**
     * weeksBack counts weeks before the current one; 0 is the week the view labels as this week,
     * and 3 is the furthest the arrows allow.
     */
    private final int minWeeksBack = 0;
    private final int maxWeeksBack = 3;
    private int weeksBack = minWeeksBack;
    /**
     * Subscription to the stats section's event-type taps; it is replaced for each shown report
     * and disposed in onStop.
     */
    private Disposable eventTypeDisposable;
    /**
     * Drive-count subscription started in onCreate; it is disposed when a count of zero sends the
     * user back.
     */
    private Disposable loadDisposable;
    /**
     * The latest weekly-report subscription, cancelled before each new load so a reply for an
     * earlier week cannot arrive after the new request.
     */
    private Subscription reportSubscription;

    public DriverReportPresenter(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler,
                                 DriverReportListPresenter interactor, DriverReportPresenter2 reportPresenter, Queue<StatsListPresenter> sections,
                                 DriveReportRepository driveReportRepository, ProfileRecord profileRecord, String activeCircleId, String premiumSku,
                                 CompoundCircleId selectedMemberId, MemberRepository memberStore)
    {
        // The section queue passed to the base class is read later through the inherited sections
        // field in showWeeklyReport.
        super(subscribeScheduler, observeScheduler, sections, reportPresenter);
        this.application = application;
        this.interactor = interactor;
        this.reportPresenter = reportPresenter;
        this.driveReportStore = driveReportRepository;
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.premiumSku = premiumSku;
        this.selectedMemberId = selectedMemberId;
        this.memberStore = memberStore;
    }

    @Override
    protected void onSubscribed()
    {
        super.onSubscribed();
        // The report and the profile load independently, so either may arrive first.
        loadWeeklyDriveReport(selectedMemberId, weeksBack);
        loadMemberProfile(selectedMemberId);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each arrow emission (true for next, false for previous) adjusts weeksBack and reloads;
        // the subscription is handed to the base class through addDisposable.
        addDisposable(reportPresenter.weekChangeObservable().subscribe((Boolean nextWeek) ->handleWeekChanged(nextWeek)));
        // Subscribers to events() see ACTIVE from here until onStop publishes INACTIVE.
        interactorEventSubject.onNext(InteractorEvent.ACTIVE);
    }

    private void handleWeekChanged(Boolean nextWeek) throws Exception {
        String message = "nextWeek= " + nextWeek;
        onWeekChanged(nextWeek);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the tap subscription is disposed here; the null and isDisposed checks let onStop
        // run before any report has been shown.
        if (eventTypeDisposable != null && !eventTypeDisposable.isDisposed())
            eventTypeDisposable.dispose();

        interactorEventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public void onCreate()
    {
        final int MIN_WEEKS_BACK = 0;
        final int MAX_WEEKS_BACK = 3;
        final String NULL_DATE = null;
        // Shows the header with null dates for the current weeksBack before any report arrives;
        // the local limits equal the fields' 0 and 3.
        reportPresenter.showDriverStats(NULL_DATE, NULL_DATE, weeksBack, MIN_WEEKS_BACK, MAX_WEEKS_BACK);
        // The stream from createAvatarHeader is read as a drive count, subscribed on the subscribe
        // scheduler and delivered on the observe scheduler.
        loadDisposable = interactor.createAvatarHeader().subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler()).subscribe((Integer driveCount) -> onDriveCountLoaded(driveCount));
    }

    private void onDriveCountLoaded(Integer driveCount) throws Exception
    {
        // A count of zero navigates back and ends the count subscription; any other count is
        // ignored.
        if (driveCount == 0)
        {
            reportPresenter.navigateBack();
            loadDisposable.dispose();
            return;
        }
    }

    private void loadMemberProfile(CompoundCircleId selectedMember) {
        // firstElement keeps only the first member emission, so later updates to the member do not
        // reach the view.
        addDisposable(this.memberStore.getMember(selectedMember, false)
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe((MemberEntity entity) -> showMemberProfile(entity)));
    }

    private void showMemberProfile(MemberEntity entity) throws Exception {
        // The new-user flag is true when the creation time falls in the current week as
        // TimeFormatter.isThisWeek decides.
        Boolean newUser = TimeFormatter.isThisWeek(entity.getCreatedAt() * 1000L);// Convert to millis
        WeeklyEventStatsItem memberEntity = new WeeklyEventStatsItem(entity.getFirstName(), newUser);
        this.reportPresenter.setListener(memberEntity);
    }

    private void loadWeeklyDriveReport(CompoundCircleId selectedMember, int weeksBack) {
        String message = "loadWeeklyDriveReport= " + selectedMember + " weeksBack= " + weeksBack;
        // Cancelling first means at most one report load is live at a time.
        if (reportSubscription != null)
            reportSubscription.cancel();
        // The store is queried by member value, circle id and weeksBack; the filter drops any
        // entity that is not the weekly report with exactly those three values, so the cast that
        // follows only sees matching weekly entities.
        driveReportStore.getWeeklyReport(selectedMember.getValue(), selectedMember.getCircleId(), weeksBack)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .filter((DriveReportEntity entity) -> isMatchingReport(selectedMember, weeksBack, entity))
                .cast(WeeklyDriveReportEntity.class)
                .subscribe(new Subscriber() {
                    Subscription subscription;

                    @Override
                    public void onNext(Object weeklyDriveReportEntity)
                    {
                        onReportReceived((WeeklyDriveReportEntity)weeklyDriveReportEntity);
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        subscription = s;
                        // Stored in the outer field so the next loadWeeklyDriveReport can cancel
                        // this load.
                        reportSubscription = s;
                        // Requests items without a limit; onReportReceived cancels after the first
                        // matching report, so each load shows at most one report.
                        subscription.request(Long.MAX_VALUE);
                    }

                    public void onReportReceived(WeeklyDriveReportEntity weeklyDriveReportEntity)
                    {
                        subscription.cancel();
                        String message = "onNext - weeklyDriveReportEntity= " + weeklyDriveReportEntity;
                        showWeeklyReport(weeklyDriveReportEntity);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Errors are only logged; the header and list keep what they last showed.
                        String message = "onError= " + e;
                        L360Log.logError(TAG, message);
                    }

                    @Override
                    public void onComplete()
                    {
                    }
                });
    }

    /**
     * Checks the entity type before casting its id, so the cast only runs on weekly entities. For
     * example, a member in a given circle at weeksBack 2 matches only an id built from that
     * member, that circle and 2.
     */
    private static boolean isMatchingReport(CompoundCircleId selectedMemberId, int weeksBack, DriveReportEntity entity) throws Exception
    {
        // Validate entity is of the correct type
        if (!(entity instanceof WeeklyDriveReportEntity))
        {
            return false;
        }
        WeeklyDriveReportEntity.WeeklyDriveReportId id = (WeeklyDriveReportEntity.WeeklyDriveReportId) entity.getId();
        // Validate entity is of the correct id
        if (!id.equals(new WeeklyDriveReportEntity.WeeklyDriveReportId(selectedMemberId.getValue(), selectedMemberId.getCircleId(), weeksBack)))
        {
            return false;
        }
        return true;
    }

    /**
     * The week range comes from the ids of the first and last daily reports; with null or empty
     * daily reports both stay null.
     */
    private void showWeeklyReport(WeeklyDriveReportEntity weeklyDriveReportEntity)
    {
        // Show all the weekly stats
        String weekStart = null;
        String weekEnd = null;
        ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyReports = weeklyDriveReportEntity.getDailyDriveReports();
        if (dailyReports != null && dailyReports.size() != 0)
        {
            WeeklyDriveReportEntity.DailyDriveReportEntity firstReport = dailyReports.get(0);
            WeeklyDriveReportEntity.DailyDriveReportEntity lastReport = dailyReports.get(dailyReports.size() - 1);
            weekStart = firstReport.getId().getValue();
            weekEnd = lastReport.getId().getValue();
        }
        // The header is updated before the trip check, so the range and arrows change even for a
        // week without trips.
        reportPresenter.showDriverStats(weekStart, weekEnd, weeksBack, minWeeksBack, maxWeeksBack);

        // With zero trips, the view is refreshed and the stats section is left untouched.
        if (weeklyDriveReportEntity.getWeeklyDriveSummary().getTotalTrips() == 0)
        {
            reportPresenter.refreshView();
            return;
        }

        // Only a queue holding exactly one section is filled; any other size leaves the list as it
        // was.
        if (sections.size() != 1)
        {
            return;
        }

        StatsListPresenter sectionInteractor = sections.peek();

        // Show the summary
        sectionInteractor.setViewModel(toSummaryViewModel(weeklyDriveReportEntity.getWeeklyDriveSummary()));

        // Show the events per day
        sectionInteractor.setModels(toEventStatsViewModels(weeklyDriveReportEntity.getDailyDriveReports()));

        // The week spans seven days from the parsed start: 7 × 24 × 60 × 60 × 1000 = 604,800,000
        // ms, which fits in int arithmetic. If parsing fails the start is 0.
        long startMillis = parseDateMillis(weekStart);
        long endMillis = startMillis + (1 * 7 * 24 * 60 * 60 * 1000); // 1 week in millis

        // The previous tap subscription is disposed so taps only open details for the week now
        // shown.
        if (eventTypeDisposable != null && !eventTypeDisposable.isDisposed())
            eventTypeDisposable.dispose();

        // startMillis and endMillis are captured per report, so a tap always uses the range of the
        // report that created this subscription.
        eventTypeDisposable = sectionInteractor.getEventTypeStream().subscribe((WeeklyEventStatsViewModel.EventType eventType) -> showEventDetails(startMillis, endMillis, eventType));

        // Notified once, after both the summary and the per-day models are set.
        sectionInteractor.notifyItemsChanged();
    }

    private void showEventDetails(long startTimeMillis, long endTimeMillis, WeeklyEventStatsViewModel.EventType eventType) throws Exception {
        String s = "Show Details for evenType= " + eventType + " from= " + startTimeMillis + " to= " + endTimeMillis;
        // Opens details with the screen's circle, SKU and member, the mapped event type and the
        // captured week range.
        interactor.showDriveEvent(activeCircleId, premiumSku, selectedMemberId, toDriveEventType(eventType), startTimeMillis, endTimeMillis);
    }

    private DriveReportViewModel2 toSummaryViewModel(WeeklyDriveReportEntity.SummaryEntity summary)
    {
        // Distances and speeds are converted to double; trip and event counts are passed
        // unchanged.
        DriveReportViewModel2 viewModel = new DriveReportViewModel2(summary.getTotalTrips(), summary.getTotalDistanceMeters().doubleValue(),
                summary.getTopSpeedMetersPerSecond().doubleValue(), summary.getDistractedCount(), summary.getSpeedingCount(),
                summary.getHardBrakingCount(), summary.getRapidAccelerationCount());
        return viewModel;
    }

    /**
     * Builds four series keyed by day index, in dailyReports order; a day with invalid data holds
     * -1 instead of its count. For example, three days with distracted counts 2, invalid and 0
     * give {0:2, 1:-1, 2:0}. Null or empty input returns null.
     */
    private WeeklyEventStatsViewModel[] toEventStatsViewModels(ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyReports)
    {
        if (dailyReports == null || dailyReports.size() == 0)
            return null;

        SortedMap<Integer, Integer> distractedEventsPerDay = new TreeMap<>();
        SortedMap<Integer, Integer> speedingEventsPerDay = new TreeMap<>();
        SortedMap<Integer, Integer> hardBrakingEventsPerDay = new TreeMap<>();
        SortedMap<Integer, Integer> rapidAccelerationEventsPerDay = new TreeMap<>();

        int index  = 0;
        for (WeeklyDriveReportEntity.DailyDriveReportEntity dailyDriveReportEntity : dailyReports)
        {
            distractedEventsPerDay.put(index, dailyDriveReportEntity.isDataValid() ? dailyDriveReportEntity.getDistractedCount() : -1);
            speedingEventsPerDay.put(index, dailyDriveReportEntity.isDataValid() ? dailyDriveReportEntity.getSpeedingCount() : -1);
            hardBrakingEventsPerDay.put(index, dailyDriveReportEntity.isDataValid() ? dailyDriveReportEntity.getHardBrakingCount() : -1);
            rapidAccelerationEventsPerDay.put(index, dailyDriveReportEntity.isDataValid() ? dailyDriveReportEntity.getRapidAccelerationCount() : -1);
            index++;
        }

        // The array order is fixed: distracted, speeding, hard braking, then rapid acceleration.
        WeeklyEventStatsViewModel[] viewModels = new WeeklyEventStatsViewModel[4];
        viewModels[0] = new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.DISTRACTED, distractedEventsPerDay);
        viewModels[1] = new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.SPEEDING, speedingEventsPerDay);
        viewModels[2] = new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.HARD_BRAKING, hardBrakingEventsPerDay);
        viewModels[3] = new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.RAPID_ACCELERATION, rapidAccelerationEventsPerDay);

        return viewModels;
    }

    /**
     * Next moves toward the current week and previous moves further back, each clamped to 0 to 3.
     * For example, from 1, next gives 0; at 0, next stays 0; at 3, previous stays 3. The report
     * for the new offset is then loaded.
     */
    private void onWeekChanged(Boolean nextWeek)
    {
        if (nextWeek)
        {
            weeksBack--;
            weeksBack = weeksBack < 0 ? 0 : weeksBack;
        }
        else
        {
            weeksBack++;
            weeksBack = weeksBack > maxWeeksBack ? maxWeeksBack : weeksBack;
        }
        weeksBack = Math.abs(weeksBack);
        loadWeeklyDriveReport(selectedMemberId, weeksBack);
    }

    /**
     * Parses yyyyMMdd with the default time zone; an unparseable string is logged and gives 0.
     */
    private long parseDateMillis(String date)
    {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        try
        {
            Date d = format.parse(date);
            return d.getTime();
        }
        catch (ParseException e)
        {
            L360Log.logError(TAG, "Unable to parse date= " + date + " error= " + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * Maps each view event type to the drive event type of the same name; DISTRACTED is the
     * starting value for any type not listed.
     */
    private EventReportEntity.DriveEventType toDriveEventType(WeeklyEventStatsViewModel.EventType eventType)
    {
        EventReportEntity.DriveEventType type = EventReportEntity.DriveEventType.DISTRACTED;
        switch (eventType)
        {
            case DISTRACTED:
                type = EventReportEntity.DriveEventType.DISTRACTED;
                break;
            case SPEEDING:
                type = EventReportEntity.DriveEventType.SPEEDING;
                break;
            case HARD_BRAKING:
                type = EventReportEntity.DriveEventType.HARD_BRAKING;
                break;
            case RAPID_ACCELERATION:
                type = EventReportEntity.DriveEventType.RAPID_ACCELERATION;
                break;
        }
        return type;
    }

    /**
     * Starts as INACTIVE and replays its latest value, so a new subscriber to events() immediately
     * learns the current state.
     */
    private BehaviorSubject<InteractorEvent> interactorEventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    @Override
    public Observable<InteractorEvent> events()
    {
        return interactorEventSubject;
    }
}
