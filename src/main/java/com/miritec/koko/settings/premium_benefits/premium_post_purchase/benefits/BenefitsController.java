/*
 * Pairs a BenefitsPresenter with the app component as a list item presenter; all list behaviour
 * comes from ListItemPresenter.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BenefitsController extends ListItemPresenter<BenefitsPresenter> {

    public BenefitsController(AppComponent hostApp, BenefitsPresenter interactor) {
        super(hostApp, interactor);
    }
}
