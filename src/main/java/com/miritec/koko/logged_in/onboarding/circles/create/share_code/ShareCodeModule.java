/*
 * Builds the share-code presenter and, in one step, the router and interactor. It wires the
 * interactor into both, so presenter lifecycle calls reach it. The interactor is only available
 * after provideRouter has run.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.app.Application;
import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class ShareCodeModule {

    /**
     * Set by provideRouter and null before it; getInteractor returns this field as it is.
     */
    protected ShareCodeInteractor interactor;

    ShareCodeInteractor getInteractor() {
        return interactor;
    }

    /**
     * Creates a new presenter on every call.
     */
    ShareCodePresenter providePresenter() {
        return new ShareCodePresenter();
    }

    ShareCodeRouter provideRouter(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler,
                                  ShareCodePresenter presenter, CircleCodesStateManager store,
                                  Observable<CircleEntity> circleEntityObservable,
                                  Context context, AnalyticsTracker analyticsTracker,
                                  PublishSubject<ActivityEvent> activityEvents,
                                  CreateInteractor.ScreenNavigator createNavigator) {
        ShareCodeRouter router = new ShareCodeRouter(application, presenter);
        interactor =
                new ShareCodeInteractor(subscribeScheduler, observeScheduler, router, presenter, store,
                        circleEntityObservable, context, analyticsTracker, activityEvents, createNavigator);
        // The presenter forwards its lifecycle and button actions to the interactor, so the
        // interactor must be wired in before any view attaches.
        presenter.setInteractor(interactor);
        router.addChild(interactor);

        return router;
    }
}
