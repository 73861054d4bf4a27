/*
 * Connects SignInPasswordActivity's view fields to views found by id and routes clicks on four of
 * them to the activity's handlers; unbind undoes both. The two-argument constructor does every
 * lookup in one pass, and a missing id or wrong view type fails there with the quoted field
 * description in the message. The clickable views are also kept in their own fields, so unbind can
 * detach their listeners after clearing the target's fields.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class SignInPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private SignInPasswordActivity target;

  private View notYouView;

  private View passwordHideView;

  private View forgotPasswordView;

  private View continueView;

  public SignInPasswordActivity_ViewBinding(SignInPasswordActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public SignInPasswordActivity_ViewBinding(final SignInPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view is not of the given class.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.welcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'welcomeText'", TextView.class);
    // Each clickable view is looked up once, cast for the field, kept raw for unbind, and given a
    // debouncing listener that filters rapid repeated clicks.
    view = Utils.findRequiredView(source, R.id.not_you_text, "field 'notYouText' and method 'onReclaimAccount'");
    target.notYouText = Utils.castView(view, R.id.not_you_text, "field 'notYouText'", TextView.class);
    notYouView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReclaimAccount();
      }
    });
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'passwordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.password_hide_image, "field 'passwordShowImage' and method 'onHideShow'");
    target.passwordShowImage = Utils.castView(view, R.id.password_hide_image, "field 'passwordShowImage'", ImageView.class);
    passwordHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHideShow();
      }
    });
    view = Utils.findRequiredView(source, R.id.subheader_text, "field 'forgotPasswordText' and method 'onForgotPassword'");
    target.forgotPasswordText = Utils.castView(view, R.id.subheader_text, "field 'forgotPasswordText'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This is the only handler that receives the clicked view, which onForgotPassword uses to
        // hide the keyboard.
        target.onForgotPassword(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'continueButton' and method 'onContinue'");
    target.continueButton = Utils.castView(view, R.id.btn_continue, "field 'continueButton'", Button.class);
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinue();
      }
    });
  }

  @Override
  public void unbind() {
    SignInPasswordActivity target = this.target;
    // A second unbind call throws rather than silently repeating. The target is cleared first, so
    // the check fails on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.welcomeText = null;
    target.notYouText = null;
    target.passwordEditText = null;
    target.passwordShowImage = null;
    target.forgotPasswordText = null;
    target.continueButton = null;

    notYouView.setOnClickListener(null);
    notYouView = null;
    passwordHideView.setOnClickListener(null);
    passwordHideView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
