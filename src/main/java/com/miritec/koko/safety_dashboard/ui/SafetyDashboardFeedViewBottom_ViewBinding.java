/*
 * Connects SafetyDashboardFeedViewBottom's flexView to the selector_flex_view child of the source
 * view, throwing if that view is missing or is not a FlexboxLayout. unbind nulls the field, and a
 * second unbind throws IllegalStateException.
 */
package com.miritec.koko.safety_dashboard.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.miritec.koko.R2;

public class SafetyDashboardFeedViewBottom_ViewBinding implements Unbinder {
    private SafetyDashboardFeedViewBottom target;

    public SafetyDashboardFeedViewBottom_ViewBinding(SafetyDashboardFeedViewBottom target) {
        // The target serves as its own source view.
        this(target, target);
    }

    public SafetyDashboardFeedViewBottom_ViewBinding(SafetyDashboardFeedViewBottom target, View source) {
        this.target = target;

        target.flexView = Utils.findRequiredViewAsType(source, R2.id.selector_flex_view, "field 'flexView'", FlexboxLayout.class);
    }

    @Override
    public void unbind() {
        SafetyDashboardFeedViewBottom target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flexView = null;
    }
}
