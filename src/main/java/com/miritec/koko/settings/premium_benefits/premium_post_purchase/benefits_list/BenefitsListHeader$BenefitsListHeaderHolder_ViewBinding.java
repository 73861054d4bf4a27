/*
 * Binds the header's text view and ConstraintLayout container to its holder's fields and releases
 * them in unbind, which throws if called a second time.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.miritec.koko.R2;

public class BenefitsListHeader$BenefitsListHeaderHolder_ViewBinding implements Unbinder {
    private BenefitsListHeader.BenefitsListHeaderHolder target;

    public BenefitsListHeader$BenefitsListHeaderHolder_ViewBinding(BenefitsListHeader.BenefitsListHeaderHolder target, View source) {
        this.target = target;
        target.textView = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.list_header_text_view, "field 'textView'", TextView.class);
        // The container has to be found here because the holder reads its layout params right
        // after binding, to record the expanded height.
        target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.container, "field 'container'", ConstraintLayout.class);
    }

    public void unbind() {
        BenefitsListHeader.BenefitsListHeaderHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is dropped before the fields are cleared, so a repeated unbind fails on
            // the null check.
            this.target = null;
            target.textView = null;
            target.container = null;
        }
    }
}
