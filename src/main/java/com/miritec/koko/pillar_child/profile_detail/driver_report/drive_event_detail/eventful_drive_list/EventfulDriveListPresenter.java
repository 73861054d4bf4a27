/*
 * Keeps the list of eventful drive cells and pushes it to the list view as updates. setDrives
 * turns drive models into cells grouped under one header per calendar day, swaps them into the
 * cell list, and emits one update through the subject returned by observeDeselected.
 * observeSelected and observeSelectionChanges emit nothing. Taps on any cell are forwarded to one
 * shared stream, available from getDriveClicks. The per-cell subscriptions are disposed when the
 * cells are replaced or when the list pauses.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.content.Context;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventfulDriveViewModel;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventfulDriveListPresenter extends BaseListInteractor<ViewHolderModel<EventfulDriveListCell>, ListItemWrapper<EventfulDriveListHeader>> {

    private static final String TAG = "d";
    /**
     * This list object is kept for the presenter's lifetime. setDrives replaces its contents
     * rather than the reference, so code holding the result of getItems sees the new cells.
     */
    private final List<ViewHolderModel<EventfulDriveListCell>> cells;
    private final ListItemWrapper<EventfulDriveListHeader> header;
    /**
     * A PublishSubject does not replay, so the view must subscribe to observeDeselected before
     * setDrives runs, or it misses that update.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<EventfulDriveListCell>, ListItemWrapper<EventfulDriveListHeader>>> itemsSubject;
    private final PublishSubject<EventfulDriveViewModel> driveClickSubject;
    private CompositeDisposable cellDisposables = new CompositeDisposable();
    private Observable<String> titleObservable;
    private final Context context;

    protected EventfulDriveListPresenter(Scheduler subscribeScheduler,
                                         Scheduler observeScheduler,
                                         Context context) {
        super(subscribeScheduler, observeScheduler);
        this.itemsSubject = PublishSubject.create();
        this.driveClickSubject = PublishSubject.create();
        this.cells = new ArrayList();
        this.context = context;
        // Fixed placeholder header, returned by getHeader and read by getTitle. It is separate
        // from the day headers that setDrives builds.
        this.header = new ListItemWrapper<>(new EventfulDriveListHeader("EventName/TimePeriod/Count"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // After the base class's own cleanup, clear() disposes every cell click subscription but
        // keeps the container open. Taps on the existing cells then stop reaching getDriveClicks
        // until setDrives builds new cells.
        dispose();
        this.cellDisposables.clear();
    }

    @Override
    public ListItemWrapper<EventfulDriveListHeader> getHeader() {
        return this.header;
    }

    @Override
    public List<ViewHolderModel<EventfulDriveListCell>> getItems() {
        return this.cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EventfulDriveListCell>, ListItemWrapper<EventfulDriveListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EventfulDriveListCell>, ListItemWrapper<EventfulDriveListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EventfulDriveListCell>, ListItemWrapper<EventfulDriveListHeader>>> observeDeselected() {
        return this.itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleObservable) {
        this.titleObservable = titleObservable;
    }

    @Override
    public String getTitle() {
        return this.header.getTitle();
    }

    public void emitUpdates() {
        // Each call emits one update that carries the full cell list and the fixed header.
        this.itemsSubject.onNext(new ListUpdate(0, this.cells, this.getHeader()));
    }

    public void setDrives(ArrayList<EventfulDriveViewModel> eventfulDrives) {

        String messageString = "eventfulDrives= " + eventfulDrives;

        List<ViewHolderModel<EventfulDriveListCell>> cellsTemp = new ArrayList<>();
        CompositeDisposable cellDisposablesTemp = new CompositeDisposable();
        String currentDay = "";
        ListItemWrapper<EventfulDriveListHeader> currentHeader = null;

        // Drives are grouped under one header per day
        for(EventfulDriveViewModel drive : eventfulDrives) {

            // The start time is in seconds, so multiplying by 1000 gives milliseconds. The day is
            // worked out in the device's default time zone, so a drive near midnight can fall on
            // different days on devices set to different zones.
            String newDay = formatDay(drive.getStartTime() * 1000);
            messageString = "newDay= " + newDay;

            // A drive's day is compared only with the previous drive's day. For example, drives on
            // Mon, Mon, Tue, Mon produce three headers, and the last Monday gets its own header
            // separate from the first.
            if (!currentDay.equals(newDay)) {
                currentHeader = new ListItemWrapper<>(new EventfulDriveListHeader(newDay));
                currentDay = newDay;
                messageString = "currentDay= " + currentDay;
            }

            EventfulDriveListCell cell = new EventfulDriveListCell(currentHeader, drive);
            // Taps on every cell are fed into the single driveClickSubject. Each subscription is
            // tracked with the cells it belongs to and disposed when those cells are replaced.
            cellDisposablesTemp.add(cell.getClickEvents()
                    .subscribe(this::onDriveClicked));
            ViewHolderModel<EventfulDriveListCell> cellViewModel = new ViewHolderModel(cell);
            cellsTemp.add(cellViewModel);

        }

        // All new cells and subscriptions are built before anything is swapped, so cells and
        // cellDisposables change together. An empty input still clears the list and emits an
        // update with no cells.
        this.cells.clear();
        this.cells.addAll(cellsTemp);
        // dispose() leaves the old container unusable, which is why it is replaced instead of
        // cleared and reused.
        this.cellDisposables.dispose();
        this.cellDisposables = cellDisposablesTemp;
        this.emitUpdates();

    }

    private void onDriveClicked(EventfulDriveViewModel driveEvent) throws Exception {
        String messageString = "User clicked on Eventful Drive=" + driveEvent;
        // Re-emits on the shared subject, so subscribers to getDriveClicks hear taps from every
        // cell without having to track the cells.
        this.driveClickSubject.onNext(driveEvent);
    }

    public Observable<EventfulDriveViewModel> getDriveClicks() {
        return this.driveClickSubject;
    }

    /**
     * Uses the default locale and time zone. The pattern gives the full weekday, the short month
     * and the day number, and the result is upper-cased.
     */
    private String formatDay(long epochTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM d");
        String messageString = "epoch= " + epochTime + " TZ= " + TimeZone.getDefault() + " time= " + sdf.format(new Date(epochTime)).toUpperCase();

        return sdf.format(new Date(epochTime)).toUpperCase();

    }
}
