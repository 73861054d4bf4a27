/*
 * ButterKnife binding that fills CardCarouselLayout's pager, dot indicator and counter from the
 * source view, and sets all three back to null on unbind.
 */
package com.miritec.kokocore.card;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;
import com.viewpagerindicator.CirclePageIndicator;

public class CardCarouselLayout_ViewBinding implements Unbinder {
    private CardCarouselLayout target;

    public CardCarouselLayout_ViewBinding(CardCarouselLayout target) {
        this(target, target);
    }

    public CardCarouselLayout_ViewBinding(CardCarouselLayout target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from source or the view there has a different
        // type, so a layout without any one of them fails during construction.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.pageIndicatorBottom = Utils.findRequiredViewAsType(source, R.id.page_indicator_bottom, "field 'pageIndicatorBottom'", CirclePageIndicator.class);
        target.pageIndicatorTop = Utils.findRequiredViewAsType(source, R.id.page_indicator_top, "field 'pageIndicatorTop'", TextView.class);
    }

    @Override
    public void unbind() {
        CardCarouselLayout target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.pageIndicatorBottom = null;
        target.pageIndicatorTop = null;
    }
}
