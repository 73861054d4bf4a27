/*
 * Finds view_pager and circle_page_indicator under a root view and stores them in
 * PremiumPostPurchaseActivity's fields. No click handlers are bound, so unbind only clears those
 * two fields.
 */
package com.miritec.android.premium.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PremiumPostPurchaseActivity_ViewBinding implements Unbinder {
    private PremiumPostPurchaseActivity target;

    /**
     * Uses the window's decor view as the root, so the content view must be set before binding.
     */
    public PremiumPostPurchaseActivity_ViewBinding(PremiumPostPurchaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PremiumPostPurchaseActivity_ViewBinding(PremiumPostPurchaseActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'indicator'", CirclePageIndicator.class);
    }

    @Override
    public void unbind() {
        PremiumPostPurchaseActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.viewPager = null;
        target.indicator = null;
    }
}
