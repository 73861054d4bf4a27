/*
 * Binds SignInPasswordView's three widget fields by id and clears them again on unbind.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;

public class SignInPasswordView_ViewBinding implements Unbinder {
    private SignInPasswordView target;

    public SignInPasswordView_ViewBinding(SignInPasswordView target) {
        // Uses the view itself as the root to search.
        this(target, target);
    }

    public SignInPasswordView_ViewBinding(SignInPasswordView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is missing or the view is
        // of another type, and the description string names the field in that message.
        target.password = Utils.findRequiredViewAsType(source, R2.id.custom_edit_text, "field 'password'", TextFieldFormView.class);
        target.notYouLink = Utils.findRequiredViewAsType(source, R2.id.not_you_text, "field 'notYouLink'", TextView.class);
        target.forgotPassword = Utils.findRequiredViewAsType(source, R2.id.sign_in_text, "field 'forgotPassword'", TextView.class);
    }

    @Override
    public void unbind() {
        SignInPasswordView target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.password = null;
        target.notYouLink = null;
        target.forgotPassword = null;
    }
}
