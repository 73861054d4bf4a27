/*
 * Builds the location-sharing settings list from two section presenters, one for the user's own
 * location sharing and one for circle member status. Each presenter wraps its own header but
 * shares the same schedulers, store, circle id, event bus and tracker. The presenters go into a
 * queue that fixes their order. provideInteractor hands that queue to a new interactor, together
 * with the application viewed as the app component.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class LocationSharingListModule {

    public Queue<LocationSharingListPresenter> providePresenters(Scheduler subscribeOnScheduler,
                                                                 Scheduler observeOnScheduler,
                                                                 CircleSettingFetcher circleStore,
                                                                 String circleId,
                                                                 EventBus analytics,
                                                                 AnalyticsTracker tracker
    ) {

        // The header type selects which section this presenter renders; the second section below
        // repeats the same steps with CIRCLE_MEMBER_STATUS.
        LocationSharingListHeader yourLocationHeader =
                new LocationSharingListHeader(SettingListHeader.HeaderType.YOUR_LOCATION_SHARING);
        ListItemWrapper<LocationSharingListHeader> yourLocationWrapper =
                new ListItemWrapper<>(yourLocationHeader);
        LocationSharingListPresenter yourLocationPresenter = new LocationSharingListPresenter(
                subscribeOnScheduler,
                observeOnScheduler,
                yourLocationWrapper,
                circleStore,
                circleId, analytics, tracker);

        LocationSharingListHeader memberStatusHeader =
                new LocationSharingListHeader(SettingListHeader.HeaderType.CIRCLE_MEMBER_STATUS);
        ListItemWrapper<LocationSharingListHeader> memberStatusWrapper =
                new ListItemWrapper<>(memberStatusHeader);
        LocationSharingListPresenter memberStatusPresenter = new LocationSharingListPresenter(
                subscribeOnScheduler,
                observeOnScheduler,
                memberStatusWrapper,
                circleStore,
                circleId, analytics, tracker);

        // The capacity of 2 matches the two presenters added below. ArrayBlockingQueue.add throws
        // IllegalStateException when full, so a third section needs a larger capacity.
        Queue<LocationSharingListPresenter> presenterQueue = new ArrayBlockingQueue<>(2);
        presenterQueue.add(yourLocationPresenter);
        presenterQueue.add(memberStatusPresenter);

        return presenterQueue;
    }

    /**
     * The cast throws ClassCastException unless the Application instance also implements
     * AppComponent.
     */
    LocationSharingListInteractor provideInteractor(Application application,
                                                    Queue<LocationSharingListPresenter> presenters) {
        return new LocationSharingListInteractor(((AppComponent) application), presenters);
    }
}
