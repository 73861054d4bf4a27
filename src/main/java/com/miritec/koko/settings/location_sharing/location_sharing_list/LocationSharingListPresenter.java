/*
 * Drives one section of the location-sharing list by keeping the section header and an ordered
 * list of cell models. Callers fill the list with addMemberCell or addSettingCell, empty it with
 * clearCells and push it to observers with publishCells. Setting cells are wired at creation to
 * post analytics events whenever their id observable emits. Those subscriptions are collected so
 * onStop can dispose them along with each cell. The subjects are PublishSubjects, so a subscriber
 * sees only updates emitted after it subscribes.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.circle_setting_store.CircleSettingEventEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSharingListPresenter extends
        BaseListInteractor<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>> {
    private static final String TAG = "e";

    private final ListItemWrapper<LocationSharingListHeader> header;

    /**
     * getItems returns this list directly, so callers see later additions and clears; order is
     * insertion order.
     */
    private final List<ViewHolderModel<LocationSharingListCell>> cells = new ArrayList<>();
    private final HashMap<String, LocationSharingListCell> cellsById = new HashMap<>();

    private final PublishSubject<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> cellClickSubject =
            PublishSubject.create();

    private final PublishSubject<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> cellChangeSubject =
            PublishSubject.create();

    /**
     * Only publishCells emits on this subject, and callers reach it through observeDeselected.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> refreshSubject =
            PublishSubject.create();

    private CircleSettingFetcher circleStore;

    /**
     * Set through setTitleStream and handed to each setting cell created afterwards; cells built
     * before that call receive null.
     */
    private Observable<String> circleIdObservable;

    private String circleId;

    private final EventBus analytics;

    private final AnalyticsTracker tracker;

    protected LocationSharingListPresenter(Scheduler subscribeOnScheduler,
                                           Scheduler observerOnScheduler,
                                           ListItemWrapper<LocationSharingListHeader> header,
                                           CircleSettingFetcher circleStore,
                                           String circleId,
                                           EventBus analytics,
                                           AnalyticsTracker tracker
    ) {
        super(subscribeOnScheduler, observerOnScheduler);
        this.circleStore = circleStore;
        this.circleId = circleId;
        this.header = header;
        this.analytics = analytics;
        this.tracker = tracker;

    }

    @Override
    public ListItemWrapper<LocationSharingListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<LocationSharingListCell>> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> observeSelected() {
        return cellClickSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> observeSelectionChanges() {
        return cellChangeSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<LocationSharingListCell>, ListItemWrapper<LocationSharingListHeader>>> observeDeselected() {
        return refreshSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.circleIdObservable = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Disposes this presenter's own subscriptions first, then each cell. The list itself is not
     * cleared, so the same cells remain unless clearCells is called.
     */
    @Override
    public void onStop() {
        dispose();
        for (ViewHolderModel<LocationSharingListCell> cellModel : cells) {
            cellModel.getItem().dispose();
        }
    }

    /**
     * Member cells take the string form of the member's id as their cell id. They get no store,
     * scheduler or subscriptions, unlike setting cells.
     */
    public void addMemberCell(MemberEntity memberEntity) {
        final LocationSharingListCell cell = new LocationSharingListCell(getHeader(),
                memberEntity.getId().toString(), memberEntity, circleId);
        final ViewHolderModel<LocationSharingListCell> cellModel = new ViewHolderModel<>(cell);
        cells.add(cellModel);
    }

    /**
     * First posts a location-sharing setting event for this id and circle on the bus, before the
     * cell exists. It then builds the cell with the store, the observe scheduler and a setting
     * identifier made of id and circle id. Both subscriptions on the cell's id observable go
     * through addDisposable, so onStop releases them.
     */
    public void addSettingCell(
            MemberEntity memberEntity,
            final String id) {
        CircleSettingEventEntity circleSettingEventEntity = new CircleSettingEventEntity(id, circleId,
                        CircleSettingEventEntity.SettingType.LOCATION_SHARING_SETTING);
        Bundle bundle = new Bundle();
        bundle.putParcelable("circle_setting_event_entity_key", circleSettingEventEntity);
        analytics.emit(9, bundle);
        final LocationSharingListCell cell = new LocationSharingListCell(getHeader(),
                id, memberEntity, circleIdObservable, circleId, circleStore, getObserveScheduler(),
                new CircleSettingEntity.CircleSettingIdentifier(id, circleId));
        // Logs the same fixed tracker event each time the id observable emits, whatever id it
        // carries.
        addDisposable(cell.getIdObservable()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        trackAccess(s);
                    }

                    public void trackAccess(String id) throws Exception {
                        tracker.logEvent("settings-location-sharing-accessed", "action", "location-sharing-changed");
                    }
                })
        );
        // Posts a circle-changed event for each emitted id; errors from the observable are routed
        // to handleError.
        addDisposable(cell.getIdObservable()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String id) throws Exception {
                        postCircleChangedEvent(id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        handleError(e);
                    }
                }));
        final ViewHolderModel<LocationSharingListCell> cellModel = new ViewHolderModel<>(cell);
        cells.add(cellModel);
    }

    private void postCircleChangedEvent(String id) throws Exception {
        // The circle id is left empty and the type is CIRCLE_CHANGED. The event goes out on the
        // same bus code as the setting event in addSettingCell.
        CircleSettingEventEntity circleSettingEventEntity = new CircleSettingEventEntity(id, "",
                CircleSettingEventEntity.SettingType.CIRCLE_CHANGED);
        Bundle bundle = new Bundle();
        bundle.putParcelable("circle_setting_event_entity_key", circleSettingEventEntity);
        analytics.emit(9, bundle);
    }

    private static void handleError(Throwable throwable) throws Exception {
        throwable.getLocalizedMessage();
    }

    /**
     * Emits the live cells list with the header and 0 as the first argument.
     */
    public void publishCells() {
        refreshSubject.onNext(new ListUpdate<>(0, cells, getHeader()));
    }

    /**
     * Cells removed here are not disposed, and subscriptions added for them stay registered until
     * onStop.
     */
    public void clearCells() {
        cells.clear();
    }
}
