/*
 * Supplies a list of per-event-type stats cells under one weekly summary header and passes cell
 * taps on. setModels turns each weekly event stats model into a StatsListCell wrapped in a
 * ViewHolderModel. It also subscribes to each cell's tap stream, forwarding selected event types
 * to the single subject returned by getEventTypeStream. setViewModel gives the weekly summary to
 * the header item, and notifyItemsChanged publishes the current cells with the header on the
 * stream from observeDeselected.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class StatsListPresenter extends BaseListInteractor<ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>> {

    private final String tag = StatsListPresenter.class.getSimpleName();

    private final Application application;
    private final ListItemWrapper<StatsListWeeklyHeader> header;
    private final List<ViewHolderModel> cells;

    /**
     * Carries every update that notifyItemsChanged sends and is exposed through observeDeselected.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>>> itemsSubject = PublishSubject.create();
    private final Context context;

    private Observable<String> titleSource;
    private PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject = PublishSubject.create();
    private final CompositeDisposable cellDisposables = new CompositeDisposable();

    protected StatsListPresenter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            ListItemWrapper<StatsListWeeklyHeader> header,
            Context context) {
        super(subscribeScheduler, observeScheduler);
        this.application = application;
        this.header = header;
        this.cells = new ArrayList<>(5);
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends this interactor's own subscriptions and the cell tap subscriptions, so taps are not
        // passed on until setModels runs again.
        dispose();
        cellDisposables.clear();
    }

    @Override
    public ListItemWrapper<StatsListWeeklyHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>>> observeSelected() {
        // Selection is not tracked, so this stream and the next complete at once without emitting.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<StatsListWeeklyHeader>>> observeDeselected() {
        return itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleSource) {
        this.titleSource = titleSource;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    public void setModels(WeeklyEventStatsViewModel[] models) {
        List<ViewHolderModel> items = new ArrayList<>();
        // Clearing disposes the previous cells' subscriptions, so replaced cells stop forwarding
        // taps.
        cellDisposables.clear();
        for (WeeklyEventStatsViewModel m : models) {
            StatsListCell cell = new StatsListCell(getHeader(), m);
            ViewHolderModel viewHolderModel = new ViewHolderModel<>(cell);

            cellDisposables.add(cell.getEventTypeObservable()
                    .subscribe(eventType -> onEventTypeSelected(eventType)));

            items.add(viewHolderModel);
        }
        // Replaced only after all cells are built, keeping the list instance that getItems
        // returns.
        cells.clear();
        cells.addAll(items);
    }

    private void onEventTypeSelected(WeeklyEventStatsViewModel.EventType eventType) throws Exception {
        eventTypeSubject.onNext(eventType);
    }

    public Observable<WeeklyEventStatsViewModel.EventType> getEventTypeStream() {
        return eventTypeSubject;
    }

    public void setViewModel(DriveReportViewModel2 viewModel) {
        StatsListWeeklyHeader item = getHeader().getItem();
        item.setViewModel(viewModel);
    }

    public void notifyItemsChanged() {
        // setModels emits nothing by itself; listeners see new cells only when this sends position
        // 0, the full list and the header.
        itemsSubject.onNext(new ListUpdate<>(0, cells, getHeader()));
    }
}
