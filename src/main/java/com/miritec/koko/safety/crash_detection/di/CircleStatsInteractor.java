/*
 * Feeds a one-cell list section that shows how many trips crash detection has protected for the
 * circle. When the flag read at construction is on, onStart subscribes to the circle stream. It
 * keeps only tier-2 circles, fetches each one's crash stats, extracts the drive count, drops
 * negative counts and rebuilds the one-item list. A changed count is pushed as a list update at
 * position 0 to subscribers of observeDeselected, and onStop ends what onStart started.
 */
package com.miritec.koko.safety.crash_detection.di;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.koko.safety.crash_detection.live_stats.LiveStatsCell;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.safety.model_store.crash_stats.CrashStatsEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the logic that fetches the number of "trips protected"
 * from the crash detection feature and packages it in a cell
 */
public class CircleStatsInteractor extends BaseListInteractor<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>> {
    private final io.reactivex.Observable<CircleEntity> circleObservable;
    private final CrashStatsUtil crashStatsUtil;
    /**
     * Captured once at construction, so a later flag change has no effect on this instance.
     */
    private final boolean crashStatsEnabled;
    /**
     * Starts below any value the non-negative filter lets through, so the first valid count always
     * counts as a change and is emitted.
     */
    private Long lastCount = -1L;
    boolean firstLoad = true; // on the first load the cell starts from the new count itself

    private CircleStatsPresenter presenter;
    private io.reactivex.Observable<String> titleStream;
    /**
     * A PublishSubject, so only subscribers already attached see an update; nothing is replayed to
     * late subscribers.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> updates = PublishSubject.create();
    private ListItemWrapper<CrashDetectionHeader> header = new ListItemWrapper<>(new CrashDetectionHeader(CrashDetectionHeader.CrashDetectionHeaderType.CIRCLE_STATS));
    final List<ViewHolderModel<LiveStatsCell>> items = new ArrayList<>();

    public void setPresenter(CircleStatsPresenter presenter) {
        this.presenter = presenter;
    }

    protected CircleStatsInteractor(io.reactivex.Scheduler subscribeScheduler, io.reactivex.Scheduler observeScheduler, io.reactivex.Observable<CircleEntity> circleObservable, CrashStatsUtil crashStatsUtil, boolean crashStatsEnabled) {
        super(subscribeScheduler, observeScheduler);
        this.circleObservable = circleObservable;
        this.crashStatsUtil = crashStatsUtil;
        this.crashStatsEnabled = crashStatsEnabled;
    }

    protected CircleStatsInteractor(Context ctx, io.reactivex.Scheduler subscribeScheduler, io.reactivex.Scheduler observeScheduler, io.reactivex.Observable<CircleEntity> circleObservable, CrashStatsUtil crashStatsUtil) {
        // Reads the safetyCrashStats flag for the active circle and delegates to the main
        // constructor.
        this(subscribeScheduler, observeScheduler, circleObservable, crashStatsUtil, Features.isEnabledForActiveCircle(ctx,
                "safetyCrashStats"));
    }

    @Override
    public void onStart() {
        // With the flag off nothing subscribes, so items stay empty and no update is ever emitted.
        if (crashStatsEnabled) {
            // flatMap lets fetches for successive circle emissions overlap, and their results
            // arrive in completion order. Any error is printed and, per RxJava, ends the
            // subscription until onStart runs again.
            addDisposable(circleObservable
                    .observeOn(getObserveScheduler())
                    .filter(CircleStatsInteractor::isPremiumTier2)
                    .flatMap(this::fetchCrashStats)
                    .map(CircleStatsInteractor::getNumberOfDrives)
                    .filter(CircleStatsInteractor::isCountValid)
                    .subscribe(this::updateLiveStats, Throwable::printStackTrace));
        }
    }

    @Override
    public void onStop() {
        // Counterpart to onStart, which registered its subscription through addDisposable.
        dispose();
    }

    private static boolean isPremiumTier2(CircleEntity circleEntity) throws Exception {
        return circleEntity.getPremiumTier() == CircleFeatures.PremiumTier.TIER_2;
    }

    private io.reactivex.ObservableSource<CrashStatsEntity> fetchCrashStats(CircleEntity circleEntity) throws Exception {
        return crashStatsUtil.getCircleCrashStats(circleEntity.getId().getValue()).toObservable();
    }

    private static Long getNumberOfDrives(CrashStatsEntity crashStatsEntity) throws Exception {
        return crashStatsEntity.getCrashStat("NUMBER_DRIVES");
    }

    private static boolean isCountValid(Long count) throws Exception {
        return count >= 0;
    }

    private void updateLiveStats(Long numberTrips) throws Exception {
        List<ViewHolderModel<LiveStatsCell>> list = new ArrayList<>();
        // On the first load the start and end values are both the new count. After that the start
        // is the previous count, so 12 followed by 15 gives a cell from 12 to 15.
        LiveStatsCell statsCell = new LiveStatsCell(header,
                "CircleStats0",
                LiveStatsCell.CellType.TRIPS_PROTECTED,
                firstLoad ? numberTrips : lastCount,
                numberTrips);
        list.add(new ViewHolderModel(statsCell));

        // Items are replaced on every emission, even when the count is unchanged and no update is
        // sent.
        items.clear();
        items.addAll(list);
        // Example: counts 12, 15, 15 emit for 12 (it differs from -1) and for 15, but not for the
        // repeated 15.
        if (!numberTrips.equals(lastCount)) {
            updates.onNext(new ListUpdate<>(0, list, getHeader()));
            lastCount = numberTrips;
        }
        firstLoad = false;
    }

    @Override
    public ListItemWrapper<CrashDetectionHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<LiveStatsCell>> getItems() {
        return items;
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelected() {
        // Completes immediately with no items, so this section emits nothing on selection.
        return io.reactivex.Observable.empty();
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelectionChanges() {
        return io.reactivex.Observable.empty();
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeDeselected() {
        return updates;
    }

    @Override
    public void setTitleStream(io.reactivex.Observable<String> titleStream) {
        this.titleStream = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

}
