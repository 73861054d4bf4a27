/*
 * Reads the loading result, the profile and the sign-in flag from the intent, and finishes with a
 * toast if there is no profile. A text watcher checks the email again on every edit and sets the
 * Continue button's colour and clickability. The click handler checks once more, copies the
 * profile with the trimmed email, and starts either the password sign-in or the profile step. The
 * progress bar starts at the previous step's value and is animated to this step's value when the
 * window gains focus.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.utils.Metrics;

/**
 * Email step of account creation, between the password and the profile steps. Continue passes the
 * profile with the email added on to the profile step. Opened with launchSignIn it is the email
 * entry of sign-in instead, and Continue goes on to the password sign-in.
 */
public class CreateAccountEmailActivity extends NewBaseFragmentActivity {
    private static final String EXTRA_LOADING_RESULT = "FueIntroActivity.EXTRA_LOADING_RESULT";
    private static final String EXTRA_USER_PROFILE_DATA = "CreateAccountEmailActivity.EXTRA_USER_PROFILE_DATA";
    private static final String EXTRA_SIGN_IN = "CreateAccountEmailActivity.EXTRA_SIGN_IN";

    private EditText emailEdit;
    private Button continueButton;
    private ProgressBar progressBar;
    private FueIntroActivity.LoadingResult loadingResult;
    private UserProfileData profileData;
    private boolean signIn;

    /**
     * This listener is created with the activity, but it has no effect until onCreate attaches it
     * to the email field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateContinueButton();
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("fue-email-screen-action");
            // The address is checked again here, whatever state the button is in, so an invalid
            // address never goes forward, and the toast tells the user why.
            if (!isValidEmail()) {
                Toast.makeText(CreateAccountEmailActivity.this, R.string.enter_a_valid_email,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            UserProfileData newProfile = UserProfileData.toBuilder(profileData)
                    .setEmail(emailEdit.getText().toString().trim())
                    .build();
            if (signIn) {
                SignInPasswordActivity.startWithEmail(CreateAccountEmailActivity.this, newProfile);
            } else {
                CreateAccountProfileActivity.startWithLoadingResult(CreateAccountEmailActivity.this,
                        loadingResult, newProfile);
            }
        }
    };

    /**
     * Does nothing when activity or profile is null. loadingResult may be null and is passed on as
     * is.
     */
    public static void launch(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        start(activity, loadingResult, profile, false);
    }

    public static void launchSignIn(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        start(activity, loadingResult, profile, true);
    }

    /**
     * The signIn flag set here by launch (false) or launchSignIn (true) is read back in onCreate
     * and chooses where Continue leads.
     */
    private static void start(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile, boolean signIn) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountEmailActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        intent.putExtra(EXTRA_SIGN_IN, signIn);
        activity.startActivity(intent);
        // Called after startActivity so that the fade applies to this transition. onBackPressed
        // uses the same fade on the way out.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, profileData stays null and the finish branch below runs. A
        // missing flag defaults to the account-creation path.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            loadingResult = params.getParcelable(EXTRA_LOADING_RESULT);
            profileData = params.getParcelable(EXTRA_USER_PROFILE_DATA);
            signIn = params.getBoolean(EXTRA_SIGN_IN, false);
        }
        // Without a profile, Continue would have nothing to build on. The activity returns here
        // before any view is looked up.
        if (profileData == null) {
            Toast.makeText(this, com.miritec.inapppurchase.R.string.generic_processing_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        emailEdit = (EditText) findViewById(R.id.email_edit_text);
        emailEdit.addTextChangedListener(textWatcher);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(continueClickListener);
        // The email is filled in from the profile when one is already there, for example when the
        // screen is reopened.
        if (profileData.getEmail() != null) {
            emailEdit.setText(profileData.getEmail());
        }
        // Setting the text above already runs the watcher. This call covers the case where no text
        // was set, so the button starts out grey and not clickable.
        updateContinueButton();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bar starts at the previous step's value. onWindowFocusChanged then animates it to
        // this screen's value.
        progressBar.setProgress(FueNavigator.previousProgressFor(this.getClass()));
        if (signIn) {
            setTitle(R.string.sign_in);
        }
        Metrics.logEvent("fue-email-screen");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int newProgress = FueNavigator.progressFor(this.getClass());
        // The animation runs only when focus is gained and the bar is not already at this step's
        // value.
        if (hasFocus && newProgress != progressBar.getProgress()) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, FueNavigator.previousProgressFor(this.getClass()), newProgress);
            progressBar.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private boolean isValidEmail() {
        // Trimmed so that surrounding spaces don't fail the match. Empty text never matches.
        return Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches();
    }

    /**
     * Runs once in onCreate and after every edit: a valid email gives the grape colour and a
     * clickable button, anything else gives neutral grey and a button that can't be clicked.
     */
    private void updateContinueButton() {
        boolean validEmail = isValidEmail();
        int colorId = validEmail ?
                com.miritec.inapppurchase.R.color.grape_primary :
                R.color.neutral_200;
        continueButton.setBackgroundColor(getResources().getColor(colorId));
        continueButton.setClickable(validEmail);
    }

    @Override
    public int getLayout() {
        return R.layout.fue_create_account_email;
    }
}
