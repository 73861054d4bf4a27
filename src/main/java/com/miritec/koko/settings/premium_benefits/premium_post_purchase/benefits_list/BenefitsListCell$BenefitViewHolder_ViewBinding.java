/*
 * Binds the icon and name views of a BenefitsListCell row to its holder's fields, and unbind sets
 * them back to null so the holder stops referencing the views.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R2;

public class BenefitsListCell$BenefitViewHolder_ViewBinding implements Unbinder {
    private BenefitsListCell.BenefitViewHolder target;

    public BenefitsListCell$BenefitViewHolder_ViewBinding(BenefitsListCell.BenefitViewHolder target, View source) {
        this.target = target;
        // Both lookups must succeed; a missing or mistyped view makes the constructor throw.
        target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.benefits_icon, "field 'icon'", ImageView.class);
        target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.benefits_name, "field 'name'", TextView.class);
    }

    /**
     * A second call finds target already null and throws, so each binding can be released only
     * once.
     */
    public void unbind() {
        BenefitsListCell.BenefitViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.icon = null;
            target.name = null;
        }
    }
}
