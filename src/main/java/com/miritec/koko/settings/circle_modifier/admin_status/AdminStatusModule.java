/*
 * Provides the router and builds the interactor and presenter together, because each needs the
 * other. The interactor is created first, and its list queue is passed into the presenter. The
 * presenter is then registered as the router's listener and attached back to the interactor.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.Scheduler;

public class AdminStatusModule {

    /**
     * Set only by provideInteractor, so getPresenter returns null until that method has run; each
     * later call replaces it.
     */
    protected AdminStatusPresenter presenter;

    AdminStatusPresenter getPresenter(){
        return presenter;
    }

    AdminStatusRouter provideRouter(){
        return new AdminStatusRouter();
    }

    AdminStatusInteractor provideInteractor(Application application, Scheduler subscribeScheduler,
                                              Scheduler observeScheduler,
                                              AdminStatusRouter router,
                                              CircleRepository circleManager,
                                              String userId,
                                              MemberStore memberStore,
                                              Context context) {

        AdminStatusInteractor interactor = new AdminStatusInteractor(application, router);

        presenter = new AdminStatusPresenter(subscribeScheduler,
                observeScheduler, circleManager, userId, router, interactor, interactor.createInteractorQueue(), memberStore, context);
        // These links are made after construction because the presenter's constructor already
        // needs the interactor.
        router.setListener(presenter);
        interactor.addChild(presenter);
        return interactor;
    }
}
