/*
 * Binds and clears the two view fields of SignInPhoneView. The constructors look up the flag view
 * and the email link in the source view by id and type, and fail if either is missing. unbind
 * nulls both fields.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;

public class SignInPhoneView_ViewBinding implements Unbinder {
  private SignInPhoneView target;

  public SignInPhoneView_ViewBinding(SignInPhoneView target) {
    this(target, target);
  }

  public SignInPhoneView_ViewBinding(SignInPhoneView target, View source) {
    this.target = target;

    target.phoneEntryFlagView = Utils.findRequiredViewAsType(source, R.id.sign_up_phone_flag_view, "field 'phoneEntryFlagView'", PhoneEntryFlagView.class);
    target.signInEmail = Utils.findRequiredViewAsType(source, R.id.sign_in_email, "field 'signInEmail'", TextView.class);
  }

  @Override
  public void unbind() {
    SignInPhoneView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneEntryFlagView = null;
    target.signInEmail = null;
  }
}
