/*
 * Binds and unbinds the view's two fields. Construction looks up the email field and the sign-in
 * text by id in the source view and casts them, and unbind clears both.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class SignInEmailView_ViewBinding implements Unbinder {
    private SignInEmailView target;

    public SignInEmailView_ViewBinding(SignInEmailView target) {
        this(target, target);
    }

    public SignInEmailView_ViewBinding(SignInEmailView target, View source) {
        this.target = target;

        // A missing view, or one of the wrong type, fails here with the field name in the error.
        target.email = Utils.findRequiredViewAsType(source, R.id.custom_edit_text, "field 'email'", TextFieldFormView.class);
        target.signInText = Utils.findRequiredViewAsType(source, R.id.sign_in_text, "field 'signInText'", TextView.class);
    }

    @Override
    public void unbind() {
        SignInEmailView target = this.target;
        // unbind works once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.email = null;
        target.signInText = null;
    }
}
