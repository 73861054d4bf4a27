/*
 * Drives the day-by-day history screen. Once the map is ready it loads the member's circle, then
 * asks a HistoryLoader for the selected day's records. The loader calls back here, and the results
 * are sorted, numbered and pushed to the HistoryPresenter. currentDate and dayOffset hold the
 * selected day and are shared between day navigation and view updates. setMember must be called
 * before onStart, because subscribing and every day change require a member. Stepping further back
 * than yesterday without the one-month history feature reverts the day and routes to the paywall.
 */
package com.miritec.koko.history;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.HistoryLoader;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.history.flow.LaunchHistoryFlow;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class HistoryInteractor extends MapOptionsPresenter<HistoryScreenPresenter> implements
        HistoryLoader.HistoryListener,
        LaunchHistoryFlow,
        ShakeFeedbackManager.ScreenshotCallback {

    public static final String TAG = "e";

    /**
     * Replays the latest state to new subscribers; it starts INACTIVE and is switched by onStart
     * and onStop.
     */
    private BehaviorSubject<InteractorEvent> eventSubject = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);
    private final HistoryPresenter presenter;
    private Function<MemberEntity, Boolean> oneMonthSkuCheck;
    private final AnalyticsTracker analytics;
    private final ShakeFeedbackManager utilities;
    private List<HistoryRecord> records;
    final private CircleRepository circleRepository;
    private MemberEntity member;
    private HistoryLoader historyFetcher;

    private int dayOffset;

    LocalDate currentDate;

    /**
     * Package-private so the feature check and loader can be supplied directly. It registers
     * itself as the presenter's interactor and as the loader's listener, so both call back into
     * this object.
     */
    HistoryInteractor(Scheduler subscribeScheduler,
                              Scheduler observeScheduler,
                              EventBus eventBus,
                              HistoryPresenter<HistoryView> historyPresenter,
                              Context context,
                              Function<MemberEntity, Boolean> oneMonthSkuCheck,
                              CircleRepository circleRepository,
                              HistoryLoader historyFetcher,
                              ShakeFeedbackManager utilities,
                              AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler, eventBus, historyPresenter, context);
        historyPresenter.setInteractor(this);
        this.presenter = historyPresenter;
        this.oneMonthSkuCheck = oneMonthSkuCheck;
        this.circleRepository = circleRepository;
        this.utilities = utilities;
        this.historyFetcher = historyFetcher;
        this.analytics = analytics;
        historyFetcher.setListener(this);
    }

    public HistoryInteractor(Scheduler subscribeScheduler,
                                     Scheduler observeScheduler,
                                     EventBus eventBus,
                                     HistoryPresenter<HistoryView> historyPresenter,
                                     Context context,
                                     CircleRepository circleRepository,
                                     ShakeFeedbackManager utilities,
                                     AnalyticsTracker analytics) {
        // Production path: the feature check reads the skuOneMonthHistory flag for the member's
        // circle, and a fresh HistoryLoader is built from the context.
        this(subscribeScheduler, observeScheduler, eventBus, historyPresenter, context,
                memberEntity -> isOneMonthHistoryEnabled(context, memberEntity), circleRepository,
                new HistoryLoader(context), utilities, analytics);
    }

    private static Boolean isOneMonthHistoryEnabled(Context context, MemberEntity memberEntity) throws Exception {
        return Features.isEnabled(context, "skuOneMonthHistory", memberEntity.getId().getCircleId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only set on the first start, so stopping and restarting keeps the day the user had
        // navigated to.
        if (currentDate == null) {
            currentDate = LocalDate.now();
        }

        eventSubject.onNext(InteractorEvent.ACTIVE);
        subscribeToOptions();
        utilities.addScreenshotCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventSubject.onNext(InteractorEvent.INACTIVE);
        utilities.removeScreenshotCallback();
    }

    @Override
    protected void subscribeToOptions() {
        super.subscribeToOptions();
        Preconditions.checkNotNull(member);

        // Each map-ready signal fetches the member's circle once (firstElement) and then reloads
        // the current day with changeDay(0); the circle value itself is not used.
        addDisposable(mapReadySignal
                .flatMapMaybe(this::onMapReady)
                .subscribe((Consumer<CircleEntity>) this::onCircleLoaded));
    }

    private MaybeSource onMapReady(Object o) throws Exception {
        return circleRepository.getCircle(new Identifier<>(member.getId().getCircleId())).firstElement();
    }

    private void onCircleLoaded(CircleEntity circle) throws Exception {
        changeDay(0);
    }

    public void setMember(MemberEntity member) {
        this.member = member;
    }

    void moveToNextDay() {
        changeDay(1);
    }

    void moveToPreviousDay() {
        changeDay(-1);
    }

    private void changeDay(int dayChange) {
        Preconditions.checkNotNull(member);
        // Requires onStart to have set currentDate; the change is applied first so the offset
        // below reflects the new day.
        currentDate = currentDate.plusDays(dayChange);

        CompoundCircleId compoundCircleId = member.getId();
        LocalDate today = LocalDate.now();
        // Negative for past days: yesterday is -1, two days ago is -2.
        dayOffset = Days.daysBetween(today, currentDate).getDays();

        boolean oneMonthFeatureEnabled;
        try {
            oneMonthFeatureEnabled = oneMonthSkuCheck.apply(member);
        } catch (Exception e) {
            L360Log.logError(TAG, "Error reading One Month History SKU flag", e);
            oneMonthFeatureEnabled = false;
        }
        // Example without the feature: viewing yesterday (offset -1) and stepping back gives -2,
        // so the date reverts to yesterday and no load starts. With the feature enabled, no offset
        // is blocked here.
        if (!oneMonthFeatureEnabled && dayOffset < -1) {
            // undo the date change and show the paywall instead
            currentDate = currentDate.minusDays(dayChange);
            getRouter().showHistoryPaywall();
        } else {
            historyFetcher.loadDay(compoundCircleId.getCircleId(), compoundCircleId.getValue(), dayOffset);
        }
    }

    void updateView() {
        // Today is detected by combining currentDate with the current time of day and checking
        // that instant against the system clock.
        if (DateUtils.isToday(currentDate.toDateTime(LocalTime.now()).toInstant().getMillis())) {
            presenter.showTodayHeader();
        } else {
            analytics.logEvent("bc-otherdays");
            presenter.setDate(currentDate.toDate());
        }

        // True for any past day; HistoryPresenter forwards it crossed, as its setLoading comment
        // describes.
        presenter.setFutureDay(dayOffset < 0);

        // A null list, set by onLoadFinished or present before the first load, is replaced by an
        // empty one. This branch skips the loading and empty/list toggles but still reaches
        // setRecords below.
        if (records == null) {
            records = new ArrayList<>(0);
        } else {
            presenter.setLoading(true);
            if (records.size() == 0) {
                presenter.showEmptyState();
            } else {
                presenter.showRecordsList();
            }
        }

        presenter.setRecords(records, member);
    }

    @Override
    public void onHistoryLoaded(List<HistoryRecord> records) {
        if (records != null) {
            this.records = records;

            // Sorts the loader's own list in place by ascending startTime.
            Collections.sort(this.records, (r1, r2) -> {
                if (r1.startTime == r2.startTime) {
                    return 0;
                }
                return r1.startTime < r2.startTime ? -1 : 1;
            });

            int index = 0;

            // Numbers stationary records 1, 2, 3 in time order and leaves in-transit ones
            // unscored: for stay, transit, stay the scores are 1, none, 2.
            for (HistoryRecord record : this.records) {
                if (!record.isInTransit()) {
                    index++;
                    record.setScore(index);
                }
            }
        } else {
            // A null result is shown as an empty day, because the else branch of updateView sees
            // size 0.
            this.records = new ArrayList();
        }

        updateView();
    }

    @Override
    public void onLoadFinished() {
        // Clears the records so updateView takes its null branch and pushes an empty list.
        this.records = null;
        updateView();
    }

    @Override
    public Observable<InteractorEvent> events() {
        // hide() keeps callers from pushing events into the subject.
        return eventSubject.hide();
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        presenter.takeSnapshot(callback);
    }

}
