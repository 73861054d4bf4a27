/*
 * Finds the email text field in the view hierarchy and assigns it to EditEmailView, then clears
 * that field again on unbind.
 */
package com.miritec.koko.settings.edit_email;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class EditEmailView_ViewBinding implements Unbinder
{
    private EditEmailView target;

    public EditEmailView_ViewBinding(EditEmailView target) {
        // Uses the target view itself as the root of the lookup.
        this(target, target);
    }

    public EditEmailView_ViewBinding(EditEmailView target, View source) {
        this.target = target;

        // Throws if no view with the email_edit_text id exists, or if it is not a
        // TextFieldFormView.
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", TextFieldFormView.class);
    }

    @Override
    public void unbind() {
        EditEmailView target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.emailEditText = null;
    }
}
