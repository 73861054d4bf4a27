/*
 * Opens the screens that follow the pre-purchase step and hands each one to the
 * PrePurchasePresenter given at construction. The interactor it exposes is null until
 * setInteractor is called.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.app.Application;

import androidx.annotation.NonNull;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.model_store.base.localstore.CircleFeatures;

public class PrePurchaseRouter extends BaseRouter<PremiumPrePurchasePresenter> {
  private PremiumPrePurchasePresenter interactor;
  private final AppComponent appComponent;
  private final PrePurchasePresenter presenter;

  @Override
  public PremiumPrePurchasePresenter getInteractor() {
    return interactor;
  }

  public void setInteractor(PremiumPrePurchasePresenter interactor) {
    this.interactor = interactor;
  }

  public PrePurchaseRouter(@NonNull Application app, @NonNull PrePurchasePresenter presenter) {
    // The Application must also implement AppComponent, or this cast throws ClassCastException.
    // The component seeds every injector built here.
    this.appComponent = (AppComponent) app;
    this.presenter = presenter;
  }

  public void showPostPurchase(boolean replace) {
    // A new injector, and so a new router, is built on each call.
    PremiumPostPurchaseInjector injector = new PremiumPostPurchaseInjector(appComponent);
    presenter.showCard(injector.createRouter(), replace);
  }

  void launchPremiumBenefits(@NonNull CircleFeatures.PremiumTier premiumTier) {
    // TIER_2 maps to DRIVE_REPORTS, and any other tier maps to EXTENDED_HISTORY.
    CircleFeatures.PremiumFeature feature =
        premiumTier == CircleFeatures.PremiumTier.TIER_2 ? CircleFeatures.PremiumFeature.DRIVE_REPORTS
            : CircleFeatures.PremiumFeature.EXTENDED_HISTORY;
    PremiumBenefitsInteractor interactor =
        new PremiumBenefitsInjector(appComponent).getPresenter().getInteractor();
    // Info, view and carousel flag are all set before onStart() is called. The view the interactor
    // reports to is this router's presenter.
    interactor.setInfo(new PremiumBenefitsInteractor.PremiumBenefitsInfo(feature, false,
        "settings-premium-benefits"));
    interactor.setView(presenter);
    interactor.setShowCarousel(true);
    interactor.onStart();
  }
}
