/*
 * ButterKnife binding for EmergencyContactsCardsView: the constructor finds ec_carousel in the
 * source view and stores it in the target's field, and unbind clears both that field and the
 * target reference.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.card.CardCarouselLayout;

public class EmergencyContactsCardsView_ViewBinding implements Unbinder {
  private EmergencyContactsCardsView target;

  public EmergencyContactsCardsView_ViewBinding(EmergencyContactsCardsView target) {
    // The target itself serves as the view to search.
    this(target, target);
  }

  public EmergencyContactsCardsView_ViewBinding(EmergencyContactsCardsView target, View source) {
    this.target = target;

    // Fails if ec_carousel is missing from the source or is not a CardCarouselLayout.
    target.ecCarousel = Utils.findRequiredViewAsType(source, R.id.ec_carousel, "field 'ecCarousel'", CardCarouselLayout.class);
  }

  @Override
  public void unbind() {
    EmergencyContactsCardsView target = this.target;
    // Because the first unbind clears target, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ecCarousel = null;
  }
}
