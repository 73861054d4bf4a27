/*
 * ButterKnife binder for PremiumUpsellPriceSwitcher. The constructor finds the five annotated
 * views by id in source and assigns them to the target's fields, and unbind sets them back to
 * null. Each lookup is required, so a missing id or a view of a different type throws while
 * binding.
 */
package com.miritec.kokocore.utils;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class PremiumUpsellPriceSwitcher_ViewBinding implements Unbinder {
  private PremiumUpsellPriceSwitcher target;

  public PremiumUpsellPriceSwitcher_ViewBinding(PremiumUpsellPriceSwitcher target) {
    // Searches the target's own view tree.
    this(target, target);
  }

  public PremiumUpsellPriceSwitcher_ViewBinding(PremiumUpsellPriceSwitcher target, View source) {
    this.target = target;

    target.tvLeftPrice = Utils.findRequiredViewAsType(source, R.id.price_left, "field 'tvLeftPrice'", TextView.class);
    target.tvRightPrice = Utils.findRequiredViewAsType(source, R.id.price_right, "field 'tvRightPrice'", TextView.class);
    target.tvLongTermSubDuration = Utils.findRequiredViewAsType(source, R.id.long_term_sub_duration, "field 'tvLongTermSubDuration'", TextView.class);
    target.tvDiscountPercentage = Utils.findRequiredViewAsType(source, R.id.discount_percentage, "field 'tvDiscountPercentage'", TextView.class);
    target.switchLayout = Utils.findRequiredViewAsType(source, R.id.switch_layout, "field 'switchLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    PremiumUpsellPriceSwitcher target = this.target;
    // unbind may run only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null before the fields, so the binder stops holding the view.
    this.target = null;

    target.tvLeftPrice = null;
    target.tvRightPrice = null;
    target.tvLongTermSubDuration = null;
    target.tvDiscountPercentage = null;
    target.switchLayout = null;
  }
}
