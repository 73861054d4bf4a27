package com.miritec.koko.utilities;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.model_store.base.localstore.CircleFeatures;

/**
 * Builds a new injector and interactor on every call. The info and view are set before onStart is
 * called, and nothing is kept between calls.
 */
public class PremiumBenefitsHelper {
    /**
     * Show the premium benefits screen
     *
     * @param appComponent    App component.
     * @param premiumFeature  The feature that led to this screen.
     * @param controller      The presenter of the view in context.
     * @param isInviteFlow    Is it coming from an invite flow.
     * @param selectedSection The section that was selected to lead to this premium benefits flow.
     */
    public static void showPremiumBenefits(AppComponent appComponent,
            CircleFeatures.PremiumFeature premiumFeature,
            LifecyclePresenter<?> controller,
            boolean isInviteFlow,
            String selectedSection) {
        // Create the interactor to show the premium benefits screen.
        PremiumBenefitsInteractor premiumBenefitsInteractor =
                new PremiumBenefitsInjector(appComponent).getPresenter().getInteractor();
        // Update its info
        premiumBenefitsInteractor.setInfo(new PremiumBenefitsInteractor.PremiumBenefitsInfo(
                premiumFeature,
                isInviteFlow,
                selectedSection));
        // Set the view in context
        premiumBenefitsInteractor.setView(controller);
        // Start it
        premiumBenefitsInteractor.onStart();
    }
}
