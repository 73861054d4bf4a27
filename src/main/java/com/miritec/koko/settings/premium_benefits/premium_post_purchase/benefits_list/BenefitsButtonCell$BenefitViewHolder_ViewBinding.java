/*
 * Attaches the action button of a BenefitsButtonCell row to its holder's field when constructed,
 * and clears that field again in unbind, which may run only once.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.miritec.koko.R2;

public class BenefitsButtonCell$BenefitViewHolder_ViewBinding implements Unbinder {
    private BenefitsButtonCell.BenefitViewHolder target;

    /**
     * Looks up btn_action in the source view; findRequiredViewAsType throws if the view is missing
     * or is not a Button.
     */
    public BenefitsButtonCell$BenefitViewHolder_ViewBinding(BenefitsButtonCell.BenefitViewHolder target, View source) {
        this.target = target;
        target.button = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.btn_action, "field 'button'", Button.class);
    }

    public void unbind() {
        BenefitsButtonCell.BenefitViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.button = null;
        }
    }
}
