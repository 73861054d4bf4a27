/*
 * Binds the manual contact view's three form fields. The constructor finds each field by id in the
 * source view and assigns it to the target, throwing if an id is missing or has the wrong type.
 * unbind clears the fields and does nothing on a second call, because the target reference is
 * nulled first.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;

public class ManualAddContactView_ViewBinding implements Unbinder {
    private ManualAddContactView target;

    public ManualAddContactView_ViewBinding(ManualAddContactView target) {
        // Uses the target itself as the source, so the ids are looked up inside the view's own
        // hierarchy.
        this(target, target);
    }

    public ManualAddContactView_ViewBinding(ManualAddContactView target, View source) {
        this.target = target;
        target.firstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'firstName'", TextFieldFormView.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'lastName'", TextFieldFormView.class);
        target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'phoneNumber'", PhoneEntryFlagView.class);
    }

    @Override
    public void unbind() {
        ManualAddContactView target = this.target;
        // A repeated unbind returns here without touching the fields again.
        if (target == null) {
            return;
        }
        this.target = null;
        target.firstName = null;
        target.lastName = null;
        target.phoneNumber = null;
    }
}
