/*
 * Router for the history screen that builds on MapRouter with one extra route: the
 * extended-history paywall, which HistoryInteractor opens when the user steps back past the
 * allowed range.
 */
package com.miritec.koko.history;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;

public class HistoryScreenPresenter extends MapRouter {

    public HistoryScreenPresenter(AppComponent activityLevelComponent,
                                  HistoryPresenter presenter,
                                  HistoryInteractor interactor) {
        super(activityLevelComponent, presenter, interactor);
    }

    void showHistoryPaywall() {
        PremiumBenefitsHelper.showPremiumBenefits(builder, CircleFeatures.PremiumFeature.EXTENDED_HISTORY, presenter, false, "end-of-history");
    }

}
