/*
 * Phone-number screen shared by account creation and sign-in, with an optional Facebook button.
 * The launch variants set two boolean extras that choose the mode and the layout, and onCreate
 * reads them before anything else. A PhoneLoginModelView presenter is created in onCreate and
 * deactivated in onDestroy. The entered number is written into the presenter's profile before each
 * lookup. The presenter reports back through loginCallback and facebookListener, and these route
 * the user to the password, email or sign-in password screens, to creating an account with a
 * Facebook account, or to the main map. The number field is prefilled from the profile, the
 * loading result or the device, in that order of preference.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.PhoneEntryFlagView;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.PhoneUtils;

import java.util.Locale;
import java.util.Set;

public class CreateAccountPhoneActivity extends NewBaseFragmentActivity
        implements PhoneEntryFlagView.OnNumberChangedListener {
    private static final String EXTRA_LOADING_RESULT = "FueIntroActivity.EXTRA_LOADING_RESULT";
    private static final String EXTRA_USER_PROFILE_DATA = "CreateAccountPhoneActivity.EXTRA_USER_PROFILE_DATA";
    /**
     * Both flags default to false, which gives the plain create-account screen.
     */
    private static final String EXTRA_SIGN_IN = "CreateAccountPhoneActivity.EXTRA_SIGN_IN";
    /**
     * Asks for the Facebook layout; it only takes effect when isFacebookSignInAvailable also holds
     * (see isFacebookLoginShown).
     */
    private static final String EXTRA_SHOW_FACEBOOK_LOGIN = "CreateAccountPhoneActivity.EXTRA_SHOW_FACEBOOK_LOGIN";

    protected PhoneEntryFlagView phoneEntryView;
    protected Button continueButton;
    /**
     * Owned by this screen: created and activated in onCreate, deactivated in onDestroy. It is fed
     * the entered number through updateUserProfile before each lookup or handoff.
     */
    protected PhoneLoginModelView presenter;

    private ProgressBar progressBar;
    private FueIntroActivity.LoadingResult loadingResult;
    private boolean signInMode;
    private boolean showFacebookLogin;

    /**
     * Each outcome first copies the visible number into the presenter's profile where needed, so
     * the next screen receives what the user typed.
     */
    protected PhoneLoginModelView.LoginCallback loginCallback = new PhoneLoginModelView.LoginCallback() {
        @Override
        public void onNoAccountFound() {
            // No account uses this number, so the flow moves on to choosing a password. In sign-in
            // mode a toast first tells the user that a new account will be created.
            String number = phoneEntryView.getNationalNumber();
            int countryCode = phoneEntryView.getCountryCode();

            presenter.updateUserProfile(number, countryCode);
            if (signInMode) {
                Toast.makeText(CreateAccountPhoneActivity.this, R.string.number_not_found_create_account, Toast.LENGTH_SHORT).show();
            }

            CreateAccountPasswordActivity.launch(CreateAccountPhoneActivity.this, loadingResult, presenter.getUserProfileData());
        }

        @Override
        public void onNoAccountFoundWithFacebook()
        {
            // When the profile already has an email, the Facebook login goes on directly;
            // otherwise the email step is shown first.
            presenter.updateUserProfile(phoneEntryView.getNationalNumber(), phoneEntryView.getCountryCode());
            if (!TextUtils.isEmpty(presenter.getUserProfileData().getEmail())) {
                presenter.onFacebookLogin(CreateAccountPhoneActivity.this);
            } else {
                CreateAccountEmailActivity.launch(CreateAccountPhoneActivity.this, loadingResult, presenter.getUserProfileData());
            }
        }

        @Override
        public void onFacebookSignUpSuccess() {
            CreateAccountPhoneActivity.this.finishLogin();
        }

        @Override
        public void onFacebookSignUpError(String password)
        {
            Toast.makeText(CreateAccountPhoneActivity.this, password, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPhoneLookupError(String password)
        {
            Toast.makeText(CreateAccountPhoneActivity.this, password, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFacebookAccountFound()
        {
            // A Facebook-linked account already exists for this number, so the user chooses in
            // showExistingAccountDialog between the password sign-in and the Facebook login.
            presenter.updateUserProfile(phoneEntryView.getNationalNumber(),
                    phoneEntryView.getCountryCode());
            showExistingAccountDialog();
        }

        @Override
        public void onAccountFound()
        {
            // Only in create mode is the user told that the number is taken; in both modes the
            // flow goes on to the password sign-in for that phone.
            if (!signInMode) {
                Toast.makeText(CreateAccountPhoneActivity.this, R.string.phone_number_already_in_use, Toast.LENGTH_SHORT).show();
            }
            SignInPasswordActivity.startWithPhone(CreateAccountPhoneActivity.this, presenter.getUserProfileData());
        }
    };

    /**
     * Facebook login results: permissions lead to a profile request, a loaded account to a phone
     * lookup, and a success to the main map.
     */
    protected FacebookLoginModelView.FacebookLoginCallback facebookListener = new FacebookLoginModelView.FacebookLoginCallback() {

        @Override
        public void onPermissionsGranted(Set<String> grantedPermissions) {
            presenter.buildMeRequest();
        }

        @Override
        public void onPermissionsDenied(Set<String> deniedPermissions) {
            Toast.makeText(CreateAccountPhoneActivity.this, R.string.facebook_permissions_not_provided, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginCancelled()
        {
            Toast.makeText(CreateAccountPhoneActivity.this, com.miritec.inapppurchase.R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginError(String message)
        {
            Toast.makeText(CreateAccountPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFacebookAccountLoaded(FacebookLoginModelView.FacebookAccount account)
        {
            // Once the Facebook account is loaded, the presenter runs the lookup, passing this
            // screen as the activity.
            presenter.startFacebookLookup(CreateAccountPhoneActivity.this);
        }

        @Override
        public void onAccountError(String message) {
            Toast.makeText(CreateAccountPhoneActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onLoginSuccess()
        {
            // Broadcasts the login under an action built from the package name. The main map opens
            // only while isRezumed holds.
            Intent signInSuccess = new Intent(getPackageName() + ".sap.LOGED_IN_SUCCEEDED");
            CreateAccountPhoneActivity.this.sendBroadcast(signInSuccess);
            if (isRezumed()) {
                MainMapActivity.startMainMap(CreateAccountPhoneActivity.this);
            }
        }

        @Override
        public void onLoginFailed(String message)
        {
            // An empty server message is replaced with the generic server-failure text, so the
            // toast is never blank.
            if (TextUtils.isEmpty(message)) {
                message = getResources().getString(R.string.server_fail);
            }

            Toast.makeText(CreateAccountPhoneActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onExistingFacebookAccount(FacebookLoginModelView.FacebookAccount account)
        {
            String debugEntry = "Sign in with facebook success, no account exists. " + account.getEmail() + " ";
            if (account.getPictureUri() != null) {
                debugEntry += account.getPictureUri().toString();
            } else {
                debugEntry += "No picture";
            }
            // Starts the create-account-with-circle flow with the current access token and the
            // Facebook account, using a slide transition.
            FueNavigator.startCreateAccountWithCircle(CreateAccountPhoneActivity.this, loadingResult, AccessToken.getCurrentAccessToken().getToken(), account);
            CreateAccountPhoneActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            CreateAccountPhoneActivity.this.presenter.onFacebookLogin((Activity) CreateAccountPhoneActivity.this);
        }
    };
    private View.OnClickListener nextArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            CreateAccountPhoneActivity.this.submitPhoneNumber();
        }
    };

    /**
     * Plain create-account entry: neither flag is set. A null activity or profile makes this a
     * no-op, as in every launch variant.
     */
    public static void launch(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountPhoneActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Create-account entry that asks for the Facebook layout.
     */
    public static void launchWithFacebookLogin(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountPhoneActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        intent.putExtra(EXTRA_SHOW_FACEBOOK_LOGIN, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sign-in entry without Facebook: it hides the terms and offers a switch to email sign-in.
     */
    public static void launchSignIn(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountPhoneActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        intent.putExtra(EXTRA_SIGN_IN, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sets both flags: sign-in with the Facebook layout and a log-in-with-email button.
     */
    public static void launchSignInWithFacebook(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountPhoneActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        intent.putExtra(EXTRA_SIGN_IN, true);
        intent.putExtra(EXTRA_SHOW_FACEBOOK_LOGIN, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public int getLayout() {
        // Depends on showFacebookLogin, which is why onCreate reads the extras before calling
        // super.onCreate.
        if (isFacebookLoginShown()) {
            return R.layout.fue_create_account_phone_fb;
        } else {
            return R.layout.fue_create_account_phone;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are parsed before super.onCreate, so showFacebookLogin is already set
        // whenever getLayout is asked for the layout.
        UserProfileData profileData = null;

        Bundle params = getIntent().getExtras();
        if (params != null) {
            loadingResult = params.getParcelable(EXTRA_LOADING_RESULT);
            profileData = params.getParcelable(EXTRA_USER_PROFILE_DATA);
            signInMode = params.getBoolean(EXTRA_SIGN_IN, false);
            showFacebookLogin = params.getBoolean(EXTRA_SHOW_FACEBOOK_LOGIN, false);
        }

        // A missing profile ends the screen before super.onCreate and before the presenter exists;
        // onDestroy's null check covers this case.
        if (profileData == null) {
            Toast.makeText(this, com.miritec.inapppurchase.R.string.generic_processing_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        // Both callbacks must already be built, since the presenter reports all results through
        // them.
        presenter = new PhoneLoginModelView(this, signInMode, profileData, loginCallback, facebookListener);
        presenter.activate();

        // The Facebook button is looked up only when the Facebook layout was chosen.
        if (isFacebookLoginShown()) {
            Button facebookButton = (Button) findViewById(R.id.facebook_button);
            facebookButton.setOnClickListener(facebookClickListener);
            setTitle(R.string.welcome);
        }

        phoneEntryView = (PhoneEntryFlagView) findViewById(R.id.phone_entry_view);
        continueButton = (Button) findViewById(R.id.btn_continue);
        // The continue button and the next arrow inside the phone view both go through
        // submitPhoneNumber.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhoneNumber();
            }
        });
        phoneEntryView.setNextArrowListener(nextArrowClickListener);

        TextView tosOnSubmit = ((TextView) findViewById(R.id.tos_on_submit));
        String tosSuccinct = getResources().getString(R.string.tos_split_screen_account_create);
        // European locales get the longer terms text; others get the short one.
        String fullTos = FueNavigator.isEuropeanLocale() ?
                getResources().getString(R.string.tos_read_more_eu) : tosSuccinct;
        tosOnSubmit.setMovementMethod(LinkMovementMethod.getInstance());
        tosOnSubmit.setText(new SpannableStringBuilder(Html.fromHtml(fullTos)));

        final String initialNumber = profileData.getPhoneNumber();
        final int initialCountryCode = profileData.getCountryCode();

        // Prefill order: first the profile's number, but only with a non-zero country code; then
        // the loading result's number, with its source used as the country code; and only then the
        // device number, which needs both Facebook sign-in to be available and CALL_PHONE to be
        // granted. For example, a profile with a number but country code 0 falls through to the
        // loading result.
        if (!TextUtils.isEmpty(initialNumber) && initialCountryCode != 0) {
            phoneEntryView.setCountryCode(initialCountryCode);
            phoneEntryView.setNationalNumber(initialNumber);
        } else if (loadingResult != null &&
                !TextUtils.isEmpty(loadingResult.phoneNumber) && loadingResult.source != 0) {
            phoneEntryView.setCountryCode(loadingResult.source);
            phoneEntryView.setNationalNumber(loadingResult.phoneNumber);
        } else if (FueNavigator.isFacebookSignInAvailable(this) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            fillPhoneFromDevice();
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Three cases: sign-in without Facebook shows the email link and hides the terms; sign-in
        // with Facebook shows the email button; create mode sets the progress bar and logs the
        // screen. Only create mode sets progress, and onWindowFocusChanged also skips the
        // animation in sign-in mode.
        if (signInMode && !isFacebookLoginShown()) {
            tosOnSubmit.setVisibility(View.GONE);
            View signInEmailText = findViewById(R.id.sign_in_email_txt);
            setTitle(R.string.sign_in);
            signInEmailText.setVisibility(View.VISIBLE);
            signInEmailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.logEvent("fue-login-switch-email");
                    CreateAccountEmailActivity.launchSignIn(CreateAccountPhoneActivity.this, loadingResult, presenter.getUserProfileData());
                }
            });
            Metrics.logEvent("fue-login", "entry", "phone");
        } else if (signInMode && isFacebookLoginShown()) {
            setTitle(R.string.welcome_back_fb);
            Button logInEmailButton = (Button) findViewById(R.id.log_in_email);
            logInEmailButton.setVisibility(View.VISIBLE);
            findViewById(R.id.dont_post_fb).setVisibility(View.GONE);
            logInEmailButton.setVisibility(View.VISIBLE);
            logInEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.logEvent("fue-login-switch-email");
                    CreateAccountEmailActivity.launchSignIn(CreateAccountPhoneActivity.this, loadingResult, presenter.getUserProfileData());
                }
            });
            Metrics.logEvent("fue-login", "entry", "phone");
        } else {
            progressBar.setProgress(FueNavigator.previousProgressFor(this.getClass()));
            if (FueNavigator.isFacebookSignInAvailable(this)) {
                Metrics.logEvent("registration-account-creation-flow", "captured-info",
                        Metrics.CapturedInfo.PHONE.getValue());
            } else {
                Metrics.logEvent("fue-phone-screen");
            }
        }

        // Registered after prefilling, so the final updateContinueButton call is what sets the
        // initial button state.
        phoneEntryView.setOnNumberChangedListener(this);
        phoneEntryView.setActivity(this);

        // Only the Facebook layout swaps its buttons with the keyboard.
        if (isFacebookLoginShown()) {
            // Fix the layout for keyboard/empty space for FB version
            fixKeyboardLayout();
        }

        updateContinueButton();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The presenter is null when onCreate returned early for a missing profile.
        if (presenter != null) {
            presenter.deactivate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int newProgress = FueNavigator.progressFor(this.getClass());
        // No animation in sign-in mode, where the progress bar was never set up.
        if (hasFocus && newProgress != progressBar.getProgress() && !signInMode) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, FueNavigator
                    .previousProgressFor(this.getClass()), newProgress);
            progressBar.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted first result fills the number from the device. Any other result, including an
        // empty array, falls back to the locale's country.
        if (requestCode == 187) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fillPhoneFromDevice();
            } else {
                setDefaultCountry();
            }

            if (isFacebookLoginShown()) {
                // The keyboard is opened here for the Facebook layout, because fillPhoneFromDevice
                // opens it only for the other layout.
                phoneEntryView.showSoftKeyboard();
            }
        }
    }

    private boolean isFacebookLoginShown() {
        // Both conditions are needed: the extra asks for the Facebook layout and the check
        // confirms it is available. getLayout, onCreate and onActivityResult all rely on this.
        return showFacebookLogin && FueNavigator.isFacebookSignInAvailable(this);
    }

    private void setDefaultCountry() {
        // Uses the two-letter country of the default locale, for example "DE".
        String country = Locale.getDefault().getCountry();
        phoneEntryView.setupCountryLayout(country);
    }

    private void fillPhoneFromDevice() {
        String initialNumber = PhoneUtils.getPhoneNumber(this);
        int countryCode = I18nPhoneUtils.getCountryCode(this);
        // fall back to country code 1 when none could be determined
        if (countryCode == -1) {
            countryCode = 1;
        }
        // The device number is stored in the profile as well as shown, so later lookups start from
        // it.
        presenter.updateUserProfile(initialNumber, countryCode);
        phoneEntryView.setCountryCode(countryCode);
        phoneEntryView.setNationalNumber(initialNumber);

        if (!isFacebookLoginShown()) {
            phoneEntryView.showSoftKeyboard();
        }
    }

    private void submitPhoneNumber() {
        String number = phoneEntryView.getNationalNumber();
        int countryCode = phoneEntryView.getCountryCode();
        // Compares with the profile's stored code before the next line overwrites it; the order
        // matters. For example, stored 1 and picked 44 logs true.
        Metrics.logEvent("fue-phone-screen-action", "country_changed",
                (presenter.getUserProfileData().getCountryCode() != countryCode));
        // The profile is updated before the lookup, so any callback that reads getUserProfileData
        // sees the submitted number.
        presenter.updateUserProfile(phoneEntryView.getNationalNumber(), phoneEntryView.getCountryCode());
        presenter.startPhoneLogin(this, number, countryCode);
    }

    @Override
    public void onNumberChanged(boolean valid, int countryCode, String nationalNumber) {
        updateContinueButton();
    }

    private void updateContinueButton() {
        // The button is enabled only for a number that the phone view judges valid. This runs
        // after setOnClickListener, which on Android marks a view clickable, so the state set here
        // holds.
        boolean validEmail = phoneEntryView.isPhoneNumberValid();
        int colorId = validEmail ?
                com.miritec.inapppurchase.R.color.grape_primary :
                R.color.neutral_200;
        continueButton.setBackgroundColor(getResources().getColor(colorId));
        continueButton.setClickable(validEmail);
    }

    private void showExistingAccountDialog() {
        // "No thanks" goes to the password sign-in for this phone; OK starts the Facebook login.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.facebook_existing_account_title)
            .setMessage(R.string.facebook_invalid_password_message)
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SignInPasswordActivity
                            .startWithPhone(CreateAccountPhoneActivity.this, presenter.getUserProfileData());
                }
            })
            .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    presenter.requestFacebookLogin((Activity) CreateAccountPhoneActivity.this);
                }
            })
            .create()
            .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook request codes are forwarded, and only when the Facebook layout is in use.
        if (isFacebookLoginShown() && com.facebook.FacebookSdk.isFacebookRequestCode(requestCode)) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishLogin()
    {
        // Leaves the sign-up flow for the main map, then notifies in-app messaging of the sign-in
        // and the session start.
        FueNavigator.finishToMainMap(this);
        InAppMessaging.onSignIn(this);
        InAppMessaging.onSessionStart(this);
    }

    /*
     * Fix the layout for keyboard/empty space for FB version. Get a custom listener to detect when
     * the keyboard is shown/hidden, to display the Continue button or the FB button, respectively
     */
    private void fixKeyboardLayout() {

        // Start with the keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Hiding the keyboard alone does not clear focus, so focus is cleared here and again
        // whenever the keyboard closes.
        phoneEntryView.clearPhoneFieldFocus();
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener()
        {
            @Override
            public void onVisibilityChanged(boolean isOpen)
            {
                // With the keyboard open, the continue button replaces the button row and the next
                // arrow is hidden. With it closed, the row and the arrow return and the continue
                // button is hidden.
                if (isOpen) {
                    // keyboard is opened
                    phoneEntryView.setNextArrowVisibility(false);
                    findViewById(R.id.button_layout).setVisibility(View.GONE);
                    findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);
                } else {
                    // keyboard is closed
                    phoneEntryView.setNextArrowVisibility(true);
                    phoneEntryView.clearPhoneFieldFocus();
                    findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_continue).setVisibility(View.GONE);
                }
            }
        });
    }
}
