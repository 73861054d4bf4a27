/*
 * Runs the phone-number sign-in screen: it fills the country code, phone and password fields from
 * the launch extras or from a loading result, and enables sign-in only while both inputs are
 * valid. The text watchers and focus listener set the phoneValid and passwordValid flags and call
 * the update methods, which refresh the icons and derive formValid. Pressing the sign-in button
 * starts an EmailSignInTask, and its result comes back through signInTaskListener. All listeners
 * are built at field initialisation with a reference to this activity, but they touch views that
 * are only bound in onCreate.
 */
package com.miritec.android.fue.LoginScreens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.User;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.PhoneUtils;
import com.miritec.android.widget.CountryCodeSelectorWidget;

public class FuePhoneSignInActivity extends NewBaseFragmentActivity {
    /** The form is valid if phone and password are valid */
    boolean formValid;

    /**
     * The phone number handed in through start(). countryCode is 0 when the extra is missing,
     * because Bundle.getInt defaults to 0, and the prefill logic in onCreate treats 0 as not
     * supplied.
     */
    int countryCode;
    String nationalNumber;

    /** The phone number is valid */
    boolean phoneValid;

    /** The password is valid */
    boolean passwordValid;
    /**
     * Only used to prefill the password field in onCreate. attemptSignIn reads the live field text
     * instead.
     */
    private String password;

    CountryCodeSelectorWidget countryCodeSelector;
    EditText phoneField;
    private ImageView phoneValidIcon;
    private ImageView phoneInvalidIcon;

    EditText passwordField;
    /**
     * Kept so the hide-password control can switch the field between masked and plain text. The
     * cast in onCreate throws ClassCastException if the layout gives the field a different
     * transformation type.
     */
    PasswordTransformationMethod passwordTransformation;
    private ImageView passwordValidIcon;
    private ImageView passwordInvalidIcon;
    Button hidePasswordButton;

    private Button signInButton;

    // Task to do final Sign In action
    EmailSignInTask signInTask;

    // Task to fall back to sign in with email
    AccountLookupTask signInWithEmailTask;

    User user;

    FueIntroActivity.LoadingResult loadingResult;

    private TextWatcher phoneTextWatcher = new PhoneTextWatcher(this);

    private TextWatcher passwordTextWatcher = new PasswordTextWatcher(this);

    private View.OnFocusChangeListener passwordFocusListener = new PasswordFocusListener(this);

    private View.OnClickListener signInClickListener = new SignInClickListener(this);

    private final BackgroundTask.BackgroundTaskListener<EmailSignInTask.Result> signInTaskListener =
            new SignInTaskListener(this);

    BackgroundTask.BackgroundTaskListener<AccountLookupTask.Result> signInWithEmailListener =
            new SignInWithEmailListener(this);

    private View.OnClickListener hidePasswordClickListener = new HidePasswordClickListener(this);

    private View.OnClickListener switchToEmailClickListener = new SwitchToEmailClickListener(this);

    private View.OnClickListener forgotPasswordClickListener = new ForgotPasswordClickListener(this);

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent data) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_phone_sign_in;
    }

    /**
     * The extra keys written here must match the keys read back in onCreate. Any value left null
     * or 0 falls back to the loading result there.
     */
    public static void start(Context context, FueIntroActivity.LoadingResult loadingResult, int countryCode,
                             String nationalNumber, String password) {
        Bundle extras = new Bundle();
        extras.putParcelable("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
        extras.putInt("FuePhoneSignInFragment.EXTRA_COUNTRY_CODE", countryCode);
        extras.putString("FuePhoneSignInFragment.EXTRA_NATIONAL_NUMBER", nationalNumber);
        extras.putString("FuePhoneSignInFragment.EXTRA_PASSWORD", password);
        Intent start = new Intent(context, FuePhoneSignInActivity.class);
        start.putExtras(extras);
        context.startActivity(start);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.track("fue-login");

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.d();
        }

        // Without extras, every field keeps its default: loadingResult and the strings stay null
        // and countryCode stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loadingResult = extras.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
            countryCode = extras.getInt("FuePhoneSignInFragment.EXTRA_COUNTRY_CODE");
            nationalNumber = extras.getString("FuePhoneSignInFragment.EXTRA_NATIONAL_NUMBER");
            password = extras.getString("FuePhoneSignInFragment.EXTRA_PASSWORD");
        }

        signInButton = (Button) findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(signInClickListener);

        countryCodeSelector = (CountryCodeSelectorWidget) findViewById(R.id.text_country_code);
        phoneField = (EditText) findViewById(R.id.edit_text_phone);
        phoneValidIcon = (ImageView) findViewById(R.id.image_phone_valid);
        phoneInvalidIcon = (ImageView) findViewById(R.id.image_phone_invalid);

        // only display alternate phone hint if the country code is not 1.
        if (countryCode != 1) {
            // The hint is replaced only when neither the passed code nor the loading result's code
            // is 1. For example, code 44 with no loading result sets it, while code 0 with a
            // loading-result code of 1 keeps the layout's hint.
            if (loadingResult == null || loadingResult.countryCode != 1) {
                phoneField.setHint(R.string.phone_number);
            }
        }

        // The same watcher is attached to both the country selector and the phone field, so a
        // change to either one revalidates the whole number.
        countryCodeSelector.addTextChangedListener(phoneTextWatcher);
        phoneField.addTextChangedListener(phoneTextWatcher);
        phoneField.setRawInputType(InputType.TYPE_CLASS_PHONE);

        passwordField = (EditText) findViewById(R.id.text_password);
        passwordTransformation = (PasswordTransformationMethod) passwordField.getTransformationMethod();
        passwordValidIcon = (ImageView) findViewById(R.id.image_password_valid);
        passwordInvalidIcon = (ImageView) findViewById(R.id.image_password_invalid);
        hidePasswordButton = (Button) findViewById(R.id.button_hide_password);
        passwordField.setOnFocusChangeListener(passwordFocusListener);
        passwordField.addTextChangedListener(passwordTextWatcher);
        hidePasswordButton.setOnClickListener(hidePasswordClickListener);

        Button forgotPasswordButton = (Button) findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(forgotPasswordClickListener);

        Button switchToEmailButton = (Button) findViewById(R.id.button_switch_to_email);
        switchToEmailButton.setOnClickListener(switchToEmailClickListener);

        // Explicit extras win only as a pair: a non-zero code together with a non-empty number.
        // Otherwise the loading result's code and phone are each applied separately, and only when
        // they are set.
        if (countryCode != 0 && !TextUtils.isEmpty(nationalNumber)) {
            countryCodeSelector.setCountryCode(countryCode);
            phoneField.setText(nationalNumber);
        }
        else {
            if (loadingResult != null) {
                if (loadingResult.countryCode != 0) {
                    countryCodeSelector.setCountryCode(loadingResult.countryCode);
                }

                if (!TextUtils.isEmpty(loadingResult.phoneNumber)) {
                    phoneField.setText(loadingResult.phoneNumber);
                }
            }
        }
        if (!TextUtils.isEmpty(password)) {
            passwordField.setText(password);
        }

        phoneField.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user is already signed in when the screen becomes visible again, control passes
        // straight to FueEligibility instead of showing the form.
        if (User.isAuthenticated(this)) {
            FueEligibility.onSignedIn(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Must run after super.onBackPressed() so the finishing screen slides out to the right,
        // the reverse of the forward transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    final void attemptSignIn() {
        String password = passwordField.getText().toString();
        String phoneNumber = PhoneUtils.normalize(phoneField.getText().toString());
        String strCountryCode = String.valueOf(countryCodeSelector.getCountryCode());
        // Reads the inputs first and then returns without doing anything if the form is invalid or
        // a sign-in task is still running. This prevents duplicate submissions from repeated taps.
        if (!formValid || (signInTask != null && signInTask.isRunning())) {
            return;
        }

        signInTask = new EmailSignInTask(this, signInTaskListener);
        // The arguments are positional: the normalised phone, the country code as a decimal string
        // (44 becomes "44"), then the password.
        signInTask.execute(phoneNumber, strCountryCode, password);
    }

    final void updatePhoneValidIcon() {
        if (phoneValid) {
            phoneValidIcon.setVisibility(View.VISIBLE);
            phoneInvalidIcon.setVisibility(View.GONE);
        }
        else {
            phoneValidIcon.setVisibility(View.GONE);
            phoneInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    final void updatePasswordValidIcon() {
        if (passwordValid) {
            passwordValidIcon.setVisibility(View.VISIBLE);
            passwordInvalidIcon.setVisibility(View.GONE);
        }
        else {
            passwordValidIcon.setVisibility(View.GONE);
            passwordInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    final void updateSignInButton() {
        // formValid must be refreshed here after either flag changes, because attemptSignIn checks
        // formValid and not the two flags.
        formValid = phoneValid && passwordValid;
        if (formValid) {
            signInButton.setEnabled(true);
        }
        else {
            signInButton.setEnabled(false);
        }
    }
}
