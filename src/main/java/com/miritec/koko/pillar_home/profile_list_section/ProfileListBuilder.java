/*
 * Assembles the profile list section: buildRouter creates a ProfileListPresenter from the given
 * dependencies plus a new Clock, stores it in the presenter field, and returns a ProfileListRouter
 * that wraps that presenter together with the application.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.utils360.Clock;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class ProfileListBuilder{

    /**
     * Replaced on every buildRouter call, so it refers only to the presenter of the latest router.
     */
    private ProfileListPresenter presenter;

    ProfileListRouter buildRouter(Application application,
                               Scheduler subscribeScheduler,
                               Scheduler observeScheduler,
                               Observable<CircleEntity> circleStream,
                               MemberRepository locationStore,
                               AnalyticsTracker analyticsTracker,
                               EventBus eventBus,
                               String circleId,
                               KokoV4NetworkApi networkApi,
                               Context context,
                               SelectionListener onceFlags) {
        // The Clock is created here rather than passed in; the presenter reads it to keep
        // member-location analytics events 24 hours apart.
        presenter = new ProfileListPresenter(subscribeScheduler,
                observeScheduler,
                circleStream,
                locationStore,
                analyticsTracker,
                eventBus,
                circleId,
                networkApi,
                context,
                new Clock(),
                onceFlags);
        // The cast needs the given Application to implement AppComponent; otherwise it throws
        // ClassCastException.
        return new ProfileListRouter((AppComponent) application,
                presenter);
    }
}
