/*
 * Binds a PremiumUpsellDrivingDialog to its inflated layout. The two buttons are looked up, cast
 * to TextView and stored in the dialog. Each of them, along with the close icon, gets a debounced
 * click listener that forwards to the dialog. unbind undoes this and may be called only once.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumUpsellDrivingDialog_ViewBinding implements Unbinder {
  private PremiumUpsellDrivingDialog target;

  private View viewBtnFreeTrial;

  private View viewBtnLearnMore;

  private View viewBackIcon;

  public PremiumUpsellDrivingDialog_ViewBinding(PremiumUpsellDrivingDialog target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view that is not a TextView, throws here with a message naming the field.
    view = Utils.findRequiredView(source, R.id.btn_free_trial, "field 'btnFreeTrial' and method 'onClickFreeTrial'");
    target.btnFreeTrial = Utils.castView(view, R.id.btn_free_trial, "field 'btnFreeTrial'", TextView.class);
    viewBtnFreeTrial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFreeTrial();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_learn_more, "field 'btnLearnMore' and method 'onClickLearnMore'");
    target.btnLearnMore = Utils.castView(view, R.id.btn_learn_more, "field 'btnLearnMore'", TextView.class);
    viewBtnLearnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLearnMore();
      }
    });
    // Only a listener is set for the close icon, since the dialog has no field for it.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'onClickClose'");
    viewBackIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumUpsellDrivingDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFreeTrial = null;
    target.btnLearnMore = null;

    // Detaching the listeners releases the dialog that each anonymous listener holds.
    viewBtnFreeTrial.setOnClickListener(null);
    viewBtnFreeTrial = null;
    viewBtnLearnMore.setOnClickListener(null);
    viewBtnLearnMore = null;
    viewBackIcon.setOnClickListener(null);
    viewBackIcon = null;
  }
}
