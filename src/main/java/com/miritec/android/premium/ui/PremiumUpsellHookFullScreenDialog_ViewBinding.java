/*
 * Connects PremiumUpsellHookFullScreenDialog to its layout. The constructor finds the free-trial,
 * learn-more and back views, stores the first two in the dialog's fields, and sends clicks on all
 * three to its handler methods. unbind reverses this and may run only once.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumUpsellHookFullScreenDialog_ViewBinding implements Unbinder {
  private PremiumUpsellHookFullScreenDialog target;

  private View freeTrialButtonView;

  private View learnMoreButtonView;

  private View backIconView;

  public PremiumUpsellHookFullScreenDialog_ViewBinding(final PremiumUpsellHookFullScreenDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_free_trial, "field 'btnFreeTrial' and method 'onClickFreeTrial'");
    target.btnFreeTrial = Utils.castView(view, R.id.btn_free_trial, "field 'btnFreeTrial'", TextView.class);
    freeTrialButtonView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, so rapid taps
    // call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFreeTrial();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_learn_more, "field 'btnLearnMore' and method 'onClickLearnMore'");
    target.btnLearnMore = Utils.castView(view, R.id.btn_learn_more, "field 'btnLearnMore'", TextView.class);
    learnMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLearnMore();
      }
    });
    // The back icon has no field; its view is kept only so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'onClickClose'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumUpsellHookFullScreenDialog target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners leaves the views holding no reference to the dialog.
    target.btnFreeTrial = null;
    target.btnLearnMore = null;

    freeTrialButtonView.setOnClickListener(null);
    freeTrialButtonView = null;
    learnMoreButtonView.setOnClickListener(null);
    learnMoreButtonView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
