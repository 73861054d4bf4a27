/*
 * Looks up the three bound views by id in a source view and assigns them to the target's fields.
 * unbind clears those fields and the target reference, so a second unbind throws.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class SignUpNameView_ViewBinding implements Unbinder {
  private SignUpNameView target;

  public SignUpNameView_ViewBinding(SignUpNameView target) {
    // The single-argument form searches the target view itself.
    this(target, target);
  }

  public SignUpNameView_ViewBinding(SignUpNameView target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view found is not of the expected type.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name_edit_text, "field 'firstName'", TextFieldFormView.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name_edit_text, "field 'lastName'", TextFieldFormView.class);
    target.addPhoto = Utils.findRequiredViewAsType(source, R.id.add_photo, "field 'addPhoto'", TextView.class);
  }

  @Override
  public void unbind() {
    SignUpNameView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstName = null;
    target.lastName = null;
    target.addPhoto = null;
  }
}
