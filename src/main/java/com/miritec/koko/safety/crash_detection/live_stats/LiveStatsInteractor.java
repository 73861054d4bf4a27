/*
 * Loads global crash statistics while the feature is on and turns them into two list cells, trips
 * protected and crashes detected, under one live-stats header. onStart subscribes and onStop
 * disposes. Each valid load rebuilds the shared cells list, and a list update is pushed through a
 * subject only when either count changed. Updates leave through observeDeselected, while the two
 * selection streams stay empty.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.safety.model_store.crash_stats.CrashStatsEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class LiveStatsInteractor extends BaseListInteractor<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>
{
    private final PublishSubject<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> updateSubject;

    private LiveStatsPresenter presenter;
    private CrashStatsUtil crashStatsUtil;
    /**
     * -1 means nothing shown yet. Example: first load gives 100 drives and 2 crashes, so the cells
     * animate 100 to 100 and 2 to 2, and since -1 differs an update is sent. A later load of 105
     * animates 100 to 105 and sends again, while a repeat of 105 and 2 sends nothing.
     */
    private Long lastDrives = -1L;
    private Long lastCrashes = -1L;
    boolean firstLoad = true;
    private ListItemWrapper<CrashDetectionHeader> header;
    final List<ViewHolderModel<LiveStatsCell>> cells;
    private boolean liveStatsEnabled;
    private Observable<String> titleSource;

    public void setPresenter(LiveStatsPresenter presenter) {
        this.presenter = presenter;
    }

    protected LiveStatsInteractor( Scheduler subscribeScheduler, Scheduler observeScheduler, CrashStatsUtil crashStatsUtil, boolean liveStatsEnabled)
    {
        super(subscribeScheduler, observeScheduler);

        this.crashStatsUtil = crashStatsUtil;
        updateSubject = PublishSubject.create();
        header = new ListItemWrapper<>(new CrashDetectionHeader(CrashDetectionHeader.CrashDetectionHeaderType.LIVE_STATS));
        cells = new ArrayList<>();
        this.liveStatsEnabled = liveStatsEnabled;
    }

    /**
     * Reads the "safetyCrashStats" feature for the active circle once, at construction, so later
     * changes to it are not seen by this instance.
     */
    protected LiveStatsInteractor( Context context,  Scheduler subscribeScheduler, Scheduler observeScheduler, CrashStatsUtil crashStatsUtil) {
        this(subscribeScheduler, observeScheduler, crashStatsUtil, Features.isEnabledForActiveCircle(context, "safetyCrashStats"));
    }

    @Override
    public void onStart() {
        // When disabled nothing subscribes, so the cells stay empty and no update is ever pushed.
        if (liveStatsEnabled) {
            // Registered with addDisposable so onStop's dispose ends it. An error is logged and,
            // by RxJava's rules, ends this subscription, so no further stats arrive until onStart
            // runs again.
            addDisposable(crashStatsUtil.getGlobalCrashStats()
                    .observeOn(getObserveScheduler())
                    .subscribeOn(getSubscribeScheduler())
                    .subscribe((entity) -> {
                        handleCrashStats(entity);
                    }, (Throwable e) -> {
                        logError(e);
                    }));
        }
    }

    private void handleCrashStats(CrashStatsEntity entity) throws Exception {
        Long drives = entity.getCrashStat("NUMBER_DRIVES");
        Long crashes = entity.getCrashStat("NUMBER_CRASHES");
        String summary = "GlobalCrashStats Drives= " + drives + " Crashes= " + crashes;
        // The comparison unboxes both Longs, and a load where either stat is -1 is skipped whole,
        // leaving cells, last values and firstLoad as they were.
        if (drives != -1 && crashes != -1)
        {
            List<ViewHolderModel<LiveStatsCell>> newCells = new ArrayList<>();
            // On the first load the counters start at their final values, later they count up from the last ones
            LiveStatsCell liveStatsTripsCell = new LiveStatsCell(header, "LiveStats0", LiveStatsCell.CellType.TRIPS_PROTECTED, firstLoad ? drives : lastDrives, drives);
            ViewHolderModel tripsModel = new ViewHolderModel(liveStatsTripsCell);
            newCells.add(tripsModel);
            LiveStatsCell liveStatsCrashesCell = new LiveStatsCell(header, "LiveStats1", LiveStatsCell.CellType.CRASHES_DETECTED, firstLoad ? crashes : lastCrashes, crashes);
            ViewHolderModel crashesModel = new ViewHolderModel(liveStatsCrashesCell);
            newCells.add(crashesModel);
            // Refilling in place keeps the list instance that getItems hands out, so holders of
            // that list see the new cells.
            cells.clear();
            cells.addAll(newCells);

            // Long.equals compares values, so boxed counts from different loads still match when
            // their numbers are equal.
            if (!lastDrives.equals(drives) || !lastCrashes.equals(crashes)) {
                updateSubject.onNext(new ListUpdate<>(
                        0,
                        newCells,
                        getHeader()));
                lastDrives = drives;
                lastCrashes = crashes;
            }

            // Cleared only after a valid load, so skipped loads do not use up the first-load case.
            firstLoad = false;
        }
    }

    private static void logError(Throwable error) throws Exception {
        AppLog.logError("LiveStatsInteractor", "Error getting GlobalCrashStats - " + error.getMessage());
    }

    @Override
    public void onStop()
    {
        dispose();
    }

    @Override
    public ListItemWrapper<CrashDetectionHeader> getHeader()
    {
        return header;
    }


    @Override
    public List<ViewHolderModel<LiveStatsCell>> getItems()
    {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelected()
    {
        // This section has no selection, so the selection streams complete at once without items.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelectionChanges()
    {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LiveStatsCell>, ListItemWrapper<CrashDetectionHeader>>> observeDeselected()
    {
        // A PublishSubject replays nothing, so a subscriber sees only updates sent after it
        // subscribes and must read current cells from getItems.
        return updateSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream)
    {
        this.titleSource = titleStream;
    }

    @Override
    public String getTitle()
    {
        return header.getTitle();
    }
}
