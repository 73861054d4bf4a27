/*
 * Runs a sign-up form whose phone, first-name, password and email fields each revalidate on every
 * edit through a text watcher. Each watcher updates that field's icons and then recomputes one
 * shared submit-enabled flag. Submitting either starts a check task, when the phone or email
 * differs from the values passed in by the previous screen, or goes straight to a create-account
 * task. The check result can redirect to an existing-account screen or pass collected pending
 * invites into account creation. After an account exists, the first pending invite is accepted
 * through an invite task; otherwise the user moves to the next first-run screen. Every result
 * callback navigates only while `isRezumed()` holds.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.data.CircleInviteHelper;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.FueHelper;
import com.miritec.android.first_user_experience.ui.InviteAcceptTask;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.widget.CountryCodeSelectorWidget;

import java.util.ArrayList;

public class FueCreateAccountActivity extends NewBaseFragmentActivity {

  /**
   * Filled from the launching intent's extras and left at null or 0 when no extras arrive. The
   * phone and email values are used both to prefill the form and to decide at submit time whether
   * a server check is needed.
   */
  private FueIntroActivity.LoadingResult loadingResult;
  private int countryCode;
  private String nationalNumber;
  private String email;
  private String password;

  private CountryCodeSelectorWidget countryCodeSelector;
  private EditText phoneField;
  private EditText firstNameField;
  private EditText lastNameField;
  private EditText passwordField;
  private EditText emailField;

  private ImageView phoneValidIcon;
  private ImageView phoneInvalidIcon;
  private ImageView firstNameValidIcon;
  private ImageView firstNameInvalidIcon;
  private ImageView lastNameValidIcon;
  private ImageView passwordValidIcon;
  private ImageView passwordInvalidIcon;
  private ImageView emailValidIcon;
  private ImageView emailInvalidIcon;

  private Button togglePasswordButton;
  private Button createAccountButton;

  private PasswordTransformationMethod passwordTransformation;

  /**
   * Each validity flag is written only by its field's watcher, or by `onCreate` for an empty
   * email. `formValid` is their conjunction, recomputed in `updateSubmitButton`, and both submit
   * paths test it.
   */
  private boolean phoneValid, emailValid, passwordValid, formValid;
  /**
   * The task references are kept so that a second press while a task is still running does not
   * start a duplicate request.
   */
  private CreateAccountTask createAccountTask;
  private CheckAccountTask checkAccountTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.trackEvent("fue-signup");

    // Without extras every field here keeps its default, so the form starts empty apart from any
    // prefill that `loadingResult` cannot supply either.
    Bundle data = getIntent().getExtras();
    if (data != null) {
      loadingResult = (FueIntroActivity.LoadingResult) data
          .getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
      countryCode = data.getInt("FueCreateAccountActivity.EXTRA_COUNTRY_CODE");
      nationalNumber = data.getString("FueCreateAccountActivity.EXTRA_NATIONAL_NUMBER");
      email = data.getString("FueCreateAccountActivity.EXTRA_EMAIL");
      password = data.getString("FueCreateAccountActivity.EXTRA_PASSWORD");
    }

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.hide();
    }

    createAccountButton = (Button) findViewById(R.id.button_create_account);
    createAccountButton.setOnClickListener(submitListener);

    countryCodeSelector = (CountryCodeSelectorWidget) findViewById(R.id.text_country_code);
    phoneField = (EditText) findViewById(R.id.text_phone);
    phoneValidIcon = (ImageView) findViewById(R.id.image_phone_valid);
    phoneInvalidIcon = (ImageView) findViewById(R.id.image_phone_invalid);

    // The generic phone hint replaces the layout's hint only when the country code is not 1 and
    // `loadingResult` is either absent or has a source other than 1.
    if (countryCode != 1) {
      if (loadingResult == null || loadingResult.source != 1) {
        phoneField.setHint(R.string.phone_number);
      }
    }

    // The same watcher listens to the country selector, so changing the country revalidates the
    // number already typed against the new region.
    countryCodeSelector.addTextChangedListener(phoneWatcher);
    phoneField.addTextChangedListener(phoneWatcher);
    phoneField.setRawInputType(InputType.TYPE_CLASS_PHONE);

    firstNameField = (EditText) findViewById(R.id.text_first_name);
    firstNameValidIcon = (ImageView) findViewById(R.id.image_first_name_valid);
    firstNameInvalidIcon = (ImageView) findViewById(R.id.image_first_name_invalid);
    firstNameField.addTextChangedListener(firstNameWatcher);

    lastNameField = (EditText) findViewById(R.id.text_last_name);
    lastNameValidIcon = (ImageView) findViewById(R.id.image_last_name_valid);
    lastNameField.addTextChangedListener(lastNameWatcher);

    passwordField = (EditText) findViewById(R.id.text_password);
    // The field's initial password transformation is saved so the show/hide toggle can restore it
    // after setting the transformation to null.
    passwordTransformation =
        (PasswordTransformationMethod) passwordField.getTransformationMethod();
    togglePasswordButton = (Button) findViewById(R.id.button_hide_password);
    passwordValidIcon = (ImageView) findViewById(R.id.image_password_valid);
    passwordInvalidIcon = (ImageView) findViewById(R.id.image_password_invalid);
    passwordField.setOnFocusChangeListener(passwordFocusListener);
    passwordField.addTextChangedListener(passwordWatcher);
    togglePasswordButton.setOnClickListener(togglePasswordListener);

    emailField = (EditText) findViewById(R.id.text_email);
    emailValidIcon = (ImageView) findViewById(R.id.image_email_valid);
    emailInvalidIcon = (ImageView) findViewById(R.id.image_email_invalid);
    emailField.addTextChangedListener(emailWatcher);

    //region populate form with data from previous screen
    if (!TextUtils.isEmpty(nationalNumber) && countryCode != 0) {
      // Explicit phone extras take precedence over `loadingResult`, whose `source` value is passed
      // here as the country code. Setting the text fires the phone watcher, so the prefilled
      // number is validated and formatted at once.
      countryCodeSelector.setCountryCode(countryCode);
      phoneField.setText(nationalNumber);
    } else if (loadingResult != null && !TextUtils.isEmpty(loadingResult.phoneNumber)
        && loadingResult.source != 0) {
      countryCodeSelector.setCountryCode(loadingResult.source);
      phoneField.setText(loadingResult.phoneNumber);
    }

    // Prefilled names go through `setText`, which triggers the name watchers, so their valid flags
    // and icons match the prefilled values.
    if (loadingResult != null) {
      if (!TextUtils.isEmpty(loadingResult.firstName)) {
        firstNameField.setText(loadingResult.firstName);
      }
      if (!TextUtils.isEmpty(loadingResult.lastName)) {
        lastNameField.setText(loadingResult.lastName);
      }
    }

    if (!TextUtils.isEmpty(password)) {
      passwordField.setText(password);
    }

    // The email extra wins over `loadingResult.deviceId`. When neither exists the field stays
    // empty and no watcher fires, so `emailValid` is set directly because an empty email is
    // accepted.
    if (!TextUtils.isEmpty(email)) {
      emailField.setText(email);
    } else if (loadingResult != null && !TextUtils.isEmpty(loadingResult.deviceId)) {
      emailField.setText(loadingResult.deviceId);
    } else {
      emailValid = true;
      updateSubmitButton();
    }
    //endregion

    // auto focus phone field
    phoneField.requestFocus();

    TextView termsText = (TextView) findViewById(R.id.tos_on_submit);
    String textHtml = getResources().getString(R.string.reg_tos_on_submit);
    termsText.setMovementMethod(LinkMovementMethod.getInstance());
    // `LinkMovementMethod` makes links in the HTML terms text clickable.
    termsText.setText(new SpannableStringBuilder(Html.fromHtml(textHtml)));
  }

  @Override
  public void onResume() {
    super.onResume();

    // If the user is already signed in when the screen resumes, the form is skipped. The first
    // pending invite is accepted if any exist; otherwise the user goes to the next first-run
    // screen if there is one, or else to the signed-in flow.
    if (User.isAuthenticated(this)) {
      ArrayList<PendingInvite> pendingInvites =
          CircleInviteHelper.getInstance(this).getPendingInvites();

      if (pendingInvites != null && pendingInvites.size() > 0) {
        new InviteAcceptTask(this, pendingInvites.get(0), inviteCallback).execute();

      } else if (FueHelper.hasNextScreen(this)) {
        FueHelper.startNextScreen(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      } else {
        AccountNavigation.startSignedIn(this);
      }
    }
  }

  @Override
  public int getLayout() {
    return R.layout.activity_fue_create_account;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  private void updatePhoneIcons() {
    if (phoneValid) {
      phoneValidIcon.setVisibility(View.VISIBLE);
      phoneInvalidIcon.setVisibility(View.GONE);
    } else {
      phoneValidIcon.setVisibility(View.GONE);
      phoneInvalidIcon.setVisibility(View.VISIBLE);
    }
  }

  private void updateFirstNameIcons() {
    if (firstNameValid) {
      firstNameValidIcon.setVisibility(View.VISIBLE);
      firstNameInvalidIcon.setVisibility(View.GONE);
    } else {
      firstNameValidIcon.setVisibility(View.GONE);
      firstNameInvalidIcon.setVisibility(View.VISIBLE);
    }
  }

  private void updatePasswordIcons() {
    if (passwordValid) {
      passwordValidIcon.setVisibility(View.VISIBLE);
      passwordInvalidIcon.setVisibility(View.GONE);
    } else {
      passwordValidIcon.setVisibility(View.GONE);
      passwordInvalidIcon.setVisibility(View.VISIBLE);
    }
  }

  private void updateEmailIcons() {
    if (emailValid) {
      // An empty email counts as valid but shows neither icon, so optional blank input is not
      // marked with a check.
      if (emailField.getText().length() == 0) {
        emailValidIcon.setVisibility(View.GONE);
      } else {
        emailValidIcon.setVisibility(View.VISIBLE);
      }
      emailInvalidIcon.setVisibility(View.GONE);
    } else {
      emailValidIcon.setVisibility(View.GONE);
      emailInvalidIcon.setVisibility(View.VISIBLE);
    }
  }

  private void updateSubmitButton() {
    // The last name is not part of this condition, so leaving it blank never blocks submission.
    // The button is dimmed to half opacity while the form is invalid.
    formValid = phoneValid && firstNameValid && passwordValid && emailValid;
    float alpha = formValid ? 1.0f : 0.5f;

    createAccountButton.setClickable(formValid);
    createAccountButton.setClickable(formValid);
    createAccountButton.setAlpha(alpha);
  }

  private boolean firstNameValid;
  private TextWatcher firstNameWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Any non-empty first name is valid, including a single space.
      firstNameValid = s.length() > 0;
      updateFirstNameIcons();
      updateSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  private TextWatcher lastNameWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The last name only gets a valid icon, with no invalid state, and stays INVISIBLE rather
      // than GONE so the layout does not shift.
      lastNameValidIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };


  private TextWatcher phoneWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

      // The number is parsed and validated against the region chosen in the selector. It is valid
      // only if parsing succeeds and the validity check also passes for the raw text.
      final String phoneNumberText = phoneField.getText().toString();
      final Phonenumber.PhoneNumber
          phoneNumber = I18nPhoneUtils
          .parsePhoneNumber(phoneNumberText, countryCodeSelector.getRegionCode());
      phoneValid = phoneNumber != null && I18nPhoneUtils
          .isValidNumber(phoneNumberText, countryCodeSelector.getRegionCode());
      if (phoneValid) {
        // When a valid number's national formatting differs from what was typed, the text is
        // replaced and the cursor moved to the end. `setText` re-enters this watcher, and that
        // second pass sees matching text and updates the icons, so the early return avoids
        // updating them twice.
        String formattedPhoneNumberText = I18nPhoneUtils.getNationalNumber(phoneNumber);

        if (formattedPhoneNumberText != null && !phoneNumberText
            .equals(formattedPhoneNumberText)) {
          phoneField.setText(formattedPhoneNumberText);
          phoneField.setSelection(phoneField.length());
          return;
        }
      }

      updatePhoneIcons();
      updateSubmitButton();
    }
  };

  private TextWatcher passwordWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      int passwordLength = passwordField.getText().toString().length();
      // The length is inclusive at both ends: 6 or 64 characters pass, while 5 or 65 fail.
      passwordValid = passwordLength >= 6 && passwordLength <= 64;
      updatePasswordIcons();
      updateSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  private TextWatcher emailWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      final String emailText = emailField.getText().toString();
      // An empty email is valid. Anything else must match the platform email pattern.
      emailValid = emailText.equals("")
          || Patterns.EMAIL_ADDRESS.matcher(emailText).matches();
      updateEmailIcons();
      updateSubmitButton();
    }
  };

  private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // The toast appears only when focus leaves the field while the password length is still
      // outside 6 to 64.
      if (!hasFocus && !passwordValid) {
        Toast.makeText(FueCreateAccountActivity.this, R.string.err_passwd_noenter,
            Toast.LENGTH_SHORT).show();
      }
    }
  };

  private View.OnClickListener togglePasswordListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // A null transformation shows the password as plain text; restoring the saved one masks it
      // again. The button label always names the action the next press will take.
      if (passwordField.getTransformationMethod() != null) {
        passwordField.setTransformationMethod(null);
        togglePasswordButton.setText(R.string.hide_password);
      } else {
        passwordField.setTransformationMethod(passwordTransformation);
        togglePasswordButton.setText(R.string.show_password);
      }
      // Moves the cursor to the end so it does not land elsewhere after the display mode changes.
      passwordField.setSelection(passwordField.getText().length());
    }
  };

  private View.OnClickListener submitListener = new View.OnClickListener() {

    @Override
    public void onClick(View button) {
      // On an invalid form, pressing submit only refreshes the icons so each invalid field shows
      // its error mark. No request is made.
      if (!formValid) {
        updatePhoneIcons();
        updateFirstNameIcons();
        updatePasswordIcons();
        updateEmailIcons();

      } else {
        Analytics.trackEvent("fue-signup-button");

        // FLOW #1 check if we need to check whether account already exists
        // the "equals" checks must ignore formatting differences

        String currentPhone = phoneField.getText().toString();
        // Both numbers are reduced to digits so that formatting alone does not trigger a check.
        // For example, "12 34" and "1234" both become "1234", and if the country code also equals
        // the passed-in code, no phone check is needed.
        int currentCountryCode = countryCodeSelector.getCountryCode();
        String normalizedPhone = I18nPhoneUtils.stripNonDigits(currentPhone);
        String nationalNumberFromServer = I18nPhoneUtils.stripNonDigits(nationalNumber);
        boolean phoneNumberContinue =
            nationalNumberFromServer != null && normalizedPhone
                .equals(nationalNumberFromServer)
                && currentCountryCode == countryCode;
        // After inversion, true means the phone differs from the prefilled number or no prefilled
        // number existed.
        phoneNumberContinue = !phoneNumberContinue;

        String currentEmail = emailField.getText().toString();
        // True after inversion only when a non-empty email was typed that differs from the
        // passed-in email. If no email was passed in, any non-empty entry needs a check.
        boolean emailContinue = currentEmail.equals("") || currentEmail.equals(email);
        emailContinue = !emailContinue;

        if (phoneNumberContinue || emailContinue) {
          // A new check is started and the click returns only when no check is running. If one is
          // still running, execution falls through to signup with no pending invites.
          if (checkAccountTask == null || !checkAccountTask.isRunning()) {
            // fresh start
            checkAccountTask =
                new CheckAccountTask(FueCreateAccountActivity.this, checkAccountCallback,
                    currentCountryCode, currentPhone, currentEmail);
            checkAccountTask.execute();
            return;
          }
        }

        // FLOW #2 if all is good then do new account signup
        startNewAccountSignup(null);
      }
    }
  };

  private void startNewAccountSignup(ArrayList<PendingInvite> pendingInvites) {
    // `formValid` is re-read here because this method is also reached from the check callback
    // after the asynchronous check, when the form may have changed.
    if (formValid) {
      // if a CreateAccountTask is already running then let this button press do nothing
      if (createAccountTask == null || !createAccountTask.isRunning()) {
        Analytics.trackEvent("fue-signup-new");

        String currentPhone = phoneField.getText().toString();
        int currentCountryCode = countryCodeSelector.getCountryCode();
        String currentEmail = emailField.getText().toString();
        String currentFirstName = firstNameField.getText().toString();
        String currentLastName = lastNameField.getText().toString();
        String currentPassword = passwordField.getText().toString();

        // The country code is sent as a string. `pendingInvites` is null on the direct path and a
        // possibly empty list after a check.
        createAccountTask =
            new CreateAccountTask(this, createAccountCallback, loadingResult, currentFirstName,
                currentLastName, currentEmail, currentPhone, String.valueOf(currentCountryCode),
                currentPassword, pendingInvites);
        createAccountTask.execute();
      }
    }
  }

  private ProgressDialogTask.TaskListener<CheckAccountTask.CheckResult> checkAccountCallback =
      new ProgressDialogTask.TaskListener<CheckAccountTask.CheckResult>() {

        @Override
        public void onBackgroundTaskResult(CheckAccountTask.CheckResult result) {
          handleCheckResult(result);
        }

        public void handleCheckResult(CheckAccountTask.CheckResult result) {
          // The result is dropped when the activity is not resumed, so no toast or navigation is
          // started from a paused screen.
          if (!isRezumed()) {
            return;
          }

          ArrayList<PendingInvite> pendingInvites = new ArrayList<PendingInvite>();

          // add the phone user if present
          if (result.phoneUser != null) {
            // An existing phone account with pending invites does not block sign-up; its invites
            // are carried into account creation. Without invites, the user is sent to the
            // existing-phone-account screen along with the typed password.
            if (result.phoneUser.getPendingInvites() != null && result.phoneUser
                .getPendingInvites().size() != 0) {
              pendingInvites.addAll(result.phoneUser.getPendingInvites());

            } else {
              Analytics.trackEvent("fue-signup-existing");

              Toast
                  .makeText(FueCreateAccountActivity.this, R.string.phone_number_already_in_use,
                      Toast.LENGTH_SHORT).show();

              AccountNavigation
                  .startExistingPhoneAccount(FueCreateAccountActivity.this, loadingResult,
                      result.countryCode,

                      result.nationalNumber, result.phoneUser.getFirstName(),
                      passwordField.getText().toString());
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
              return;
            }
          }

          // add the email user if present
          if (result.emailUser != null) {
            // Email is examined only if the phone branch did not redirect, so when both accounts
            // exist and neither has invites, the phone redirect wins. When both have invites,
            // their lists are merged.
            if (result.emailUser.getPendingInvites() != null && result.emailUser
                .getPendingInvites().size() != 0) {
              pendingInvites.addAll(result.emailUser.getPendingInvites());

            } else {
              Analytics.trackEvent("fue-signup-existing");

              Toast.makeText(FueCreateAccountActivity.this, R.string.email_already_in_use,
                  Toast.LENGTH_SHORT).show();

              AccountNavigation.startExistingEmailAccount(FueCreateAccountActivity.this,
                  loadingResult, result.email,

                  passwordField.getText().toString());
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
              return;
            }
          }

          // start new account sign up
          startNewAccountSignup(pendingInvites);
        }

        @Override
        public void onBackgroundTaskError(Exception e) {
          // A null exception is ignored. A message-less one falls back to the generic
          // server-failure text.
          if (e == null) {
            return;
          }
          if (!isRezumed()) {
            return;
          }

          String errorMessage = e.getMessage();
          if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getResources().getString(R.string.server_fail);
          }
          Toast.makeText(FueCreateAccountActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
      };

  private ProgressDialogTask.TaskListener<User> createAccountCallback =
      new ProgressDialogTask.TaskListener<User>() {

        @Override
        public void onBackgroundTaskResult(User result) {
          handleCreateAccountResult(result);
        }

        // The created `User` is not read. What follows depends only on the pending invites stored
        // in the invite helper after registration.
        public void handleCreateAccountResult(User result) {
          // check if there's an invite after registering and show that
          ArrayList<PendingInvite> pendingInvites =
              CircleInviteHelper.getInstance(FueCreateAccountActivity.this).getPendingInvites();

          // With invites present, only the first one is accepted now. `FueHelper.onAccountCreated`
          // is called only in the branch without invites.
          if (pendingInvites != null && pendingInvites.size() > 0) {
            Analytics.trackEvent("fue-signup-inapp", "invite_flow", "control");

            if (isRezumed()) {
              new InviteAcceptTask(FueCreateAccountActivity.this, pendingInvites.get(0),
                  inviteCallback).execute();
            }
          } else {
            // This runs even when the activity is not resumed, so account-created state is
            // recorded although navigation is skipped.
            FueHelper.onAccountCreated(FueCreateAccountActivity.this);
            if (isRezumed()) {
              FueHelper.startNextScreen(FueCreateAccountActivity.this);
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
          }

        }

        @Override
        public void onBackgroundTaskError(Exception e) {
          // These error handlers mirror the check callback: null exceptions are ignored, nothing
          // is shown when not resumed, and a message-less exception falls back to the generic
          // server-failure text.
          if (e == null) {
            return;
          }
          if (!isRezumed()) {
            return;
          }

          String errorMessage = e.getMessage();
          if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getResources().getString(R.string.server_fail);
          }
          Toast.makeText(FueCreateAccountActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
      };

  private ProgressDialogTask.TaskListener<Void> inviteCallback =
      new ProgressDialogTask.TaskListener<Void>() {

        @Override
        public void onBackgroundTaskResult(Void result) {
          handleInviteResult(result);
        }

        public void handleInviteResult(Void result) {
          ArrayList<PendingInvite> pendingInvites =
              CircleInviteHelper.getInstance(FueCreateAccountActivity.this).getPendingInvites();
          // Removes the first stored invite, which is the one the invite task was started with in
          // both `onResume` and `handleCreateAccountResult`.
          if (pendingInvites.size() > 0) {
            CircleInviteHelper.getInstance(FueCreateAccountActivity.this)
                .removePendingInvite(pendingInvites.get(0));
          }

          // Accepted-invite state is recorded regardless of lifecycle, but navigation after the
          // invite happens only while resumed.
          FueHelper.onInviteAccepted(FueCreateAccountActivity.this);

          if (isRezumed()) {
            AccountNavigation.startAfterInvite(FueCreateAccountActivity.this);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }
        }

        @Override
        public void onBackgroundTaskError(Exception e) {
          if (e == null) {
            return;
          }
          if (!isRezumed()) {
            return;
          }

          String errorMessage = e.getMessage();
          if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getResources().getString(R.string.server_fail);
          }
          Toast.makeText(FueCreateAccountActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
      };
}
