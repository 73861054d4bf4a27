/*
 * Keeps the rows of a per-member alert settings list for one circle and rebuilds them whenever a
 * circle id arrives on the shared subject. For each id, onStart stores the id and posts two
 * setting requests on the event bus. It then reads the first circle snapshot from the repository.
 * The subscriber refills cells with one battery row and one drive row per member, skipping the
 * excluded id, then adds one places row, and publishes the whole list on the stream returned by
 * observeDeselected. setTitleStream should be called before ids arrive, because member rows
 * capture circleIdSource when they are built.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.os.Bundle;
import android.view.View;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.circle_setting_store.CircleSettingEventEntity;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserAlertListPresenter
        extends BaseListInteractor<ViewHolderModel, ListItemWrapper<SettingListHeader>>
{

    /**
     * Set only by setTitleStream and handed to every member cell at build time. Cells built before
     * it is set receive null.
     */
    private Observable<String> circleIdSource;
    private final Subject<String> circleIdSubject;

    /**
     * The latest id from the subject. It is written inside switchMap before the repository lookup,
     * so buildMemberCells pairs members with the circle being built. It stays null until the first
     * id arrives.
     */
    private String circleId;

    private final com.miritec.model_store.repository.CircleRepository circleStore;
    private com.miritec.model_store.repository.CircleSettingFetcher memberSource;

    private String tag = getClass().getName();
    /**
     * Members whose id equals this value get no rows in either section.
     */
    private final String currentUserId;
    private final EventBus eventTracker;

    private final AnalyticsTracker analyticsTracker;

    /**
     * The same list instance is returned by getItems and carried in every ListUpdate. It is
     * cleared and refilled in place, so holders of an earlier reference see later rebuilds.
     */
    private final List<ViewHolderModel> cells = new ArrayList<>(5);
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> clickEvents =
            PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> toggleEvents =
            PublishSubject.create();
    /**
     * The only subject this class emits on; each full rebuild is published here.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> listUpdates =
            PublishSubject.create();

    /**
     * One shared header; getTitle reads its title from it.
     */
    private final ListItemWrapper<SettingListHeader> headerItem =
            new ListItemWrapper<>(new SettingListHeader());

    protected UserAlertListPresenter(Scheduler subscribeScheduler,
                                     Scheduler observeScheduler,
                                     CircleRepository circleStore,
                                     Subject<String> circleIdSubject,
                                     CircleSettingFetcher memberSource,
                                     String circleId,
                                     EventBus eventTracker,
                                     AnalyticsTracker analyticsTracker)
    {
        super(subscribeScheduler, observeScheduler);
        this.circleStore = circleStore;
        this.circleIdSubject = circleIdSubject;
        this.memberSource = memberSource;
        // The constructor's circleId argument is stored as the excluded member id. The circleId
        // field is filled only by the subscription in onStart.
        this.currentUserId = circleId;
        this.eventTracker = eventTracker;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public ListItemWrapper<SettingListHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeSelected() {
        return clickEvents;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeSelectionChanges() {
        return toggleEvents;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<SettingListHeader>>> observeDeselected() {
        return listUpdates;
    }

    @Override
    public void setTitleStream(Observable<String> circleIdSource) {
        this.circleIdSource = circleIdSource;
    }

    @Override
    public String getTitle() {
        return headerItem.getTitle();
    }

    @Override
    public void onStart() {
        // Registered through addDisposable so that onStop's dispose ends the subscription.
        addDisposable(
                circleIdSubject
                        .switchMap(new Function<String, Observable<CircleEntity>>() {
                            @Override
                            public Observable<CircleEntity> apply(String circleId) throws Exception {
                                // Must come before the lookup: the subscriber's buildMemberCells
                                // reads this field to build each member's setting identifier.
                                UserAlertListPresenter.this.circleId = circleId;

                                // Request the battery and completed drive alert settings for this circle
                                CircleSettingEventEntity lowBatteryEventEntity =
                                        new CircleSettingEventEntity(
                                                circleId, null,
                                                CircleSettingEventEntity.SettingType.BATTERY_ALERT);
                                Bundle lowBatteryBundle = new Bundle();
                                lowBatteryBundle
                                        .putParcelable("circle_setting_event_entity_key",
                                                       lowBatteryEventEntity);
                                // Both requests use event code 9 and the same bundle key. They
                                // differ only in the setting type, battery here and completed
                                // drive below.
                                eventTracker.emit(9, lowBatteryBundle);

                                CircleSettingEventEntity driveCompletedEventEntity =
                                        new CircleSettingEventEntity(
                                                circleId, null,
                                                CircleSettingEventEntity.SettingType.COMPLETED_DRIVE_ALERT);
                                Bundle driveCompleteBundle = new Bundle();
                                driveCompleteBundle
                                        .putParcelable("circle_setting_event_entity_key",
                                                       driveCompletedEventEntity);
                                eventTracker.emit(9, driveCompleteBundle);

                                // Fetch circle members
                                return circleStore
                                        .getCircle(new Identifier<>(circleId))
                                        .firstElement()
                                        .toObservable();
                            }
                        })
                        .subscribe(new Consumer<CircleEntity>() {
                            @Override
                            public void accept(CircleEntity circleEntity) throws Exception {
                                // Clearing first keeps rebuilds from stacking rows. Example: a
                                // circle of 3 members, one of them the excluded id, gives 2
                                // battery rows, then 2 drive rows, then 1 places row, 5 cells in
                                // all.
                                cells.clear();
                                cells.addAll(buildMemberCells(circleEntity,
                                                              UserAlertListCell.UserAlertType.BATTERY,
                                                              SettingListHeader.HeaderType.LOW_BATTERY_NOTIFICATIONS));
                                cells.addAll(buildMemberCells(circleEntity,
                                                              UserAlertListCell.UserAlertType.DRIVE,
                                                              SettingListHeader.HeaderType.SAFE_DRIVE_NOTIFICATIONS));
                                cells.add(buildPlacesItem());
                                // Position 0 with the complete list signals a whole-list
                                // replacement rather than a single-row change.
                                listUpdates.onNext(new ListUpdate<>(0, cells, getHeader()));
                            }
                        }));
    }

    /**
     * Builds the single places row, which has its own PLACE_NOTIFICATIONS header. Clicking it
     * posts event code 25 with an empty bundle.
     */
    private ViewHolderModel<UserAlertListPlacesCell> buildPlacesItem() {
        SettingListHeader header =
                new SettingListHeader(SettingListHeader.HeaderType.PLACE_NOTIFICATIONS);
        ListItemWrapper<SettingListHeader> wrapper = new ListItemWrapper<>(header);
        final UserAlertListPlacesCell cell = new UserAlertListPlacesCell(
                wrapper,
                UserAlertListCell.UserAlertType.PLACE,
                getObserveScheduler(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle detailBundle = new Bundle();
                        eventTracker.emit(25, detailBundle);
                    }
                },
                analyticsTracker);
        return new ViewHolderModel<>(cell);
    }

    /**
     * Builds one row per member except the excluded id. Each row gets its own header of
     * headerType, plus an identifier pairing the current circleId field with that member's id.
     * Every row shares the same setting fetcher, scheduler, id stream and tracker.
     */
    private Collection<? extends ViewHolderModel<UserAlertListCell>> buildMemberCells(
            CircleEntity circleEntity,
            UserAlertListCell.UserAlertType type,
            SettingListHeader.HeaderType headerType) {
        List<ViewHolderModel<UserAlertListCell>> cells = new ArrayList<>();
        for (final MemberEntity memberEntity : circleEntity.getMembers()) {
            String memberId = memberEntity.getId().getValue();
            // Skipping here is what drops the excluded member from both sections, since the method
            // runs once per section.
            if (memberId.equals(currentUserId)) {
                continue;
            }

            // Build circle setting identifier for the circle and the given member
            CircleSettingEntity.CircleSettingIdentifier idForMember =
                    new CircleSettingEntity.CircleSettingIdentifier(circleId, memberId);

            // Create item model
            SettingListHeader header = new SettingListHeader(headerType);
            ListItemWrapper<SettingListHeader> item =
                    new ListItemWrapper<>(header);

            UserAlertListCell cell = new UserAlertListCell(item,
                                                           memberEntity,
                                                           type,
                                                           memberSource,
                                                           getObserveScheduler(),
                                                           idForMember,
                                                           circleIdSource,
                                                           analyticsTracker);
            // Rows keep the order in which getMembers returns the members.
            cells.add(new ViewHolderModel<>(cell));

        }
        return cells;
    }

    /**
     * Undoes onStart: disposing ends the circle id subscription, so no further rebuilds reach
     * cells or listUpdates.
     */
    @Override
    public void onStop() {
        dispose();
    }
}
