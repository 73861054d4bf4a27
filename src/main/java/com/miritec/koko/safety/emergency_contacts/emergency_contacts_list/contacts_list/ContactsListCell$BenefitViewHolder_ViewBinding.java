/*
 * Binds and unbinds the contact row holder's image, name and pending views, in ButterKnife's
 * Unbinder form.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class ContactsListCell$BenefitViewHolder_ViewBinding implements Unbinder {

    private ContactsListCell.BenefitViewHolder target;

    public ContactsListCell$BenefitViewHolder_ViewBinding(ContactsListCell.BenefitViewHolder target,
        View source) {
        this.target = target;
        // Each lookup throws if the id is absent or the view has another type, and the quoted
        // field name appears in that error.
        target.image = Utils.findRequiredViewAsType(source, R2.id.image, "field 'image'",
            ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R2.id.name, "field 'name'",
            TextView.class);
        target.pending = Utils.findRequiredViewAsType(source, R2.id.pending, "field 'pending'",
            TextView.class);
    }

  @Override
  public void unbind() {
    ContactsListCell.BenefitViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw instead of passing silently.
    this.target = null;

    target.image = null;
    target.name = null;
    target.pending = null;
  }
}
