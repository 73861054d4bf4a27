/*
 * Binding for PremiumPlusFUEActivity: it looks up the pager and indicator as required views of the
 * expected types and assigns them to the activity, and unbind clears them once.
 */
package com.miritec.android.premium.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PremiumPlusFUEActivity_ViewBinding implements Unbinder {
    private PremiumPlusFUEActivity target;

    public PremiumPlusFUEActivity_ViewBinding(PremiumPlusFUEActivity target) {
        // Without an explicit root, lookups use the window's decor view, which contains the
        // content set on the activity.
        this(target, target.getWindow().getDecorView());
    }

    public PremiumPlusFUEActivity_ViewBinding(PremiumPlusFUEActivity target, View source) {
        this.target=target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'indicator'", CirclePageIndicator.class);
    }

    @Override
    public void unbind() {
        PremiumPlusFUEActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.indicator = null;
    }
}
