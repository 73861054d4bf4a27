/*
 * Supplies the circles step's interactor, a screen listener bound to it, its router and a
 * circle-code state manager built from a Context.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import android.app.Application;
import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Scheduler;

import javax.inject.Named;

@Module
public class CirclesModule {

    //region constructor
    public CirclesModule() {
    }
    //endregion

    //region providers
    @Provides
    CirclesInteractor provideInteractor(@Named("subscribeScheduler") Scheduler subscribeScheduler, @Named("observeScheduler") Scheduler observeScheduler, CirclesRouter circlesRouter) {
        // The two schedulers are told apart by their @Named qualifiers, so bindings under exactly
        // these names must exist in the graph.
        return new CirclesInteractor(subscribeScheduler, observeScheduler, circlesRouter);
    }

    @Provides
    CirclesInteractor.ScreenListener provideScreenListener(CirclesInteractor interactor) {
        // The listener is an inner instance of this interactor, so its callbacks act on that
        // interactor's circles router.
        return interactor.new ScreenListener();
    }

    @Provides
    CirclesRouter provideRouter(Application application) {
        return new CirclesRouter(application);
    }

    @Provides
    CircleCodesStateManager provideCircleCodes(Context context) {
        return new CircleCodesStateManager(context);
    }
    //endregion
}
