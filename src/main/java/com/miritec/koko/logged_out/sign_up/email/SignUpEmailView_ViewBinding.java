/*
 * Binds SignUpEmailView's email field to the view with id custom_edit_text inside a source view,
 * and clears it on unbind.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class SignUpEmailView_ViewBinding implements Unbinder {
  private SignUpEmailView target;

  public SignUpEmailView_ViewBinding(SignUpEmailView target) {
    // With no separate source, the target view itself is searched.
    this(target, target);
  }

  public SignUpEmailView_ViewBinding(SignUpEmailView target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.custom_edit_text, "field 'email'", TextFieldFormView.class);
  }

  @Override
  public void unbind() {
    SignUpEmailView target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
  }
}
