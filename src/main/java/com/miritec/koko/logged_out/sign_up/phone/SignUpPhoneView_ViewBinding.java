/*
 * Looks up the form's flag picker and info text by id in a source view and assigns them to the
 * target's fields; unbind clears them and can run only once.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;

public class SignUpPhoneView_ViewBinding implements Unbinder {
    private SignUpPhoneView target;

    public SignUpPhoneView_ViewBinding(SignUpPhoneView target) {
        // Uses the target itself as the view to search.
        this(target, target);
    }

    public SignUpPhoneView_ViewBinding(SignUpPhoneView target, View source) {
        this.target = target;

        target.phoneEntryFlagView = Utils.findRequiredViewAsType(source, R2.id.sign_up_phone_flag_view, "field 'phoneEntryFlagView'", PhoneEntryFlagView.class);
        target.phoneInfoTextView = Utils.findRequiredViewAsType(source, R2.id.sign_up_phone_info_tv, "field 'phoneInfoTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SignUpPhoneView target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneEntryFlagView = null;
        target.phoneInfoTextView = null;
    }
}
