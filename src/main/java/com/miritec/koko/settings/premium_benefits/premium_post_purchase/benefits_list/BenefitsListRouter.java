/*
 * Ties a BenefitsListPresenter to the app component through ListItemPresenter and adds nothing of
 * its own.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_list.model.ListItemPresenter;

public class BenefitsListRouter extends ListItemPresenter<BenefitsListPresenter> {

    public BenefitsListRouter(AppComponent appComponent, BenefitsListPresenter interactor) {
        super(appComponent, interactor);
    }
}
