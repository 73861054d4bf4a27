/*
 * Connects a PremiumUpsellDialog to the views of its inflated layout. The constructor looks up
 * each required view by id, stores the typed views in the dialog's fields and attaches click
 * listeners that call the dialog's free-trial, learn-more and close methods. unbind reverses this,
 * and it works only once.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumUpsellDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private PremiumUpsellDialog target;

  private View viewBtnFreeTrial;

  private View viewBtnLearnMore;

  private View viewBackIcon;

  public PremiumUpsellDialog_ViewBinding(PremiumUpsellDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_free_trial, "field 'btnFreeTrial' and method 'onClickFreeTrial'");
    target.btnFreeTrial = Utils.castView(view, R.id.btn_free_trial, "field 'btnFreeTrial'", TextView.class);
    viewBtnFreeTrial = view;
    // The debouncing listener ignores taps that follow another too closely, so a quick double tap
    // calls the handler once.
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
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'imgIcon'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.dialog_main, "field 'layout'", LinearLayout.class);
    // The close icon has no field in the dialog; it is kept here only so unbind can remove its
    // listener.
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
    // Copied to a local so the dialog's fields can still be cleared after this.target is nulled.
    PremiumUpsellDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFreeTrial = null;
    target.btnLearnMore = null;
    target.imgIcon = null;
    target.textTitle = null;
    target.textMessage = null;
    target.layout = null;

    // Removing the listeners drops the views' references to the dialog, which each anonymous
    // listener holds.
    viewBtnFreeTrial.setOnClickListener(null);
    viewBtnFreeTrial = null;
    viewBtnLearnMore.setOnClickListener(null);
    viewBtnLearnMore = null;
    viewBackIcon.setOnClickListener(null);
    viewBackIcon = null;
  }
}
