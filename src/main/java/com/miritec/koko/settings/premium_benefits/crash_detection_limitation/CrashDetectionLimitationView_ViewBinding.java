/*
 * Wires the layout's child views into the fields of CrashDetectionLimitationView and clears them
 * again, following the ButterKnife binding pattern. The constructors look up each id in the source
 * view and assign it to its field. Unbind nulls every field and may run only once.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.NonSwipeableViewPager;

public class CrashDetectionLimitationView_ViewBinding implements Unbinder {
    private CrashDetectionLimitationView target;

    public CrashDetectionLimitationView_ViewBinding(CrashDetectionLimitationView target) {
        // Uses the target itself as the view to search, as when a custom view binds its own
        // inflated children.
        this(target, target);
    }

    public CrashDetectionLimitationView_ViewBinding(CrashDetectionLimitationView target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing, and the typed
        // lookups also throw if the view has the wrong type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", NonSwipeableViewPager.class);
        target.groupCarWithGradient = Utils.findRequiredViewAsType(source, R.id.group_car_with_gradient, "field 'groupCarWithGradient'", Group.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.gradient = Utils.findRequiredView(source, R.id.gradient_background, "field 'gradient'");
        target.ivCarCollision = Utils.findRequiredView(source, R.id.iv_car_collision, "field 'ivCarCollision'");
        target.featureList = Utils.findRequiredView(source, R.id.feature_list, "field 'featureList'");
    }

    @Override
    public void unbind() {
        CrashDetectionLimitationView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw instead of quietly running again.
        this.target = null;

        target.viewPager = null;
        target.groupCarWithGradient = null;
        target.btnNext = null;
        target.tvTitle = null;
        target.gradient = null;
        target.ivCarCollision = null;
        target.featureList = null;
    }
}
