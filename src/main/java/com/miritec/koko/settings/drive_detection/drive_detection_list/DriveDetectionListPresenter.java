/*
 * Interactor behind the drive detection list. onStart reads device support and analysis state from
 * DriveAnalysisManager, builds a switch cell and a description cell, puts them in items and emits
 * the list on refreshSubject, which observeDeselected returns. The switch cell pushes toggles into
 * switchStream, and onStart subscribes to it so each value reaches setAnalysisEnabled on the
 * observe scheduler. onStop calls the base class's dispose().
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class DriveDetectionListPresenter extends BaseListInteractor<ViewHolderModel,
        ListItemWrapper<SettingListHeader>> {

    /**
     * getItems returns this same list; onStart clears and refills it instead of replacing it, so
     * anyone holding the reference sees the new cells.
     */
    private final List<ViewHolderModel> items;
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
            updateSubject
            = PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
            dismissSubject
            = PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
            refreshSubject = PublishSubject.create();
    /**
     * Header returned by getHeader and sent with each list update; getTitle reads its title.
     */
    private final ListItemWrapper<SettingListHeader> headerItem;
    private final AnalyticsTracker analytics;
    private final DriveAnalysisManager driveAnalysisManager;
    private Observable<String> title;
    /**
     * Created once, so every cell built by onStart shares it; as a BehaviorSubject it replays the
     * last toggle to each new subscriber.
     */
    private io.reactivex.subjects.Subject<Boolean> switchStream;

    protected DriveDetectionListPresenter(Scheduler subscribeScheduler,
                                          Scheduler observeScheduler, AnalyticsTracker tracker,
                                          DriveAnalysisManager manager) {
        super(subscribeScheduler, observeScheduler);
        items = new ArrayList<>();
        headerItem = new ListItemWrapper<>(new SettingListHeader());
        analytics = tracker;
        driveAnalysisManager = manager;
        switchStream = io.reactivex.subjects.BehaviorSubject.create();
    }

    @Override
    public ListItemWrapper<SettingListHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
    observeSelected() {
        return updateSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
    observeSelectionChanges() {
        return dismissSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>>
    observeDeselected() {
        // Of the three subjects, only this one receives updates from this class, in onStart.
        return refreshSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        // The stored stream goes to the cell built by the next onStart; if it was never set, the
        // cell gets null.
        this.title = titleStream;
    }

    @Override
    public String getTitle() {
        return headerItem.getTitle();
    }

    @Override
    public void onStart() {
        boolean isSupported = driveAnalysisManager.isDeviceSupported();
        // Example: supported true and analysis inactive give an unchecked switch; supported false
        // makes both flags false, and the cell shows the unsupported state.
        boolean isAnalysisAndSupported = isSupported && driveAnalysisManager.isAnalysisActive();
        List<ViewHolderModel> newItems = new ArrayList<>();
        DriveDetectionListHeader header = new DriveDetectionListHeader();
        // Both cells share this one wrapper, so their keys differ only by class name.
        ListItemWrapper<DriveDetectionListHeader> listHeader = new ListItemWrapper<>(header);
        DriveDetectionListCell driveDetectionListCell =
                new DriveDetectionListCell(listHeader, isAnalysisAndSupported, isSupported, title,
                        analytics);
        ViewHolderModel driveDetectionItem = new ViewHolderModel<>(driveDetectionListCell);
        driveDetectionListCell.setSwitchSubject(switchStream);
        DriveDetectionDescriptionCell driveDetectionDescriptionCell =
                new DriveDetectionDescriptionCell(listHeader);
        ViewHolderModel driveDetectionDescription = new
                ViewHolderModel<>(driveDetectionDescriptionCell);
        newItems.add(driveDetectionItem);
        newItems.add(driveDetectionDescription);
        // Replacing rather than appending keeps items at exactly two entries after any number of
        // starts.
        items.clear();
        items.addAll(newItems);
        // Subscribers of observeDeselected get the two-item list with the SettingListHeader
        // wrapper. Below, each onStart adds another switchStream subscription, so one left over
        // from an earlier start would make every toggle reach setAnalysisEnabled once per
        // subscription. A new subscription also first receives the last toggle from the
        // BehaviorSubject.
        refreshSubject.onNext(new ListUpdate<>(0, items, getHeader()));
        // Switch toggles from the cell are forwarded to the drive analysis manager.
        addDisposable(switchStream.subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                .subscribe((Consumer<Boolean>) driveAnalysisManager::setAnalysisEnabled));
    }

    @Override
    public void onStop() {
        // Counterpart to the addDisposable call in onStart.
        dispose();
    }
}
