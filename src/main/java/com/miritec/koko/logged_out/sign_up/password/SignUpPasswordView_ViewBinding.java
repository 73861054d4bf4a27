/*
 * Binds the password field of a SignUpPasswordView from a source view and clears it on unbind; a
 * second unbind throws.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class SignUpPasswordView_ViewBinding implements Unbinder {
    private SignUpPasswordView target;

    public SignUpPasswordView_ViewBinding(SignUpPasswordView target) {
        // Uses the target itself as the view to search.
        this(target, target);
    }

    public SignUpPasswordView_ViewBinding(SignUpPasswordView target, View source) {
        this.target = target;

        // Throws if no view with this id is found or it is not a TextFieldFormView.
        target.password = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.custom_edit_text, "field 'password'", TextFieldFormView.class);
    }

    @Override
    public void unbind() {
        SignUpPasswordView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the field, so a later unbind hits the check above.
        this.target = null;

        target.password = null;
    }
}
