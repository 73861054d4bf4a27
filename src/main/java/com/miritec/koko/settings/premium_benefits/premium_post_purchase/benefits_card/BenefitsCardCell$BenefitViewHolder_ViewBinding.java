/*
 * Wires a BenefitViewHolder's seven view fields to the views found by id under a source view, and
 * clears them again on unbind. The constructor performs all of the lookups at once, and unbind may
 * run only once for each binding.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class BenefitsCardCell$BenefitViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private BenefitsCardCell.BenefitViewHolder target;

  public BenefitsCardCell$BenefitViewHolder_ViewBinding(BenefitsCardCell.BenefitViewHolder target,
      View source) {
    this.target = target;
    // Each lookup requires the id to exist under source and the view to be of the given class; the
    // quoted field name only labels the error raised when it is not.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.family_name_text, "field 'nameText'", TextView.class);
    target.premiumText = Utils.findRequiredViewAsType(source, R.id.premium_text, "field 'premiumText'", TextView.class);
    target.supportBtn = Utils.findRequiredViewAsType(source, R.id.btn_email_support, "field 'supportBtn'", Button.class);
    target.roadsideBtn = Utils.findRequiredViewAsType(source, R.id.btn_roadside_assitance, "field 'roadsideBtn'", Button.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image_view, "field 'backgroundImage'", ImageView.class);
    target.badgeBg = Utils.findRequiredViewAsType(source, R.id.badge_bg, "field 'badgeBg'", ImageView.class);
    target.badgeIcon = Utils.findRequiredViewAsType(source, R.id.badge_icon, "field 'badgeIcon'", ImageView.class);
  }

    @Override
    public void unbind() {
        BenefitsCardCell.BenefitViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling this first makes any later unbind fail the check above.
        this.target = null;

        target.nameText = null;
        target.premiumText = null;
        target.supportBtn = null;
        target.roadsideBtn = null;
        target.backgroundImage = null;
        target.badgeBg = null;
        target.badgeIcon = null;
    }
}
