/*
 * Backs a list of drive-stat rows under a weekly header: weekly stat models become cells, their
 * clicks are forwarded onto two public subjects, and header state (tabs, loading, view model,
 * layout, card visibility) is delegated to the header item. Subscriptions to the current batch of
 * cells live in one CompositeDisposable registered with the base class, so they end together with
 * the interactor's own. The list reaches observers only through the deselect stream, which
 * notifyItems fires. More-info events from the cells and from the header item merge into one
 * subject.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.tab_view.TabUi;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class DriveStatsListInteractor
        extends BaseListInteractor<ViewHolderModel, ListItemWrapper<DriveStatsListWeeklyHeader>> {
    private final String TAG = DriveStatsListInteractor.class.getSimpleName();
    private final Application application;
    private final ListItemWrapper<DriveStatsListWeeklyHeader> header;
    private final List<ViewHolderModel> items;
    /**
     * The only stream that carries list contents, because both selection streams return empty;
     * notifyItems pushes the whole list through it.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<DriveStatsListWeeklyHeader>>>
            deselectSubject = PublishSubject.create();
    private final Context context;
    private final String tag;
    private final DriveReportRedesignProvider provider;
    private final AnalyticsTracker tracker;
    public PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject = PublishSubject.create();
    public PublishSubject<MoreInfoEvent> moreInfoSubject = PublishSubject.create();
    private Observable<String> titleStream;
    /**
     * Holds only the subscriptions for the cells built by the latest setModels call; clear()
     * disposes them but keeps the container usable for the next batch.
     */
    private final CompositeDisposable cellDisposables = new CompositeDisposable();

    public DriveStatsListInteractor(Application application,
                                    Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    ListItemWrapper<DriveStatsListWeeklyHeader> header,
                                    Context context,
                                    String tag,
                                    DriveReportRedesignProvider provider,
                                    AnalyticsTracker tracker) {
        super(subscribeScheduler, observeScheduler);
        this.application = application;
        this.header = header;
        items = new ArrayList<>(5);
        this.context = context;
        this.tag = tag;
        this.provider = provider;
        this.tracker = tracker;
        // Runs in the constructor, so header events reach moreInfoSubject from the start; header
        // and its item must already be non-null here.
        subscribeToMoreInfo();
        // Registering the composite once means disposing the interactor also disposes whatever
        // cell subscriptions it holds at that moment.
        addDisposable(cellDisposables);
    }

    DriveStatsListInteractor(Application application,
                             Scheduler subscribeScheduler,
                             Scheduler observeScheduler,
                             ListItemWrapper<DriveStatsListWeeklyHeader> header,
                             Context context,
                             String tag,
                             AnalyticsTracker tracker) {
        // The lambda reads the feature flag on every call, so onStart and setModels each see its
        // current value rather than one fixed at construction.
        this(application, subscribeScheduler, observeScheduler, header, context, tag,
                () -> isFeatureEnabled(context, tag), tracker);
    }

    private static boolean isFeatureEnabled(Context context, String tag) {
        return Features.isEnabled(context, "driveReportRedesign", tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after the base start, using the provider's value at this moment.
        header.getItem().setUseV3Layout(provider.isDriveReportRedesignEnabled());
    }

    @Override
    public ListItemWrapper<DriveStatsListWeeklyHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<DriveStatsListWeeklyHeader>>> observeSelected() {
        // Observable.empty completes at once without emitting, so selection subscribers get
        // nothing.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<DriveStatsListWeeklyHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<DriveStatsListWeeklyHeader>>> observeDeselected() {
        return deselectSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.titleStream = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    /**
     * The new rows are built in a separate list first, and only then copied into items. With three
     * models and shouldAddHeader true, items ends as three cells followed by one header row, four
     * entries in all. Nothing is published here; observers see the change only after notifyItems.
     */
    public void setModels(WeeklyEventStatsViewModel[] models, boolean shouldAddHeader) {
        List<ViewHolderModel> itemList = new ArrayList<>();
        // Old cells' click subscriptions are disposed before new cells subscribe, so clicks from
        // cells that were replaced are no longer forwarded.
        cellDisposables.clear();
        for (WeeklyEventStatsViewModel model : models) {
            DriveStatsListCell cell = new DriveStatsListCell(getHeader(), model,
                provider.isDriveReportRedesignEnabled(), tracker);
            ViewHolderModel item = new ViewHolderModel<>(cell);
            // Each call replaces the previous cells' subscriptions with ones for the new cells, and
            // their events are forwarded to the public subjects.
            cellDisposables.add(cell.eventTypeClicks().subscribe(eventType -> onEventTypeSelected(eventType)));
            cellDisposables.add(cell.moreInfoClicks().subscribe(event -> onMoreInfoClicked(event)));
            itemList.add(item);
        }
        // Clearing and refilling keeps the same list instance, so the reference returned by
        // getItems stays valid.
        items.clear();
        items.addAll(itemList);
        if (shouldAddHeader) {
            addHeader();
        }
    }

    private void onEventTypeSelected(WeeklyEventStatsViewModel.EventType eventType) throws Exception {
        String message = "User selected - " + eventType;
        // Pushes the cell's event type to subscribers of observeEventTypes.
        eventTypeSubject.onNext(eventType);
    }

    private void onMoreInfoClicked(MoreInfoEvent event) throws Exception {
        String message = "More info for - " + event;
        moreInfoSubject.onNext(event);
    }

    public Observable<WeeklyEventStatsViewModel.EventType> observeEventTypes() {
        return eventTypeSubject;
    }

    public Observable<MoreInfoEvent> observeMoreInfo() {
        return moreInfoSubject;
    }

    public void setViewModel(DriveReportViewModel2 viewModel) {
        header.getItem().setViewModel(viewModel);
    }

    public void notifyItems() {
        // Emits position 0 with the live item list and header; receivers see the list object
        // itself, not a snapshot.
        deselectSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    public void setTabs(List<TabModel> models, TabUi.TabModelSelectedListener listener) {
        header.getItem().setTabs(models, listener);
    }

    public void updateTabs(List<TabModel> models) {
        header.getItem().updateTabs(models);
    }

    public void setUseV3Layout(boolean useV3Layout) {
        header.getItem().setUseV3Layout(useV3Layout);
    }

    /**
     * Replaces the list with a single header row, so observers receive a one-entry list. The view
     * model is set before notifyItems, so the emitted header already carries it.
     */
    public void bindViewModel(DriveReportViewModel2 viewModelV3) {
        items.clear();
        addHeader();
        setViewModel(viewModelV3);
        notifyItems();
    }

    public Observable<Boolean> observeLoading() {
        // Loading state is observed through the header's week-change subject.
        return header.getItem().getWeekChangeSubject();
    }

    public void showLoading() {
        header.getItem().showLoading();
    }

    public void hideLoading() {
        header.getItem().hideLoading();
    }

    /**
     * Without data the header hides its stat cards.
     */
    public void setDataAvailable(boolean dataAvailable) {
        header.getItem().setCardsVisible(dataAvailable);
    }

    public void setInitialTabIndex(int tabIndex) {
        header.getItem().setInitialTabIndex(tabIndex);
    }

    private void addHeader() {
        DriveStatsListHeaderItem item = new DriveStatsListHeaderItem(getHeader());
        ViewHolderModel viewHolderModel = new ViewHolderModel<>(item);
        items.add(viewHolderModel);
    }

    private void subscribeToMoreInfo() {
        // Added to the base disposables, so this subscription lasts until the interactor is
        // disposed, unlike the per-call cell subscriptions.
        addDisposable(header.getItem().getMoreInfoSubject().subscribe(event -> onMoreInfoRequested(event)));
    }

    private void onMoreInfoRequested(MoreInfoEvent event) throws Exception {
        String message = "More info for - " + event;
        // Header requests go to the same subject as cell requests, so observeMoreInfo sees both
        // sources.
        moreInfoSubject.onNext(event);
    }

    // Supplies whether the redesigned drive report is enabled.
    public interface DriveReportRedesignProvider {

        /**
         * Queried in onStart and once for each cell built by setModels.
         */
        boolean isDriveReportRedesignEnabled();
    }

    /**
     * Emitted on moreInfoSubject by both the cells and the header item.
     */
    public enum MoreInfoEvent {
        HARD_BRAKING,
        SPEEDING,
        RAPID_ACCELERATION,
        DISTRACTED,
        TOTAL_DISTANCE,
        TOP_SPEED,
        TOTAL_DRIVES
    }
}
