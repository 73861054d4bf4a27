/*
 * Looks up the activity's view pager and page indicator by id inside a root view, the window's
 * decor view by default, and stores them in the activity's fields. unbind clears those fields and
 * its own target, so a second call throws.
 */
package com.miritec.android.premium.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PremiumPostPurchasePLUSActivity_ViewBinding implements Unbinder {
  private PremiumPostPurchasePLUSActivity target;

  public PremiumPostPurchasePLUSActivity_ViewBinding(PremiumPostPurchasePLUSActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PremiumPostPurchasePLUSActivity_ViewBinding(PremiumPostPurchasePLUSActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout without these views fails right here.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'indicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    PremiumPostPurchasePLUSActivity target = this.target;
    // Guards against a second unbind once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
  }
}
