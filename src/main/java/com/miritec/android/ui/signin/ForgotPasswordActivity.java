/*
 * Password-reset screen with an email field prefilled from the intent's "com.miritec.ui.EMAIL"
 * extra. The submit button is handled by ForgotSubmitClickListener. The static accessors give
 * outside code the activity's ResetHelper and email field.
 */
package com.miritec.android.ui.signin;

import android.os.Bundle;
import android.widget.EditText;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.ForgotSubmitClickListener;
import com.belroria.android.friendlocator.R;
import com.miritec.ResetHelper;

public class ForgotPasswordActivity extends BaseActivity {

  private ResetHelper resetHelper;
  private EditText emailField = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setupLayout(savedInstanceState, R.layout.forgot_password_screen);
    initViews();
  }

  private void initViews() {
    resetHelper = new ResetHelper(this);
    emailField = (EditText) findViewById(R.id.email);
    findViewById(R.id.submit).setOnClickListener(new ForgotSubmitClickListener(this));
    // A missing extra gives null, which the EditText shows as empty text.
    emailField.setText(this.getIntent().getStringExtra("com.miritec.ui.EMAIL"));
  }

  @Override
  protected void onStart() {
    super.onStart();
    Analytics.trackEvent("forgot-pw");
  }


  /**
   * Static accessors let code outside the class read or replace the private helper and read the
   * field. The setter returns the value it stored.
   */
  public static ResetHelper getResetHelper(ForgotPasswordActivity activity) {
    return activity.resetHelper;
  }

  public static ResetHelper setResetHelper(ForgotPasswordActivity activity, ResetHelper resetHelper) {
    activity.resetHelper = resetHelper;
    return activity.resetHelper;
  }

  public static EditText getEmailField(ForgotPasswordActivity activity) {
    return activity.emailField;
  }

}
