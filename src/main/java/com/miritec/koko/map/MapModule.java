/*
 * Builds the map feature's objects with plain constructors. A renderer feeds the avatar builder,
 * an activity-event subject feeds the surface presenter, and the surface presenter plus the other
 * inputs feed the base presenter and then the options presenter. Each method returns a new
 * instance per call, with nothing cached.
 */
package com.miritec.koko.map;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

public class MapModule {
    /**
     * These methods are package-private, so only same-package callers such as the factories here
     * can reach them.
     */
    BitmapRenderer provideAvatarUtils() {
        return new BitmapRenderer();
    }

    AvatarBitmapBuilder provideAvatarBitmapBuilder(BitmapRenderer renderer) {
        return new AvatarBitmapBuilder(renderer);
    }

    /**
     * The surface presenter subscribes to the subject in its constructor. Because a PublishSubject
     * does not replay, events published before this call never reach it.
     */
    MapPresenter2<MapView2> provideMapPresenter(PublishSubject<ActivityEvent> subject) {
        return new MapPresenter2<>(subject);
    }

    MapPresenter provideBasePresenter(Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      MapPresenter2<MapView2> mPresenter,
                                      Flowable<List<MemberEntity>> membersObservable,
                                      Observable<CircleEntity> circleObservable,
                                      EventBus appCore,
                                      ShakeFeedbackManager activityUtils,
                                      Context context,
                                      String circleId,
                                      AnalyticsTracker locationUtils,
                                      PlaceRepository store,
                                      PlaceItemSource mapItem,
                                      AvatarBitmapBuilder avatarBuilder) {
        // The diamond lets the compiler infer MapPresenter's type argument. The thirteen inputs
        // are passed through in the order they arrive.
        return new MapPresenter<>(subscribeScheduler, observeScheduler, mPresenter,
                membersObservable, circleObservable, appCore, activityUtils, context,
                circleId, locationUtils, store, mapItem, avatarBuilder);
    }

    OptionsMapPresenter<MapPresenter> provideOptionsPresenter(Application app,
                                                              MapPresenter2<MapView2> presenter,
                                                              MapPresenter basePresenter) {
        // The options presenter casts app to AppComponent and calls setBasePresenter with
        // basePresenter. An application not implementing AppComponent throws ClassCastException,
        // and the surface presenter ends up linked to this basePresenter.
        return new OptionsMapPresenter<>(app, presenter, basePresenter);
    }
}
