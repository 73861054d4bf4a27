/*
 * Creates the avatar header's pieces. providePresenter makes a new presenter on every call.
 * provideRouter builds the router and, as a side effect, the interactor that getInteractor returns
 * afterwards. Router, presenter and interactor are linked to one another inside provideRouter.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class AvatarHeaderModule {

    /**
     * Null until provideRouter runs; each provideRouter call replaces it.
     */
    AvatarHeaderInteractor interactor;

    public AvatarHeaderInteractor getInteractor() {
        return interactor;
    }

    public AvatarHeaderPresenter providePresenter() {
        return new AvatarHeaderPresenter();
    }

    public AvatarHeaderRouter provideRouter(
            Application application,
            Scheduler subscribeOn,
            Scheduler observeOn,
            AvatarHeaderPresenter presenter,
            Context context,
            MemberRepository memberStore) {

        AvatarHeaderRouter router =
                new AvatarHeaderRouter(application, presenter);

        interactor =
                new AvatarHeaderInteractor(subscribeOn, observeOn,
                        router, presenter, context, memberStore);

        // The presenter must have its interactor before any lifecycle callback, because each typed
        // overload calls the interactor directly.
        presenter.setInteractor(interactor);

        router.setHeaderPresenter(presenter);
        return router;
    }
}
