/*
 * Binds and unbinds the header holder's container, circle name and add-button views, in
 * ButterKnife's Unbinder form.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class ContactsListHeader$ContactsListHeaderHolder_ViewBinding
    implements Unbinder {

    private ContactsListHeader.ContactsListHeaderHolder target;

    public ContactsListHeader$ContactsListHeaderHolder_ViewBinding(
        ContactsListHeader.ContactsListHeaderHolder target, View source) {
        this.target = target;
        // Each required lookup throws when the id is missing or the view has another type, and the
        // field is named in the message.
        target.container = Utils.findRequiredViewAsType(source, R2.id.container, "field 'container'", ConstraintLayout.class);
        target.circleName = Utils.findRequiredViewAsType(source, R2.id.circle_name, "field 'circleName'", TextView.class);
        target.addButton = Utils.findRequiredViewAsType(source, R2.id.add, "field 'addButton'", TextView.class);
    }

  @Override
  public void unbind() {
    ContactsListHeader.ContactsListHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw IllegalStateException.
    this.target = null;

    target.container = null;
    target.circleName = null;
    target.addButton = null;
  }
}
