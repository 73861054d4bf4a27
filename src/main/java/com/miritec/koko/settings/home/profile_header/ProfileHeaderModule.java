/*
 * Creates the presenter and, in one step, the router and interactor, giving the interactor to the
 * presenter and the presenter to the router as its listener. The module keeps the interactor so
 * that a separate provider can hand out that same instance.
 */
package com.miritec.koko.settings.home.profile_header;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class ProfileHeaderModule {

    ProfileHeaderInteractor interactor;

    /**
     * Returns null until createRouter has run; each later createRouter call replaces it.
     */
    public ProfileHeaderInteractor getInteractor() {
        return interactor;
    }

    public ProfileHeaderPresenter createPresenter() {
        return new ProfileHeaderPresenter();
    }

    // Builds the router and interactor and links them to the presenter
    public ProfileHeaderRouter createRouter(Application application,
                                            Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,
                                            ProfileHeaderPresenter presenter,
                                            Context context,
                                            MemberRepository store,
                                            String circleId) {
        ProfileHeaderRouter router = new ProfileHeaderRouter(application, presenter);
        interactor = new ProfileHeaderInteractor(subscribeScheduler, observeScheduler,
                router, presenter, context,
                store, circleId);
        // The presenter calls into its interactor when a view attaches, so this link must exist
        // before then.
        presenter.setInteractor(interactor);
        router.setListener(presenter);
        return router;
    }
}
