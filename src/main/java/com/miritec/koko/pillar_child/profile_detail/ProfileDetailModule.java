/*
 * Supplies the profile detail presenter and router and, while building the router, creates the
 * interactor that links them.
 */
package com.miritec.koko.pillar_child.profile_detail;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class ProfileDetailModule {
    ProfileDetailInteractor interactor;

    ProfileDetailPresenter providePresenter() {
        // Returns a new presenter on every call.
        return new ProfileDetailPresenter<>();
    }

    ProfileDetailRouter provideRouter(
            Application application,
            Scheduler mainScheduler,
            Scheduler ioScheduler,
            ProfileDetailPresenter presenter,
            Observable<ProfileRecord> recordObservable) {
        // The presenter and router both get the same interactor; each call builds a new one and
        // replaces the interactor field.
        ProfileDetailRouter router = new ProfileDetailRouter(application, presenter);
        this.interactor = new ProfileDetailInteractor(mainScheduler, ioScheduler, router, presenter, recordObservable);
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);

        return router;
    }
}
