/*
 * Password screen for an existing account. It is started with a parcelled UserProfileData and a
 * flag that picks email or phone login. Continue starts a login task: SignInTask when Facebook
 * sign-in is available and the profile carries a Facebook token, otherwise AccountLookupTask. The
 * task's outcome returns through loginCallback, which logs metrics and broadcasts a success
 * action, and routes onward only while isRezumed() is true. An ERROR_FB status on email login can
 * offer a Facebook login; the SDK callback then starts a FacebookUserLookupTask that reports
 * through facebookSignInCallback. The forgot-password and "not you" links branch to reset and
 * claim flows, and a successful claim opens account creation with the typed password.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.account.ClaimPhoneActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;

import java.util.Arrays;

public class SignInPasswordActivity extends NewBaseFragmentActivity {

    /**
     * Opens this screen in email mode. The profile is stored under a key string that must match
     * the one onCreate reads, or the new screen shows an error toast and finishes at once.
     */
    public static void startWithEmail(Activity oldActivity, UserProfileData profileData) {
        Intent signInIntent = new Intent(oldActivity, SignInPasswordActivity.class);
        signInIntent.putExtra(EXTRA_IS_EMAIL, true);
        signInIntent.putExtra("CreateAccountPasswordActivity.EXTRA_USER_PROFILE_DATA", profileData);
        oldActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        oldActivity.startActivity(signInIntent);
    }

    /**
     * Same as startWithEmail but in phone mode. In that mode onCreate can show the welcome-back
     * text, and login, forgot-password and claim use the phone number and country code.
     */
    public static void startWithPhone(Activity oldActivity, UserProfileData profileData) {
        Intent signInIntent = new Intent(oldActivity, SignInPasswordActivity.class);
        signInIntent.putExtra(EXTRA_IS_EMAIL, false);
        signInIntent.putExtra("CreateAccountPasswordActivity.EXTRA_USER_PROFILE_DATA", profileData);
        oldActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        oldActivity.startActivity(signInIntent);
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so an intent without this extra opens the
     * screen in phone mode.
     */
    static final String EXTRA_IS_EMAIL = "SignInPasswordActivity.EXTRA_IS_EMAIL";

    /**
     * Lets onActivityResult recognise the result of the claim-phone screen started by
     * onReclaimAccount.
     */
    private static final int REQUEST_CLAIM_ACCOUNT = 58;

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.btn_continue) Button continueButton;
    @BindView(R.id.subheader_text) TextView forgotPasswordText;
    @BindView(R.id.welcome_text) TextView welcomeText;
    @BindView(R.id.not_you_text) TextView notYouText;
    @BindView(R.id.password_edit_text) EditText passwordEditText;
    @BindView(R.id.password_hide_image) ImageView passwordShowImage;

    /**
     * Captured from the layout before onCreate clears it, so onHideShow can restore masking later;
     * the layout must give the field a PasswordTransformationMethod or the cast throws.
     */
    private PasswordTransformationMethod passwordTransformation;
    private boolean isEmailLogin;
    private UserProfileData profileData;
    /**
     * Kept so onContinue can refuse to start a second login while isRunning() reports the current
     * one active.
     */
    private LoginTask loginTask;
    /**
     * Same guard for the Facebook lookup: a new lookup starts only when none exists or
     * isFinished() is true.
     */
    private FacebookUserLookupTask facebookSignInTask;
    /**
     * Created only when the intent has extras and Facebook sign-in is available; onActivityResult
     * uses it only under the same availability check.
     */
    private com.facebook.CallbackManager callbackManager;

    /**
     * Re-evaluates the continue button after every edit, so its colour and clickability track the
     * password length.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing.
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateContinueButton();
        }
    };

    final ProgressDialogTask.TaskListener<LoginTask.LoginResult> loginCallback = new ProgressDialogTask.TaskListener<LoginTask.LoginResult>() {

        @Override
        public void onBackgroundTaskResult(LoginTask.LoginResult result) {
            handleLoginResult(result);
        }

        // Logs a success event in one of two metric formats, chosen by Facebook sign-in
        // availability, then broadcasts and hands the result to FueNavigator.routeAfterLogin.
        public void handleLoginResult(LoginTask.LoginResult result) {
            if (FueNavigator.isFacebookSignInAvailable(SignInPasswordActivity.this)) {
                Metrics.logEvent(
                        "registration-auth-result",
                        "type",
                        isEmailLogin ? Metrics.Registration.LOGIN_EMAIL.getValue() : Metrics.Registration.LOGIN_PHONE.getValue(),
                        "result",
                        "success"
                );
            } else {
                Metrics.logEvent(
                        "fue-login-success",
                        "entry", isEmailLogin ? "email" : "phone"
                );
            }

            // The action string is prefixed with the package name; any receiver must register
            // exactly the same string. The broadcast is sent even when the screen is not resumed,
            // but navigation is not.
            String broadcastIntentAction = getPackageName() + ".sap.LOGED_IN_SUCCEEDED";
            Intent broadcastIntent = new Intent(broadcastIntentAction);
            sendBroadcast(broadcastIntent);

            if (isRezumed()) {
                FueNavigator.routeAfterLogin(SignInPasswordActivity.this, result);
            }
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            // Returns before any toast, dialog or metric when isRezumed() is false, so an error
            // that arrives in the background is shown to no one.
            if (!isRezumed()) {
                return;
            }

            // Defaults: the status stays ERROR unless an ApiException carries one, and a failure
            // metric is logged unless the Facebook dialog is offered instead.
            Metrics.Registration type = isEmailLogin ? Metrics.Registration.LOGIN_EMAIL : Metrics.Registration.LOGIN_PHONE;
            ApiStatusCode result = ApiStatusCode.ERROR;
            boolean authenticateFailed = true;

            if (exception != null) {
                String errorMessage = exception.getLocalizedMessage();
                if (exception instanceof ApiException) {
                    ApiException e = (ApiException) exception;

                    if (e.getStatus() != null) {
                        result = e.getStatus();
                    }

                    String invalidPasswordMessage = getString(R.string.invalid_login_password_message);

                    // ERROR_FB on email login with Facebook available opens the Facebook dialog
                    // and suppresses the failure metric. On email login without Facebook it opens
                    // the invalid-credentials dialog, and on phone login it shows a toast.
                    if (e.getStatus() == ApiStatusCode.ERROR_FB) {
                        if (FueNavigator.isFacebookSignInAvailable(SignInPasswordActivity.this) && isEmailLogin) {
                            showFacebookExistingAccountDialog();
                            authenticateFailed = false;
                        } else {
                            if (isEmailLogin) {
                                showInvalidCredentialsDialog();
                            } else {
                                Toast.makeText(SignInPasswordActivity.this, invalidPasswordMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // FORBIDDEN on email login opens the invalid-credentials dialog. Every
                        // other status, including FORBIDDEN on phone login, shows the
                        // invalid-password toast.
                        if (e.getStatus() == ApiStatusCode.FORBIDDEN && isEmailLogin) {
                            showInvalidCredentialsDialog();
                        } else {
                            Toast.makeText(SignInPasswordActivity.this, invalidPasswordMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Exceptions that are not ApiException show their own localized message, and
                    // the status for the metric stays ERROR.
                    Toast.makeText(SignInPasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                // A null exception shows the generic server-failure text.
                String serverFailedMessage = getString(R.string.server_fail);
                Toast.makeText(SignInPasswordActivity.this, serverFailedMessage, Toast.LENGTH_LONG).show();
            }

            if (authenticateFailed) {
                // Logs the status by its ordinal, so reordering ApiStatusCode constants changes
                // the numbers recorded here.
                Metrics.logEvent(
                        "registration-auth-result",
                        "type", type.getValue(),
                        "result", result.ordinal()
                );
            }
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
    };


    private final ProgressDialogTask.TaskListener<FacebookUserLookupTask.LookupResult> facebookSignInCallback = new ProgressDialogTask.TaskListener<FacebookUserLookupTask.LookupResult>() {

        @Override
        public void onBackgroundTaskResult(FacebookUserLookupTask.LookupResult result) {
            handleFacebookLookupResult(result);
        }

        // Unlike handleLoginResult, logs no metric and goes straight to the main map instead of
        // routing through FueNavigator; the same success broadcast is still sent whatever the
        // resume state.
        public void handleFacebookLookupResult(FacebookUserLookupTask.LookupResult result) {
            String broadcastIntentAction = getPackageName() + ".sap.LOGED_IN_SUCCEEDED";
            Intent broadcastIntent = new Intent(broadcastIntentAction);
            sendBroadcast(broadcastIntent);

            if (isRezumed()) {
                MainMapActivity.start(SignInPasswordActivity.this);
            }
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            if (!isRezumed()) {
                return;
            }

            // Despite its name, this holds the server-failure text and is shown only when the
            // exception is null.
            String invalidPasswordMessage = getString(R.string.server_fail);
            if (exception != null) {
                String errorMessage = exception.getLocalizedMessage();
                if (exception instanceof ApiException) {
                    ApiException e = (ApiException) exception;
                    // Both branches show the exception's own message as a short toast; only
                    // exceptions that are not ApiException get a long toast.
                    if (e.getStatus() == ApiStatusCode.FORBIDDEN) {
                        Toast.makeText(SignInPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(SignInPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SignInPasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(SignInPasswordActivity.this, invalidPasswordMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
    };

    private com.facebook.FacebookCallback<com.facebook.login.LoginResult> facebookLoginCallback = new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
        @Override
        public void onSuccess(com.facebook.login.LoginResult loginResult) {
            // The token is taken from the login result and captured for the Graph callback; the
            // /me response itself is not read, and its completion only triggers the lookup.
            final String accessToken = loginResult.getAccessToken().getToken();
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,last_name,first_name,name,email");
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(com.facebook.GraphResponse response) {
                            // Starts the lookup only while resumed, with a non-null token and no
                            // unfinished lookup, so repeated completions cannot run two lookups at
                            // once.
                            if (isRezumed() && accessToken != null) {
                                if (facebookSignInTask == null || facebookSignInTask.isFinished()) {
                                    facebookSignInTask = new FacebookUserLookupTask(SignInPasswordActivity.this, facebookSignInCallback, null, accessToken);
                                    facebookSignInTask.execute();
                                }
                            }
                        }
                    }
            ).executeAsync();
        }

        @Override
        public void onCancel() {
            // Do nothing.
        }

        // Facebook errors and cancellations leave the user on this screen with no message.
        @Override
        public void onError(FacebookException e) {
            // Do nothing.
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fue_sign_in_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // With no extras, profileData stays null and the check below finishes the screen.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            isEmailLogin = arguments.getBoolean(EXTRA_IS_EMAIL);
            // The callback is registered here so that a Facebook login started from
            // showFacebookExistingAccountDialog has a receiver when its result comes back.
            if (FueNavigator.isFacebookSignInAvailable(this)) {
                callbackManager = com.facebook.CallbackManager.Factory.create();
                com.facebook.login.LoginManager.getInstance().registerCallback(
                        callbackManager, facebookLoginCallback);
            }
            profileData = arguments.getParcelable("CreateAccountPasswordActivity.EXTRA_USER_PROFILE_DATA");
        }

        // The return is needed: the view setup below dereferences profileData.
        if (profileData == null) {
            Toast.makeText(this, com.miritec.inapppurchase.R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        // The watcher is attached before the first updateContinueButton call. The transformation
        // is saved and then cleared, so the password starts visible, with the cursor placed at the
        // end.
        passwordEditText.addTextChangedListener(passwordWatcher);
        passwordTransformation = (PasswordTransformationMethod) passwordEditText.getTransformationMethod();
        passwordEditText.setTransformationMethod(null);
        passwordEditText.setSelection(passwordEditText.getText().length());
        updateContinueButton();

        forgotPasswordText.setText("\uD83D\uDD11 " + getString(R.string.forgot_password));

        // The welcome text and "not you" link are shown only in phone mode with a known first
        // name; otherwise they keep the layout's visibility.
        if (!isEmailLogin && profileData.getFirstName() != null) {
            welcomeText.setText(getString(R.string.welcome_back_user, profileData.getFirstName()));
            welcomeText.setVisibility(View.VISIBLE);
            notYouText.setVisibility(View.VISIBLE);
            // Shown when Facebook sign-in is available and the profile carries a non-empty
            // Facebook token.
            if(FueNavigator.isFacebookSignInAvailable(this) && !TextUtils.isEmpty(profileData.getFacebookToken())) {
                Toast.makeText(SignInPasswordActivity.this, R.string.facebook_login_but_already_have_a_life360_account, Toast.LENGTH_SHORT).show();
            }
        }
        progressBar.setProgress(0);
        Metrics.logEvent("fue-password-screen-existing");
    }

    @Override
    public void onBackPressed() {
        // The fade transition is applied after the default back handling finishes the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any claim result other than RESULT_CANCELED counts as success. It opens account creation
        // with the profile's phone number, country code and the typed password, then closes this
        // screen.
        if (requestCode == REQUEST_CLAIM_ACCOUNT && resultCode != RESULT_CANCELED) {
            FueNavigator.startCreateAccountForProfile(
                    this,
                    null,
                    profileData.getCountryCode(),
                    profileData.getPhoneNumber(),
                    passwordEditText.getText().toString());
            finish();
        } else if (FueNavigator.isFacebookSignInAvailable(this) && com.facebook.FacebookSdk.isFacebookRequestCode(requestCode)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.password_hide_image)
    void onHideShow() {
        // A non-null transformation means the text is masked. That branch shows the text and logs
        // hide=0, while the other branch masks it again and logs hide=1. Either way the cursor
        // goes back to the end.
        if (passwordEditText.getTransformationMethod() != null) {
            Metrics.logEvent("fue-password-screen-action", "hide", 0);
            passwordEditText.setTransformationMethod(null);
            passwordEditText.setSelection(passwordEditText.getText().length());
            passwordShowImage.setImageResource(R.drawable.ic_visibility_off);
        } else {
            Metrics.logEvent("fue-password-screen-action", "hide", 1);
            passwordEditText.setTransformationMethod(passwordTransformation);
            passwordEditText.setSelection(passwordEditText.getText().length());
            passwordShowImage.setImageResource(R.drawable.ic_visibility);
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinue() {
        // A tap is ignored while a previous login task is still running.
        if (loginTask == null || !loginTask.isRunning()) {
            String password = passwordEditText.getText().toString();
            // The argument order is the contract with each task. SignInTask gets (email, password,
            // token) or (phone, country code, password, token), and AccountLookupTask gets the
            // same without the token. The country code is passed as text; newBuilder's default 0
            // becomes "0".
            if (FueNavigator.isFacebookSignInAvailable(this) && profileData.hasFacebookToken()) {
                loginTask = new SignInTask(SignInPasswordActivity.this, loginCallback);
                if (isEmailLogin) {
                    loginTask.execute(profileData.getEmail(), password, profileData.getFacebookToken());
                } else {
                    final String phoneCountryCode = String.valueOf(profileData.getCountryCode());
                    loginTask.execute(profileData.getPhoneNumber(), phoneCountryCode, password, profileData.getFacebookToken());
                }
            } else {
                loginTask = new AccountLookupTask(SignInPasswordActivity.this, loginCallback);
                if (isEmailLogin) {
                    loginTask.execute(profileData.getEmail(), password);
                } else {
                    final String phoneCountryCode = String.valueOf(profileData.getCountryCode());
                    loginTask.execute(profileData.getPhoneNumber(), phoneCountryCode, password);
                }
            }
        }
    }

    @OnClick(R.id.subheader_text)
    void onForgotPassword(View button) {
        // The view may be null; the keyboard is hidden only when a view is supplied.
        if (button != null) {
            AndroidUtils.hideSoftInput(this, button.getWindowToken());
        }

        if (FueNavigator.isFacebookSignInAvailable(this)) {
            String selection = Metrics.Registration.FORGOT_PASSWORD.getValue();
            // When Facebook sign-in is available, the first-time state is read and then marked
            // done before logging; otherwise a single plain event is logged.
            boolean first = FueNavigator.isFirstTimeActionPending(this, selection);
            if (first) {
                FueNavigator.markFirstTimeActionDone(this, selection);
            }

            Metrics.logEvent(
                    "registration-welcome-screen",
                    "first-time", first,
                    "selection", selection
            );
        } else {
            Metrics.logEvent("fue-login-forgotpw");
        }

        // Phone login resets by code using the number and country code, while email login resets
        // by email.
        if (!isEmailLogin) {
            FueNavigator.forgotPasswordWithCode(this, profileData.getPhoneNumber(), profileData.getCountryCode());
        } else {
            FueNavigator.forgotPassword(this, profileData.getEmail());
        }
    }

    @OnClick(R.id.not_you_text)
    void onReclaimAccount() {
        // Same first-time metric pattern as onForgotPassword, but for the claim-phone selection.
        if (FueNavigator.isFacebookSignInAvailable(this)) {
            String selection = Metrics.Registration.CLAIM_PHONE.getValue();
            boolean first = FueNavigator.isFirstTimeActionPending(this, selection);
            if (first) {
                FueNavigator.markFirstTimeActionDone(this, selection);
            }

            Metrics.logEvent(
                    "registration-welcome-screen",
                    "first-time", first,
                    "selection", selection
            );
        } else {
            Metrics.logEvent("fue-login-claim");
        }

        // Started for a result so onActivityResult can continue into account creation under
        // REQUEST_CLAIM_ACCOUNT.
        startActivityForResult(ClaimPhoneActivity.createIntent(
                this,
                profileData.getPhoneNumber(),
                profileData.getCountryCode()),
                REQUEST_CLAIM_ACCOUNT);
    }

    /**
     * Used only from the email-login branches of onBackgroundTaskError. "New account" starts
     * creation with the profile's phone fields and typed password and closes this screen, while
     * "retry" only dismisses.
     */
    private void showInvalidCredentialsDialog() {
        new AlertDialog.Builder(this)
          .setMessage(R.string.invalid_email_and_password_message)
          .setNegativeButton(R.string.new_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FueNavigator.startCreateAccountForProfile(
                        SignInPasswordActivity.this,
                        null,
                        profileData.getCountryCode(),
                        profileData.getPhoneNumber(),
                        passwordEditText.getText().toString()
                );
                finish();
            }
        }).setPositiveButton(R.string.retry, null).create().show();
    }

    private void showFacebookExistingAccountDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.facebook_existing_account_title)
                .setMessage(R.string.facebook_invalid_password_message)
                .setNegativeButton(R.string.no_thanks, null)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out of Facebook first so a fresh login requesting the email
                        // permission is started. Its result returns through onActivityResult to
                        // facebookLoginCallback.
                        com.facebook.login.LoginManager.getInstance().logOut();
                        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(SignInPasswordActivity.this, Arrays.asList("email"));
                    }
                })
                .create().show();
    }

    private void updateContinueButton() {
        // Needs at least 6 characters: with 5 typed the button is neutral and not clickable, while
        // with 6 it turns the primary colour and accepts clicks.
        boolean enabled = passwordEditText.getText().length() >= 6;
        int colorId = enabled ? com.miritec.inapppurchase.R.color.grape_primary : R.color.neutral_200;
        continueButton.setBackgroundColor(getResources().getColor(colorId));
        continueButton.setClickable(enabled);
    }
}
