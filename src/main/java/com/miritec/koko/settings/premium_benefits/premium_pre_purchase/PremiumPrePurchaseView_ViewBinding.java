/*
 * Finds the pager and page indicator by id under a source view and assigns them to the target's
 * fields. If either is missing or of the wrong type, ButterKnife's findRequiredViewAsType fails.
 * unbind nulls both fields and the stored target.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PremiumPrePurchaseView_ViewBinding implements Unbinder {
    private PremiumPrePurchaseView target;

    public PremiumPrePurchaseView_ViewBinding(PremiumPrePurchaseView target) {
        // The one-argument form looks the views up under the target itself.
        this(target, target);
    }

    public PremiumPrePurchaseView_ViewBinding(PremiumPrePurchaseView target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.premium_offering_view_pager, "field 'viewPager'", ViewPager.class);
        target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.premium_offering_page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PremiumPrePurchaseView target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.pageIndicator = null;
    }
}
