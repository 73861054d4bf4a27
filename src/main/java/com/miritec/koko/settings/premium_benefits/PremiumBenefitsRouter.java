/*
 * Opens the follow-up premium screens for the interactor. Each show method builds the next
 * screen's injector, builder or component from the app component and passes the resulting router,
 * screen or model to the given presenter's renderState. It also holds the interactor set by the
 * module, which getInteractor returns.
 */
package com.miritec.koko.settings.premium_benefits;

import android.app.Application;

import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseBuilder;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenInteractor;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class PremiumBenefitsRouter extends BaseRouter {

    private PremiumBenefitsInteractor interactor;
    private final AppComponent application;

    @Override
    public PremiumBenefitsInteractor getInteractor() {
        return getPremiumBenefitsInteractor();
    }

    public void setInteractor(PremiumBenefitsInteractor interactor) {
        this.interactor = interactor;
    }

    public PremiumBenefitsRouter(Application application) {
        // The application must also implement AppComponent, or this cast throws ClassCastException
        // at construction.
        this.application = (AppComponent) application;
    }

    public PremiumBenefitsInteractor getPremiumBenefitsInteractor() {
        return interactor;
    }

    public void showPostPurchase(LifecyclePresenter presenter) {
        presenter.renderState(new PremiumPostPurchaseInjector(application).createRouter());
    }

    /**
     * Benefits info and premium status are set on the pre-purchase presenter before createScreen,
     * so the screen is built with both already in place.
     */
    public void showPrePurchase(LifecyclePresenter presenter,
                                PremiumBenefitsInteractor.PremiumBenefitsInfo premiumBenefitsInfo,
                                PremiumStatus status) {
        PremiumPrePurchaseBuilder builder = new PremiumPrePurchaseBuilder(application);
        PremiumPrePurchasePresenter prePurchasePresenter = builder.getPresenter();
        prePurchasePresenter.setBenefitsInfo(premiumBenefitsInfo);
        prePurchasePresenter.setPremiumStatus(status);
        presenter.renderState(builder.createScreen());
    }

    /**
     * The screen interactor gets info, status and the tier flag before the model is rendered, and
     * isTierSub goes to setTierFromInfo unchanged.
     */
    public void showPremiumScreen(LifecyclePresenter<?> view,
                                  PremiumBenefitsInteractor.PremiumBenefitsInfo premiumBenefitsInfo,
                                  PremiumStatus premiumStatus,
                                  boolean isTierSub) {
        PremiumScreenComponent component = new PremiumScreenComponent(application);

        PremiumScreenInteractor interactor = component.getInteractor();
        interactor.setBenefitsInfo(premiumBenefitsInfo);
        interactor.setPremiumStatus(premiumStatus);
        interactor.setTierFromInfo(isTierSub);

        view.renderState(component.provideModel());
    }
}
