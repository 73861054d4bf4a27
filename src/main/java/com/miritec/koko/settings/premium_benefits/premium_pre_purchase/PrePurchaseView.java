/*
 * Screen surface the PrePurchasePresenter drives: card screens to show or replace, the card list
 * for the pager, and the pager's current page.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import java.util.List;

public interface PrePurchaseView extends MvpView {
  void showCard(ViewState viewState, boolean replace);

  void setCardModels(List<PremiumPrePurchasePresenter.CardModel> cardModels);

  int getPagerPosition();

  void setPagerPosition(int position);
}
