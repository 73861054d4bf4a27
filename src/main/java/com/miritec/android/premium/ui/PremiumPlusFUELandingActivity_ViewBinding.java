/*
 * Binds PremiumPlusFUELandingActivity's views. It finds btn_explore and message_body under the
 * given root, stores them in the activity's fields, and routes explore clicks to onExplore. unbind
 * clears both fields and the click listener, and it throws if called twice.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumPlusFUELandingActivity_ViewBinding implements Unbinder {
    private PremiumPlusFUELandingActivity target;

    private View btnExploreView;

    /**
     * Searches the window's decor view, so the activity's content view must already be set when
     * this runs.
     */
    public PremiumPlusFUELandingActivity_ViewBinding(PremiumPlusFUELandingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PremiumPlusFUELandingActivity_ViewBinding(final PremiumPlusFUELandingActivity target, View source) {
        this.target = target;

        View view;
        // The button is fetched as a plain View first. The same reference then fills the field and
        // is kept for removing the listener in unbind.
        view = Utils.findRequiredView(source, R.id.btn_explore, "field 'btnExplore' and method 'onExplore'");
        target.btnExplore = Utils.castView(view, R.id.btn_explore, "field 'btnExplore'", TextView.class);
        btnExploreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExplore();
            }
        });
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", TextView.class);
    }

    @Override
    public void unbind() {
        PremiumPlusFUELandingActivity target = this.target;
        // Nulling target marks the binding as cleared; any later unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.btnExplore = null;
        target.messageBody = null;

        // Removing the listener releases the anonymous class's hold on the activity.
        btnExploreView.setOnClickListener(null);
        btnExploreView = null;
    }
}
