/*
 * Dagger module for the screen. It provides a new screen per request and builds the interactor and
 * presenter together, linking interactor, presenter and screen to one another. The presenter is
 * stored in a field and handed out later by getPresenter, so provideInteractor must run before
 * anything asks for the presenter.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Named;

@Module
public class PremiumPostPurchaseModule  {
    /**
     * Null until provideInteractor runs; after that it holds the presenter built by the most
     * recent call.
     */
    private PremiumPostPurchasePresenter presenter;

    @Provides
    public PremiumPostPurchasePresenter getPresenter() {
        return presenter;
    }

    @Provides
    PremiumPostPurchaseScreen provideScreen() {
        return new PremiumPostPurchaseScreen();
    }

    // also builds the presenter handed out by getPresenter()
    @Provides
    PremiumPostPurchaseInteractor provideInteractor(Application application,
                                                    @Named("main") final Scheduler subscribeScheduler,
                                                    @Named("ui") final Scheduler observeScheduler,
                                                    PremiumPostPurchaseScreen view, Observable<CircleEntity> circleObs) {
        PremiumPostPurchaseInteractor presenter = new PremiumPostPurchaseInteractor(application, view);
        // createInteractorQueue builds and caches the interactor's sections here, before the
        // presenter takes the resulting queue.
        this.presenter = new PremiumPostPurchasePresenter(subscribeScheduler, observeScheduler, presenter.createInteractorQueue(), view, presenter, circleObs, application.getApplicationContext());
        presenter.setPresenter(this.presenter);
        view.setListener(this.presenter);
        return presenter;
    }
}
