/*
 * Builds the benefits list pair: a BenefitsPresenter fed by the circle stream, and a
 * BenefitsController that wraps it, linked both ways.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BenefitsModule {

    BenefitsPresenter presenter;

    public BenefitsController createPresenter(Application hostApp,
                                        Scheduler subscribeOnScheduler,
                                        Scheduler observeOnScheduler,
                                        Observable<CircleEntity> circleStream,
                                        Context context) {

        presenter = new BenefitsPresenter(subscribeOnScheduler, observeOnScheduler, circleStream, context);
        // The application must implement AppComponent, or this cast throws ClassCastException.
        BenefitsController controller = new BenefitsController((AppComponent) hostApp, presenter);
        // The back reference is set only after the controller exists; the presenter needs it when
        // the drive-reports button is clicked.
        presenter.setController(controller);
        return controller;
    }
}
