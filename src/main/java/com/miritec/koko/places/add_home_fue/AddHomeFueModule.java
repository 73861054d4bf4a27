/*
 * Supplies the three collaborators of the add-home screen: a view-facing presenter, an interactor
 * built from schedulers, streams and repositories, and a router that joins the two. The circle id
 * is fixed when the module is constructed and passed to every interactor it creates, so callers
 * never supply it per call. The presenter has to exist first, because both the interactor and the
 * router take it as an argument, and the router also takes the interactor.
 */
package com.miritec.koko.places.add_home_fue;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class AddHomeFueModule {

    /**
     * Captured once and appended as the last constructor argument of every interactor built here.
     */
    private final String circleId;

    public AddHomeFueModule(String circleId) {
        this.circleId = circleId;
    }

    public AddHomeFuePresenter2<AddHomeFueView2> createPresenter() {
        return new AddHomeFuePresenter2<>();
    }

    /**
     * Builds a new interactor on each call; nothing is cached here, so any sharing of instances
     * depends on the caller. The arguments map in order onto the AddHomeFuePresenter constructor,
     * with circleId added last.
     */
    public AddHomeFuePresenter<AddHomeFueRouter> createInteractor(Scheduler ioScheduler,
                                                                  Scheduler mainScheduler,
                                                                  AddHomeFuePresenter2<AddHomeFueView2> presenter,
                                                                  EventBus eventBus,
                                                                  Context context,
                                                                  Observable<CircleEntity> circleObservable,
                                                                  PublishSubject<ActivityEvent> activityEventBusObservable,
                                                                  String currentUserId,
                                                                  ReverseGeocodeRepository placeStore,
                                                                  ShakeFeedbackManager utils) {
        return new AddHomeFuePresenter<>(ioScheduler,
                mainScheduler,
                presenter,
                eventBus,
                context,
                circleObservable,
                activityEventBusObservable,
                currentUserId,
                placeStore,
                utils,
                circleId);
    }

    /**
     * The router gets both the presenter and the interactor, and its constructor links them by
     * handing the interactor to the presenter.
     */
    public AddHomeFueRouter createRouter(Application application,
                                         AddHomeFuePresenter2<AddHomeFueView2> presenter,
                                         AddHomeFuePresenter<AddHomeFueRouter> interactor) {
        return new AddHomeFueRouter(application, presenter, interactor);
    }
}
