/*
 * Binds MapFueUpsellDialog's views by id: it fills the three TextView fields and attaches
 * debouncing click listeners that call the free-trial handler and the two close handlers, and
 * unbind reverses all of this. Each lookup is required and throws when the id is missing, so every
 * upsell layout variant must contain header_text, item_1, start_free_trial_btn, dismiss_top and
 * dismiss_bottom.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class MapFueUpsellDialog_ViewBinding implements Unbinder {
  private MapFueUpsellDialog target;

  /**
   * Clickable views are kept so unbind can detach their listeners.
   */
  private View freeTrialView;

  private View dismissTopView;

  private View dismissBottomView;

  public MapFueUpsellDialog_ViewBinding(final MapFueUpsellDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_free_trial_btn, "field 'startFreeTrialBtn' and method 'onClickFreeTrial'");
    target.startFreeTrialBtn = Utils.castView(view, R.id.start_free_trial_btn, "field 'startFreeTrialBtn'", TextView.class);
    freeTrialView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFreeTrial();
      }
    });
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.bodyText1 = Utils.findRequiredViewAsType(source, R.id.item_1, "field 'bodyText1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dismiss_top, "method 'onClickCloseTop'");
    dismissTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCloseTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.dismiss_bottom, "method 'onClickCloseBottom'");
    dismissBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCloseBottom();
      }
    });
  }

  @Override
  public void unbind() {
    MapFueUpsellDialog target = this.target;
    // A second unbind throws. The target is set to null before the fields are cleared, so the
    // binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startFreeTrialBtn = null;
    target.headerText = null;
    target.bodyText1 = null;

    // Clearing the listeners removes the views' references to the dialog through them.
    freeTrialView.setOnClickListener(null);
    freeTrialView = null;
    dismissTopView.setOnClickListener(null);
    dismissTopView = null;
    dismissBottomView.setOnClickListener(null);
    dismissBottomView = null;
  }
}
