/*
 * Passes lifecycle events and tier choices from a PrePurchaseView to a PremiumPrePurchasePresenter
 * held as the interactor, and pushes cards, pager positions and card screens back to whichever
 * view is attached. selectTier forwards to the interactor's startTrial, and showTier to its
 * selectTier. The interactor must be set through setInteractor before the view attaches, since
 * onAttach and onDetach call it directly.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import androidx.annotation.NonNull;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.List;

public class PrePurchasePresenter<V extends PrePurchaseView> extends LifecyclePresenter<V> {
  PremiumPrePurchasePresenter interactor;

  public void setInteractor(PremiumPrePurchasePresenter interactor) {
    this.interactor = interactor;
  }

  @Override
  public void onAttach(@NonNull V view) {
    interactor.onStart();
  }

  @Override
  public void onDetach(@NonNull V view) {
    interactor.onStop();
  }

  public void showCards(@NonNull List<PremiumPrePurchasePresenter.CardModel> cardModelList) {
    // Calls made while no view is attached are dropped rather than queued.
    if (getView() != null) {
      getView().setCardModels(cardModelList);
    }
  }

  public void selectTier(@NonNull CircleFeatures.PremiumTier premiumTier) {
    interactor.startTrial(premiumTier);
  }

  public void showTier(@NonNull CircleFeatures.PremiumTier tier) {
    interactor.selectTier(tier);
  }

  public void showCard(ViewState viewState, boolean replace) {
    if (getView() != null) {
      getView().showCard(viewState, replace);
    }
  }

  public void setPagerPosition(int position) {
    if (getView() != null) {
      getView().setPagerPosition(position);
    }
  }

  public int getPagerPosition() {
    // With no view attached this reports page 0.
    return getView() != null ? getView().getPagerPosition() : 0;
  }
}
