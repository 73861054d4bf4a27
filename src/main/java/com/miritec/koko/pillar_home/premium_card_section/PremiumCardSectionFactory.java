/*
 * Creates the premium card presenter together with the section that drives it. The application
 * must also be the AppComponent.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import android.app.Application;
import android.content.Context;

import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

/**
 * Generates the premium card cell and gets the data resources for it
 */
public class PremiumCardSectionFactory {
    private PremiumCardSection section;

    PremiumCardCell create(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler,
                           Observable<CircleEntity> circleSubscriber,
                           PublishSubject<PremiumCheckout> upgradeRequestSubscriber,
                           Flowable<CirclePremiumState> premiumSource,
                           Context context,
                           InAppMessenger premiumUtils,
                           PremiumInAppBillingManager billingManager) {
        // The presenter receives whatever section the field holds at this point. The field is then
        // replaced with a new section built around this presenter.
        PremiumCardCell presenter = new PremiumCardCell((AppComponent) application, section);
        section = new PremiumCardSection(subscribeScheduler, observeScheduler, presenter, circleSubscriber, upgradeRequestSubscriber,
                premiumSource, context, premiumUtils, billingManager);
        return presenter;
    }
}
