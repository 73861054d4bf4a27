/*
 * ButterKnife binding for ChangePasswordView. The constructor looks up the three password fields
 * and the forgot-password view in the source and routes clicks on that view to
 * onForgotPasswordClick. unbind clears the fields and the listener again.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;

public class ChangePasswordView_ViewBinding implements Unbinder {
  private ChangePasswordView target;

  private View forgotPasswordView;

  public ChangePasswordView_ViewBinding(ChangePasswordView target) {
    // Uses the view itself as the root to search for the bound ids.
    this(target, target);
  }

  public ChangePasswordView_ViewBinding(final ChangePasswordView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // TextFieldFormView.
    target.passwordCurrentEditText = Utils.findRequiredViewAsType(source, R.id.password_current_edit_text, "field 'passwordCurrentEditText'", TextFieldFormView.class);
    target.passwordNewEditText = Utils.findRequiredViewAsType(source, R.id.password_new_edit_text, "field 'passwordNewEditText'", TextFieldFormView.class);
    target.passwordNewRetypeEditText = Utils.findRequiredViewAsType(source, R.id.password_new_retype_edit_text, "field 'passwordNewRetypeEditText'", TextFieldFormView.class);
    view = Utils.findRequiredView(source, R.id.forgot_password_text_view, "method 'onForgotPasswordClick'");
    // Kept so that unbind can remove the click listener.
    forgotPasswordView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap calls
    // onForgotPasswordClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordView target = this.target;
    // target is cleared before anything else, so a second unbind fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordCurrentEditText = null;
    target.passwordNewEditText = null;
    target.passwordNewRetypeEditText = null;

    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
