/*
 * Binds the premium carousel's pager and page indicator, and clears them on unbind.
 */
package com.miritec.koko.safety.crash_detection;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.miritec.koko.R2;
import com.viewpagerindicator.CirclePageIndicator;

public class CrashDetectionPremiumCardsView_ViewBinding implements Unbinder {
  private CrashDetectionPremiumCardsView target;

  public CrashDetectionPremiumCardsView_ViewBinding(CrashDetectionPremiumCardsView target) {
    // Uses the view itself as the source, since its layout is inflated into it.
    this(target, target);
  }

  public CrashDetectionPremiumCardsView_ViewBinding(CrashDetectionPremiumCardsView target,
      View source) {
    this.target = target;

    // Ids the layout lacks, or views of another type, fail here, so both fields are set once
    // construction succeeds.
    target.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.ec_view_pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.ec_page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    CrashDetectionPremiumCardsView target = this.target;
    // Clearing the target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pageIndicator = null;
  }
}
