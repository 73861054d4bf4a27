/*
 * Binds PremiumPostPurchaseLandingActivity. It stores title_text in the title field and attaches a
 * debounced click listener on action_button that calls onExplore. unbind clears the field and the
 * listener, and it throws if called again.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumPostPurchaseLandingActivity_ViewBinding implements Unbinder {
    private PremiumPostPurchaseLandingActivity target;

    private View actionButtonView;

    /**
     * The root is the window's decor view, so the activity's content view must be set first.
     */
    public PremiumPostPurchaseLandingActivity_ViewBinding(PremiumPostPurchaseLandingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PremiumPostPurchaseLandingActivity_ViewBinding(final PremiumPostPurchaseLandingActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
        View view;
        // The activity has no field for action_button. The view is kept only in actionButtonView
        // so that unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.action_button, "method 'onExplore'");
        actionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExplore();
            }
        });
    }

    @Override
    public void unbind() {
        PremiumPostPurchaseLandingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind throw.
        this.target = null;


        target.title = null;

        // Removes the listener, which releases its reference to the activity.
        actionButtonView.setOnClickListener(null);
        actionButtonView = null;
    }
}
