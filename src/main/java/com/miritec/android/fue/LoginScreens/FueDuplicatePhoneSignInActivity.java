/*
 * Sign-in screen for a phone number that already has an account. The country code and number from
 * the intent are shown as read-only text beside a greeting with the passed user name, and only a
 * password is typed. Taps on the number go to one listener object. A later result with request
 * code 1 that is not cancelled sends the user to account creation with the same number and closes
 * this screen. The password flag drives the tick/cross icons and the sign-in button, and an
 * already-authenticated user is sent into the app on every resume.
 */
package com.miritec.android.fue.LoginScreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.User;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.PhoneUtils;

public class FueDuplicatePhoneSignInActivity extends NewBaseFragmentActivity {
    FueIntroActivity.LoadingResult loadingResult;
    int countryCode;
    String nationalNumber;

    EditText passwordEdit;
    private ImageView passwordValidIcon;
    private ImageView passwordInvalidIcon;
    Button hidePasswordButton;
    PasswordTransformationMethod passwordTransformation;
    private Button signInButton;
    boolean passwordValid;

    EmailSignInTask signInRequest;

    public static void start(Context context,
                             FueIntroActivity.LoadingResult loadingResult,
                             int countryCode, String nationalNumber, String userName, String password) {
        // These keys carry a Fragment-named prefix that must match the literals read in onCreate.
        // The loading-result key must match the one FueCreateAccountActivity uses.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
        bundle.putInt("FueDuplicatePhoneSignInFragment.EXTRA_COUNTRY_CODE", countryCode);
        bundle.putString("FueDuplicatePhoneSignInFragment.EXTRA_NATIONAL_NUMBER", nationalNumber);
        bundle.putString("FueDuplicatePhoneSignInFragment.EXTRA_USER_NAME", userName);
        bundle.putString("FueDuplicatePhoneSignInFragment.EXTRA_PASSWORD", password);
        final Intent intent = new Intent(context, FueDuplicatePhoneSignInActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("fue-login");
        final ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.d();
        }

        // These stay null when the intent has no extras.
        String userName = null;
        String password = null;
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.loadingResult = bundle.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
            this.countryCode = bundle.getInt("FueDuplicatePhoneSignInFragment.EXTRA_COUNTRY_CODE");
            this.nationalNumber = bundle.getString("FueDuplicatePhoneSignInFragment.EXTRA_NATIONAL_NUMBER");
            userName = bundle.getString("FueDuplicatePhoneSignInFragment.EXTRA_USER_NAME");
            password = bundle.getString("FueDuplicatePhoneSignInFragment.EXTRA_PASSWORD");
        }

        this.signInButton = (Button)this.findViewById(R.id.button_sign_in);
        this.signInButton.setOnClickListener(signInListener);

        final TextView countryCodeView = (TextView)this.findViewById(R.id.text_country_code);
        // The code and number views share one listener, so tapping either part of the phone number
        // behaves the same.
        countryCodeView.setOnClickListener(countryCodeListener);
        final TextView phoneView = (TextView)this.findViewById(R.id.text_phone);
        phoneView.setOnClickListener(countryCodeListener);

        final TextView userGreetingView = (TextView)this.findViewById(R.id.text_user_greeting);

        this.passwordEdit = ((EditText)this.findViewById(R.id.text_password));
        this.passwordTransformation = (PasswordTransformationMethod)this.passwordEdit.getTransformationMethod();
        this.passwordValidIcon = (ImageView)this.findViewById(R.id.image_password_valid);
        this.passwordInvalidIcon = (ImageView)this.findViewById(R.id.image_password_invalid);
        this.hidePasswordButton = ((Button)this.findViewById(R.id.button_hide_password));
        this.passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        this.passwordEdit.addTextChangedListener(passwordWatcher);
        this.hidePasswordButton.setOnClickListener(hidePasswordListener);

        final Button forgotPasswordButton = (Button)this.findViewById(R.id.button_forgot_password);
        forgotPasswordButton.setOnClickListener(forgotPasswordListener);

        final Button switchToEmailButton = (Button)this.findViewById(R.id.button_switch_to_email);
        switchToEmailButton.setOnClickListener(switchToEmailListener);

        final Button notYouButton = (Button)this.findViewById(R.id.button_not_you);
        notYouButton.setOnClickListener(notYouListener);

        // Example: country code 44 shows as "+ 44" with a space. With no extras it shows "+ 0",
        // since getInt defaults to 0.
        countryCodeView.setText("+ " + this.countryCode);
        userGreetingView.setText(this.getString(R.string.welcome_back_user, userName));

        // The national number is parsed against the device's default region, not against
        // countryCode. If formatting yields empty text, the raw number is shown instead.
        final String formattedPhone = PhoneUtils.formatNumber(PhoneUtils.parseNumber(this.nationalNumber,
                                                                                   PhoneUtils.getDefaultRegion(this)));

        if (!TextUtils.isEmpty(formattedPhone)) {
            phoneView.setText(formattedPhone);
        }
        else {
            phoneView.setText(this.nationalNumber);
        }

        // Only a non-empty password is prefilled, so passwordWatcher fires here only when there is
        // text to check.
        if (!TextUtils.isEmpty(password)) {
            this.passwordEdit.setText(password);
        }

        this.passwordEdit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning here after a successful sign-in elsewhere moves
        // straight on into the app.
        if (User.isAuthenticated(this)) {
            FueEligibility.continueToApp(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_duplicate_phone_sign_in;
    }

    private View.OnClickListener countryCodeListener = new PhoneNumberClickListener(this);

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 is the only one handled, and any result except RESULT_CANCELED counts.
        // The loading result, country code and number are forwarded with a null last argument.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_CANCELED) {
                FueEligibility.startCreateAccount(this, loadingResult, countryCode, nationalNumber, null);
                this.finish();
            }
        }
    }

    private View.OnClickListener forgotPasswordListener = new ForgotPasswordClickListener(this);

    private View.OnClickListener switchToEmailListener = new SwitchToEmailClickListener(this);

    private View.OnClickListener notYouListener = new NotYouClickListener(this);

    private TextWatcher passwordWatcher = new SignInPasswordTextWatcher(this);

    private View.OnFocusChangeListener passwordFocusListener = new SignInPasswordFocusChangeListener(this);

    final void updatePasswordIcons() {
        // Exactly one of the two password icons is visible after each call.
        if (passwordValid) {
            passwordValidIcon.setVisibility(View.VISIBLE);
            passwordInvalidIcon.setVisibility(View.GONE);
        }
        else {
            passwordValidIcon.setVisibility(View.GONE);
            passwordInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener hidePasswordListener = new SignInHidePasswordClickListener(this);

    final void updateSignInButton() {
        // Only the password gates sign-in, because the phone number on this screen cannot be
        // edited.
        if (passwordValid) {
            signInButton.setEnabled(true);
        }
        else{
            signInButton.setEnabled(false);
        }
    }

    private View.OnClickListener signInListener = new SignInClickListener(this);

    final BackgroundTask.BackgroundTaskListener<EmailSignInTask.Result> signInCallback =
                                    new EmailSignInListener(this);
}
