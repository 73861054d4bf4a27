/*
 * Supplies the join flow's objects: one router and one interactor per fragment scope, plus a new
 * screen handler bound to that interactor on each request. The interactor depends on the router,
 * so asking for a handler can build both.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import android.app.Application;

import com.miritec.koko.di.FragmentScope;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

import javax.inject.Named;

@Module
public class JoinModule {
    /**
     * Unscoped, so each injection gets a new handler, but every handler calls the same scoped
     * interactor's router.
     */
    @Provides
    JoinInteractor.JoinScreenHandler provideScreenHandler(JoinInteractor interactor) {
        return interactor.new JoinScreenHandler();
    }
    @Provides
    @FragmentScope
    JoinInteractor provideJoinInteractor(@Named("subscribeScheduler") Scheduler subscribeScheduler,
                                         @Named("observeScheduler") Scheduler observeScheduler,
                                         JoinRouter router,
                                         CirclesInteractor.ScreenListener screenListener) {
        return new JoinInteractor(subscribeScheduler,observeScheduler, router, screenListener);
    }

    @Provides
    @FragmentScope
    JoinRouter provideRouter(Application application) {
        return new JoinRouter(application);
    }

}
