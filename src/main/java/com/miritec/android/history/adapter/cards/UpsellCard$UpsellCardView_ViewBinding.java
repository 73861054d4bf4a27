/*
 * Binds the upsell card view's header, body, end text, hook container and trial button fields to
 * their views, and clears them again on unbind.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class UpsellCard$UpsellCardView_ViewBinding implements Unbinder {
    private UpsellCard.UpsellCardView target;

    /**
     * The card view is its own layout root, so it serves as both the target and the view searched.
     */
    public UpsellCard$UpsellCardView_ViewBinding(UpsellCard.UpsellCardView target) {
        this(target, target);
    }

    /**
     * Each lookup throws if its id is missing or has the wrong type, naming the field in the
     * message.
     */
    public UpsellCard$UpsellCardView_ViewBinding(UpsellCard.UpsellCardView target, View source) {
        this.target = target;

        target.upgradeHeader = Utils.findRequiredViewAsType(source, R.id.upgrade_header, "field 'upgradeHeader'", TextView.class);
        target.upgradeText = Utils.findRequiredViewAsType(source, R.id.upgrade_text, "field 'upgradeText'", TextView.class);
        target.endText = Utils.findRequiredViewAsType(source, R.id.end_text, "field 'endText'", TextView.class);
        target.hookView = Utils.findRequiredView(source, R.id.hook_view, "field 'hookView'");
        target.startTrialButton = Utils.findRequiredViewAsType(source, R.id.start_free_trial_btn, "field 'startTrialButton'", Button.class);
    }

    @Override
    public void unbind() {
        UpsellCard.UpsellCardView target = this.target;
        // Unbinding twice throws, because the first call nulls the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.upgradeHeader = null;
        target.upgradeText = null;
        target.endText = null;
        target.hookView = null;
        target.startTrialButton = null;
    }
}
