/*
 * Connects the six views of SafetyDashboardTooltipView to their ids in the source view, and clears
 * them again in unbind. Each lookup throws IllegalStateException if its id is missing or the view
 * found has a different type, so the layout must contain all six views with matching types.
 */
package com.miritec.koko.safety_dashboard.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class SafetyDashboardTooltipView_ViewBinding implements Unbinder {
    private SafetyDashboardTooltipView target;

    public SafetyDashboardTooltipView_ViewBinding(SafetyDashboardTooltipView target) {
        // The target serves as its own source view.
        this(target, target);
    }

    public SafetyDashboardTooltipView_ViewBinding(SafetyDashboardTooltipView target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R2.id.iv_image, "field 'image'", ImageView.class);
        target.tvBodyText = Utils.findRequiredViewAsType(source, R2.id.tv_body, "field 'tvBodyText'", TextView.class);
        target.llArrowWrapper = Utils.findRequiredViewAsType(source, R2.id.ll_tooltip_arrow_wrapper, "field 'llArrowWrapper'", LinearLayout.class);
        target.tvMaybeLater = Utils.findRequiredViewAsType(source, R2.id.tv_maybe_later, "field 'tvMaybeLater'", TextView.class);
        target.tvLearnMore = Utils.findRequiredViewAsType(source, R2.id.tv_learn_more, "field 'tvLearnMore'", TextView.class);
        target.button = Utils.findRequiredViewAsType(source, R2.id.btn_got_it, "field 'button'", Button.class);
    }

    @Override
    public void unbind() {
        SafetyDashboardTooltipView target = this.target;
        // A second unbind throws, because the first one already cleared target. Only the six view
        // fields are nulled; the subjects and queue are left as they are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.tvBodyText = null;
        target.llArrowWrapper = null;
        target.tvMaybeLater = null;
        target.tvLearnMore = null;
        target.button = null;
    }
}
