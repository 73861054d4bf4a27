/*
 * Binds the premium card view holder's four views and releases them again. The constructor looks
 * up each required view by id in the source view, casts it, and assigns it to the matching holder
 * field. unbind nulls those fields, and it can run only once per binding.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class PillarPremiumCardCell$PremiumUpsellViewHolder_ViewBinding implements Unbinder {
    private PillarPremiumCardCell.PremiumUpsellViewHolder target;

    public PillarPremiumCardCell$PremiumUpsellViewHolder_ViewBinding(PillarPremiumCardCell.PremiumUpsellViewHolder target,
            View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or has another type; the quoted field
        // name is used in that error.
        target.headerText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
        target.secondaryText =
                butterknife.internal.Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'secondaryText'", TextView.class);
        target.primaryBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_primary, "field 'primaryBtn'", Button.class);
        target.secondaryBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_secondary, "field 'secondaryBtn'", Button.class);
    }

    @Override
    public void unbind() {
        PillarPremiumCardCell.PremiumUpsellViewHolder target = this.target;
        // A second unbind throws IllegalStateException because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerText = null;
        target.secondaryText = null;
        target.primaryBtn = null;
        target.secondaryBtn = null;
    }

}
