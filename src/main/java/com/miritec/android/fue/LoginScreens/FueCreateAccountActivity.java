/*
 * Sign-up form that collects a phone number (country code plus national number), first and last
 * name, password and email. Values are prefilled from intent extras and from a
 * FueIntroActivity.LoadingResult. Field validity is kept in four boolean flags. The update methods
 * turn those flags into tick/cross icon visibility and the create button's enabled state, and text
 * watchers and listener objects built around this activity are attached to the fields.
 * submitAccount starts one CreateAccountTask at a time with the current field values. On every
 * resume, an already-authenticated user is moved on: to an invite response, to onboarding, or into
 * the app.
 */
package com.miritec.android.fue.LoginScreens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.OnboardingHelper;
import com.miritec.android.managers.InvitationManager;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.models.gson.User;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.ui.onboarding.InviteResponseTask;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.FeatureSupportUtils;
import com.miritec.android.widget.CountryCodeSelectorWidget;

import java.util.ArrayList;

public class FueCreateAccountActivity extends NewBaseFragmentActivity {
    /**
     * Keys owned by this class and read back in onCreate. The loading result uses a literal key
     * string shared with FueDuplicatePhoneSignInActivity.
     */
    private static final String EXTRA_EMAIL = "FueCreateAccountActivity.EXTRA_EMAIL";
    private static final String EXTRA_COUNTRY_CODE = "FueCreateAccountActivity.EXTRA_COUNTRY_CODE";
    private static final String EXTRA_NATIONAL_NUMBER = "FueCreateAccountActivity.EXTRA_NATIONAL_NUMBER";
    private static final String EXTRA_PASSWORD = "FueCreateAccountActivity.EXTRA_PASSWORD";

    FueIntroActivity.LoadingResult loadingResult;
    /**
     * Prefill values from the intent. A country code of 0 or an empty number means no phone number
     * was passed.
     */
    int countryCode;
    String nationalNumber;
    String email;
    private String password;

    CountryCodeSelectorWidget countryCodeSelector;
    EditText phoneEdit;
    private ImageView phoneValidIcon;
    private ImageView phoneInvalidIcon;

    private EditText firstNameEdit;
    private ImageView firstNameValidIcon;
    private ImageView firstNameInvalidIcon;

    private EditText lastNameEdit;
    EditText passwordEdit;
    PasswordTransformationMethod passwordTransformation;
    private ImageView passwordValidIcon;
    private ImageView passwordInvalidIcon;
    Button hidePasswordButton;

    EditText emailEdit;
    private ImageView emailValidIcon;
    private ImageView emailInvalidIcon;

    private Button createAccountButton;
    /**
     * Cached by updateCreateButton, and checked again by submitAccount before any task is started.
     */
    boolean allFieldsValid;
    boolean phoneValid;
    boolean firstNameValid;
    boolean passwordValid;
    boolean emailValid;
    AccountLookupTask createAccountRequest;

    /**
     * Held so submitAccount can skip starting a second task while one is still running.
     */
    private CreateAccountTask accountTask;

    public static void start(Context context,
                             FueIntroActivity.LoadingResult loadingResult,
                             String email,
                             int countryCode, String nationalNumber, String password) {
        final Intent intent = new Intent(context, FueCreateAccountActivity.class);
        // Written under the same literal key that onCreate reads, so the two strings must stay
        // identical.
        intent.putExtra("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        intent.putExtra(EXTRA_NATIONAL_NUMBER, nationalNumber);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("fue-signup");
        final Bundle bundle = this.getIntent().getExtras();
        // Without extras, every prefill field keeps its default: null strings and 0 for the
        // country code.
        if (bundle != null) {
            this.loadingResult = bundle.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
            this.countryCode = bundle.getInt(EXTRA_COUNTRY_CODE);
            this.nationalNumber = bundle.getString(EXTRA_NATIONAL_NUMBER);
            this.email = bundle.getString(EXTRA_EMAIL);
            this.password = bundle.getString(FueCreateAccountActivity.EXTRA_PASSWORD);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.d();
        }

        this.createAccountButton = (Button)this.findViewById(R.id.button_create_account);
        this.createAccountButton.setOnClickListener(createAccountListener);

        this.countryCodeSelector = (CountryCodeSelectorWidget)this.findViewById(R.id.text_country_code);
        this.phoneEdit = (EditText)this.findViewById(R.id.text_phone);
        this.phoneValidIcon = (ImageView)this.findViewById(R.id.image_phone_valid);
        this.phoneInvalidIcon = (ImageView)this.findViewById(R.id.image_phone_invalid);

        // The hint is replaced only when neither the passed country code nor the loading result's
        // code is 1. If either equals 1, the layout's own hint stays.
        if (countryCode != 1 &&
            (loadingResult == null || loadingResult.countryCode != 1)) {
            phoneEdit.setHint(R.string.phone_number);
        }

        // The selector and the number field share one watcher, so edits to either part of the
        // phone number reach the same code.
        this.countryCodeSelector.addTextChangedListener(phoneWatcher);
        this.phoneEdit.addTextChangedListener(phoneWatcher);
        this.phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);

        this.firstNameEdit = (EditText)this.findViewById(R.id.text_first_name);
        this.firstNameValidIcon = (ImageView)this.findViewById(R.id.image_first_name_valid);
        this.firstNameInvalidIcon = (ImageView)this.findViewById(R.id.image_first_name_invalid);
        this.firstNameEdit.addTextChangedListener(firstNameWatcher);

        this.lastNameEdit = (EditText)this.findViewById(R.id.text_last_name);
        this.passwordEdit = ((EditText)this.findViewById(R.id.text_password));
        // The cast assumes the layout gives this field a PasswordTransformationMethod. Any other
        // transformation throws a ClassCastException here.
        this.passwordTransformation = (PasswordTransformationMethod)this.passwordEdit.getTransformationMethod();
        this.hidePasswordButton = ((Button)this.findViewById(R.id.button_hide_password));
        this.passwordValidIcon = (ImageView)this.findViewById(R.id.image_password_valid);
        this.passwordInvalidIcon = (ImageView)this.findViewById(R.id.image_password_invalid);
        this.passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        this.passwordEdit.addTextChangedListener(passwordWatcher);
        this.hidePasswordButton.setOnClickListener(hidePasswordListener);

        this.emailEdit = (EditText)this.findViewById(R.id.text_email);
        this.emailValidIcon = (ImageView)this.findViewById(R.id.image_email_valid);
        this.emailInvalidIcon = (ImageView)this.findViewById(R.id.image_email_invalid);
        this.emailEdit.addTextChangedListener(emailWatcher);

        // Intent values take precedence over the loading result. A number is used only together
        // with a non-zero country code. Example: extras with country code 44 but an empty number
        // fall through to the loading result's phone.
        if (!TextUtils.isEmpty(this.nationalNumber) && this.countryCode != 0) {
            this.countryCodeSelector.setCountryCode(this.countryCode);
            // All watchers were attached above, so these setText calls trigger them exactly as
            // typing would, and prefilled fields get their icons and flags that way.
            this.phoneEdit.setText(this.nationalNumber);
        }
        else if (loadingResult != null &&
                 !TextUtils.isEmpty(loadingResult.phoneNumber) &&
                 loadingResult.countryCode != 0) {
            this.countryCodeSelector.setCountryCode(loadingResult.countryCode);
            this.phoneEdit.setText(loadingResult.phoneNumber);
        }

        if (loadingResult != null) {
            if (!TextUtils.isEmpty(loadingResult.firstName)) {
                this.firstNameEdit.setText(loadingResult.firstName);
            }
            if (!TextUtils.isEmpty(loadingResult.lastName)) {
                this.lastNameEdit.setText(loadingResult.lastName);
            }
        }

        // Skipped for null or empty text, so a missing password leaves the field blank and
        // passwordWatcher is not triggered by a prefill.
        if (!TextUtils.isEmpty(this.password)) {
            this.passwordEdit.setText(this.password);
        }

        if (!TextUtils.isEmpty(this.email)) {
            this.emailEdit.setText(this.email);
        }
        else if (loadingResult != null && !TextUtils.isEmpty(loadingResult.accountEmail)) {
            this.emailEdit.setText(loadingResult.accountEmail);
        }
        else {
            // With no email from either source, the field starts empty and is treated as valid,
            // which makes email optional. updateCreateButton is called directly because no text
            // change fires here.
            this.emailValid = true;
            updateCreateButton();
        }

        phoneEdit.requestFocus();

        final TextView tosTextView = (TextView) findViewById(R.id.tos_on_submit);
        final String tosTextStr = getResources().getString(R.string.reg_tos_on_submit);

        tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // In partner builds, the terms text is a parental-consent string followed by the HTML
        // terms, and every URLSpan is replaced by a TosLinkSpan. Other builds show the HTML terms
        // with their original spans.
        if (FeatureSupportUtils.isPartnerBuild()) {
            final CharSequence tosTextStrEnd = Html.fromHtml(getResources().getString(R.string.yj_tos_signup));
            final SpannableStringBuilder tosTextStrStart =
                        new SpannableStringBuilder(getString(R.string.yj_parental_consent));
            tosTextStrStart.append(tosTextStrEnd);
            // getSpans returns a new array, so replacing spans inside the loop does not disturb
            // the iteration.
            final URLSpan[] urls = tosTextStrStart.getSpans(0, tosTextStrStart.length(), URLSpan.class);
            for (URLSpan span : urls) {
                linkifySpan(tosTextStrStart, span);
            }
            tosTextView.setText(tosTextStrStart);
            tosTextView.setLinksClickable(true);
        }
        else {
            tosTextView.setText(new SpannableStringBuilder(Html.fromHtml(tosTextStr)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, including a return from other screens, so a signed-in user does
        // not stay on this form.
        if (User.isAuthenticated(this)) {
            final ArrayList<PendingInvite> invites = InvitationManager.getInstance(this).getPendingInvites();
            // The short invite flow needs either of the two feature checks and at least one
            // pending invite. Only the first invite is answered.
            if ((SwrveConfig.isFeatureEnabled(SwrveConfig.SwrveFeature.OnboardingShortInviteFlowEnable) ||
                 FueEligibility.isShortInviteFlowEnabled(this)) &&
                (invites != null) && (invites.size() > 0)) {
                new InviteResponseTask(this, invites.get(0), inviteCallback).execute();
            }
            else{
                // Without that flow, onboarding takes priority, and the app is entered directly
                // only when onboarding is not due.
                if (OnboardingHelper.shouldStartOnboarding(this)) {
                    OnboardingHelper.startOnboarding(this);
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    FueEligibility.continueToApp(this);
                }
            }
        }
    }

    /**
     * Copies the old span's range and flags onto a TosLinkSpan that wraps it, then removes the
     * original, so that text carries only the new span.
     */
    private void linkifySpan(final SpannableStringBuilder str, final URLSpan span) {
        int start = str.getSpanStart(span);
        int end = str.getSpanEnd(span);
        int flags = str.getSpanFlags(span);
        str.setSpan(new TosLinkSpan(this, span), start, end, flags);
        str.removeSpan(span);
    }

    private TextWatcher phoneWatcher = new PhoneTextWatcher(this);

    /**
     * The two icons are mutually exclusive: exactly one is visible after each call.
     */
    final void updatePhoneIcons() {
        if (phoneValid) {
            phoneValidIcon.setVisibility(View.VISIBLE);
            phoneInvalidIcon.setVisibility(View.GONE);
        }
        else {
            phoneValidIcon.setVisibility(View.GONE);
            phoneInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    private TextWatcher emailWatcher = new EmailTextWatcher(this);

    private TextWatcher firstNameWatcher = new FirstNameTextWatcher(this);
    final void updateFirstNameIcons() {
        if (firstNameValid) {
            firstNameValidIcon.setVisibility(View.VISIBLE);
            firstNameInvalidIcon.setVisibility(View.GONE);
        }
        else {
            firstNameValidIcon.setVisibility(View.GONE);
            firstNameInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    private TextWatcher passwordWatcher = new PasswordTextWatcher(this);
    private View.OnFocusChangeListener passwordFocusListener = new PasswordFocusChangeListener(this);
    final void updatePasswordIcons() {
        if (passwordValid) {
            passwordValidIcon.setVisibility(View.VISIBLE);
            passwordInvalidIcon.setVisibility(View.GONE);
        }
        else {
            passwordValidIcon.setVisibility(View.GONE);
            passwordInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener hidePasswordListener = new HidePasswordClickListener(this);
    final void updateEmailIcons() {
        if (emailValid) {
            // An empty email that counts as valid shows neither icon, matching the optional empty
            // field set up in onCreate.
            if (emailEdit.getText().length() == 0) {
                emailValidIcon.setVisibility(View.GONE);
            }
            else{
                emailValidIcon.setVisibility(View.VISIBLE);
            }
            emailInvalidIcon.setVisibility(View.GONE);
        }
        else {
            emailValidIcon.setVisibility(View.GONE);
            emailInvalidIcon.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener createAccountListener = new CreateAccountClickListener(this);
    final void updateCreateButton() {
        // Example: phone, name and password valid but emailValid false leaves the button disabled.
        // The last name is never part of this check.
        allFieldsValid = phoneValid && firstNameValid && passwordValid && emailValid;
        if (allFieldsValid) {
            createAccountButton.setEnabled(true);
        }
        else{
            createAccountButton.setEnabled(false);
        }
    }

    BackgroundTask.BackgroundTaskListener<AccountLookupTask.Result> createAccountCallback = new AccountLookupListener(this);

    private BackgroundTask.BackgroundTaskListener<User> userCallback = new CreateAccountUserListener(this);

    BackgroundTask.BackgroundTaskListener<Void> inviteCallback = new InviteResponseListener(this);

    @Override
    public int getLayout() {
        return R.layout.activity_fue_create_account;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide mirrors the forward transitions used when moving on to onboarding.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Does nothing if the form is invalid or a previous task is still running. Otherwise it reads
     * the live field values, not the prefill fields, and sends the country code as a decimal
     * string: 44 becomes "44". relevantInvites is passed through unchanged.
     */
    final void submitAccount(final ArrayList<PendingInvite> relevantInvites) {
        if (allFieldsValid) {
            if (accountTask == null || !accountTask.isRunning()) {
                Analytics.logEvent("fue-signup-new");
                String phoneNumber = phoneEdit.getText().toString();
                int cc = countryCodeSelector.getCountryCode();
                String email = emailEdit.getText().toString();
                String firstName = firstNameEdit.getText().toString();
                String lastName = lastNameEdit.getText().toString();
                String newPassword = passwordEdit.getText().toString();
                accountTask = new CreateAccountTask(FueCreateAccountActivity.this,
                                       userCallback,
                                       loadingResult,
                                       firstName,
                                       lastName,
                                       email,
                                       phoneNumber,
                                       String.valueOf(cc),
                                       newPassword,
                                       relevantInvites);
                accountTask.execute();
            }
        }
    }
}
