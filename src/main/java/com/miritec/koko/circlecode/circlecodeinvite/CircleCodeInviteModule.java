/*
 * Builds the invite screen's parts by hand. A single menu-click subject is shared as both subject
 * and observable. provideRouter builds the router and the interactor together and links them to
 * the presenter, and getInteractor returns the interactor stored by that call.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.content.Context;
import android.view.MenuItem;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class CircleCodeInviteModule {
    /**
     * Both getters return this one instance, so items pushed through the subject reach every
     * subscriber of the observable.
     */
    private PublishSubject<MenuItem> menuItemSubject = PublishSubject.create();

    CircleCodesStateManager provideCircleCodeManager(Context context) {
        // Builds a new manager on every call; nothing here keeps or shares it.
        return new CircleCodesStateManager(context);
    }

    /**
     * Null until provideRouter runs, so getInteractor depends on that call order.
     */
    private CircleCodeInviteInteractor interactor;


    public CircleCodeInviteInteractor getInteractor() {
        return interactor;
    }

    public InvitePresenter providePresenter(PublishSubject<MenuItem> menuItemSubject) {
        // Each call creates a new presenter around the given subject.
        return new InvitePresenter<>(menuItemSubject);
    }

    public InviteRouter provideRouter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                      InvitePresenter presenter,
                                      CircleCodesStateManager circleCodes,
                                      Observable<MenuItem> menuItemObservable,
                                      Observable<CircleEntity> circleObservable,
                                      Context context,
                                      AnalyticsTracker analytics,
                                      PublishSubject<ActivityEvent> activityEvents,
                                      EventBus activityLauncher,
                                      Flowable<MemberEntity> memberObservable) {

        // The router and the interactor are built around the same presenter passed in, and both
        // the presenter and the router receive the interactor through setRouter.
        InviteRouter router = new InviteRouter(presenter);


        interactor = new CircleCodeInviteInteractor(subscribeScheduler,
                observeScheduler,
                router,
                presenter,
                circleCodes,
                menuItemObservable,
                circleObservable,
                context,
                analytics,
                activityEvents,
                activityLauncher,
                memberObservable);
        presenter.setRouter(interactor);
        router.setRouter(interactor);
        return router;
    }


    public Observable<MenuItem> getMenuItemObservable() {
        return menuItemSubject;
    }

    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }
}
