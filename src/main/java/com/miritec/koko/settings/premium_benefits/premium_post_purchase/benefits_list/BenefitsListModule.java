/*
 * Builds the benefits list router together with its presenter from two schedulers, a context and a
 * circle stream.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class BenefitsListModule {

    BenefitsListPresenter presenter;

    public BenefitsListRouter provideRouter(Application application,
                                            Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,
                                            Context context,
                                            Observable<CircleEntity> circleSource) {
        // Each call replaces the stored presenter with a new one, so the field only refers to the
        // latest router's presenter.
        presenter = new BenefitsListPresenter(subscribeScheduler, observeScheduler, circleSource, context);
        // The cast needs the Application to also implement AppComponent; otherwise it throws
        // ClassCastException.
        return new BenefitsListRouter((AppComponent)application, presenter);
    }
}
