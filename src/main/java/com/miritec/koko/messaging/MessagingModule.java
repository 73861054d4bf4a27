package com.miritec.koko.messaging;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;

import io.reactivex.Scheduler;

/**
 * Wires the messaging launcher's presenter, router and interactor together. Subclasses replace
 * the interactor by overriding provideRouter.
 */
public class MessagingModule {
    /**
     * The interactor built by the last provideRouter call.
     */
    protected MessagingInteractor interactor;

    public LaunchMessagingPresenter providePresenter() {
        return new LaunchMessagingPresenter<>();
    }

    public LaunchMessagingRouter provideRouter(Scheduler subscribeScheduler,
                                               Scheduler observeScheduler,
                                               LaunchMessagingPresenter presenter,
                                               EventBus eventBus,
                                               Context context) {
        LaunchMessagingRouter router = new LaunchMessagingRouter(presenter);
        interactor = new MessagingInteractor(subscribeScheduler, observeScheduler, router, presenter, eventBus,
                context);
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }
}
