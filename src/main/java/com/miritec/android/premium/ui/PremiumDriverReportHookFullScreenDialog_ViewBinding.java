/*
 * Wires the dialog's layout to its fields and click handlers. The constructor looks up the two
 * buttons and the back icon in the given root, stores them in the target's fields or its own, and
 * attaches debouncing listeners that call the target's handlers. unbind reverses all of it and may
 * run only once.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumDriverReportHookFullScreenDialog_ViewBinding implements Unbinder {
    private PremiumDriverReportHookFullScreenDialog target;

    private View viewFreeTrial;
    private View viewLearnMore;
    private View viewBackIcon;

    public PremiumDriverReportHookFullScreenDialog_ViewBinding(final PremiumDriverReportHookFullScreenDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout; the quoted text names the field and method
        // in that error.
        view = Utils.findRequiredView(source, R.id.btn_free_trial, "field 'btnFreeTrial' and method 'onClickFreeTrial'");
        target.btnFreeTrial = Utils.castView(view, R.id.btn_free_trial, "field 'btnFreeTrial'", TextView.class);
        viewFreeTrial = view;
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFreeTrial();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_learn_more, "field 'btnLearnMore' and method 'onClickLearnMore'");
        target.btnLearnMore = Utils.castView(view, R.id.btn_learn_more, "field 'btnLearnMore'", TextView.class);
        viewLearnMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLearnMore();
            }
        });
        // The back icon has no field in the dialog, only a click handler, so only the view
        // reference kept here needs clearing later.
        view = Utils.findRequiredView(source, R.id.back_icon, "method 'onClickClose'");
        viewBackIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind() {
        PremiumDriverReportHookFullScreenDialog target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnFreeTrial = null;
        target.btnLearnMore = null;

        // Detaching listeners drops the anonymous classes' references to the dialog, which the
        // views would otherwise keep alive.
        viewFreeTrial.setOnClickListener(null);
        this.viewFreeTrial = null;
        viewLearnMore.setOnClickListener(null);
        this.viewLearnMore = null;
        viewBackIcon.setOnClickListener(null);
        this.viewBackIcon = null;
    }
}
