/*
 * Ties a BenefitsCardPresenter to the app component by passing both to the ListItemPresenter base;
 * it adds no behavior of its own.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class BenefitsCardRouter extends ListItemPresenter<BenefitsCardPresenter> {
    public BenefitsCardRouter(AppComponent applicationComponent, BenefitsCardPresenter presenter) {
        super(applicationComponent, presenter);
    }
}
