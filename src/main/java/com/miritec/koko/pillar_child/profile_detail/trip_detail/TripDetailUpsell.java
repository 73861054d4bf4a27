/*
 * Router for the trip detail screen that passes the application, cast to AppComponent, and both
 * presenters to MapRouter, then opens the premium benefits flow for a chosen feature. The
 * application must implement AppComponent or construction throws ClassCastException.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;

public class TripDetailUpsell extends MapRouter {
    private TripDetailPresenter tripDetailPresenter;

    public TripDetailUpsell(Application application, TripDetailPresenter2 presenter, TripDetailPresenter tripDetailPresenter) {
        super((AppComponent) application, presenter, tripDetailPresenter);
        this.tripDetailPresenter = tripDetailPresenter;
    }

    /**
     * Builds the screen with the builder and presenter inherited from MapRouter; upsellSource is
     * passed through unchanged.
     */
    public void showPremiumUpsell(CircleFeatures.PremiumFeature feature, String upsellSource) {
        PremiumBenefitsHelper.showPremiumBenefits(this.builder, feature, this.presenter, false, upsellSource);
    }

}
