/*
 * Builds the messaging router and a MessageThreadListPresenter as its interactor, then points both
 * the launch presenter and the router at that interactor before returning the router.
 */
package com.miritec.android.koko.messaging;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.messaging.LaunchMessagingPresenter;
import com.miritec.koko.messaging.LaunchMessagingRouter;
import com.miritec.koko.messaging.MessagingModule;

import io.reactivex.Scheduler;

public class MessagingFactory extends MessagingModule {

    @Override
    public LaunchMessagingRouter provideRouter(Scheduler subscribeScheduler,
                                               Scheduler observeScheduler,
                                               LaunchMessagingPresenter presenter,
                                               EventBus eventBus,
                                               Context context) {
        LaunchMessagingRouter router = new LaunchMessagingRouter(presenter);
        interactor = new MessageThreadListPresenter(subscribeScheduler, observeScheduler, router, presenter, eventBus,
                context);
        // The router has to exist before the interactor, whose constructor takes it, so these
        // back-references are set afterwards to close the cycle.
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }
}
