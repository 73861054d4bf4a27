/*
 * Collects the account password during sign-up: it takes the profile handed over by launch, lets
 * the user type a password they can show or hide, and passes a copy of the profile with that
 * password to the email step. onCreate must find a profile in the intent extras, or the screen
 * closes with an error. Every edit of the field re-checks the continue button through textWatcher
 * and updateContinueButton. The progress bar starts at the previous step's value and is animated
 * forward once the window gains focus.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressBarAnimation;
import com.miritec.android.shared.utils.Metrics;

public class CreateAccountPasswordActivity extends NewBaseFragmentActivity {
    private static final String EXTRA_LOADING_RESULT = "FueIntroActivity.EXTRA_LOADING_RESULT";
    private static final String EXTRA_USER_PROFILE_DATA = "CreateAccountPasswordActivity.EXTRA_USER_PROFILE_DATA";

    private EditText passwordEdit;
    private Button continueButton;
    private ImageView visibilityToggle;
    /**
     * Masking method taken from the field as the layout inflated it, kept so the visibility toggle
     * can put it back after it has been cleared to null.
     */
    private PasswordTransformationMethod passwordTransformation;
    private FueIntroActivity.LoadingResult loadingResult;
    private UserProfileData profileData;
    private ProgressBar progressBar;

    /**
     * Re-checks the continue button after every edit, including the setText that onCreate does for
     * a saved password.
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

    /**
     * A non-null transformation method means the text is masked, so each click flips between null
     * (plain text) and the saved masking method and swaps the icon. The logged value is 0 when the
     * password becomes visible and 1 when it becomes masked.
     */
    private View.OnClickListener visibilityClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (passwordEdit.getTransformationMethod() != null) {
                // show the password
                Metrics.logEvent("fue-password-screen-action", "hide", 0);
                passwordEdit.setTransformationMethod(null);
                //move the cursor to the end of the text
                passwordEdit.setSelection(passwordEdit.getText().length());
                visibilityToggle.setImageResource(R.drawable.ic_visibility_off);
            } else {
                // mask the password
                Metrics.logEvent("fue-password-screen-action", "hide", 1);
                passwordEdit.setTransformationMethod(passwordTransformation);
                //move the cursor to the end of the text
                passwordEdit.setSelection(passwordEdit.getText().length());
                visibilityToggle.setImageResource(R.drawable.ic_visibility);
            }
        }
    };

    /**
     * Empty text only shows a toast. Otherwise a copy of the incoming profile with the password
     * set goes to the email step, and this screen is not finished, so back returns here.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Metrics.logEvent("fue-password-screen-action");
            if (TextUtils.isEmpty(passwordEdit.getText())) {
                Toast.makeText(CreateAccountPasswordActivity.this, R.string.enter_your_password,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            UserProfileData newProfile = UserProfileData.toBuilder(CreateAccountPasswordActivity.this.profileData)
                    .setPassword(passwordEdit.getText().toString())
                    .build();

            CreateAccountEmailActivity.launch(CreateAccountPasswordActivity.this,
                    CreateAccountPasswordActivity.this.loadingResult,
                    newProfile);
        }
    };



    /**
     * Does nothing when activity or profile is null, because onCreate would close at once without
     * a profile. loadingResult may be null and is passed on as it is.
     */
    public static void launch(Activity activity, FueIntroActivity.LoadingResult loadingResult, UserProfileData profile) {
        if (activity == null || profile == null) {
            return;
        }

        Intent intent = new Intent(activity, CreateAccountPasswordActivity.class);
        intent.putExtra(EXTRA_LOADING_RESULT, loadingResult);
        intent.putExtra(EXTRA_USER_PROFILE_DATA, profile);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            loadingResult = params.getParcelable(EXTRA_LOADING_RESULT);
            profileData = params.getParcelable(EXTRA_USER_PROFILE_DATA);

        }

        // Without a profile there is nothing to add the password to, so the screen reports a
        // generic error and closes.
        if (profileData == null) {
            Toast.makeText(this, com.miritec.inapppurchase.R.string.generic_processing_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only European locales get the terms text here; LinkMovementMethod makes the links parsed
        // by Html.fromHtml tappable.
        if (FueNavigator.isEuropeanLocale()) {
            TextView tosOnSubmit = ((TextView) findViewById(R.id.tos_on_submit));
            tosOnSubmit.setMovementMethod(LinkMovementMethod.getInstance());
            String tosSuccinct = getResources().getString(R.string.tos_split_screen_account_create);
            tosOnSubmit.setText(new SpannableStringBuilder(Html.fromHtml(tosSuccinct)));
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        passwordEdit = (EditText) findViewById(R.id.password_edit_text);
        passwordEdit.addTextChangedListener(textWatcher);

        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(continueClickListener);

        // The cast needs the layout to give the field a password input type. The saved method is
        // then cleared, so the password starts out visible and the first toggle click masks it.
        passwordTransformation = (PasswordTransformationMethod) passwordEdit.getTransformationMethod();
        visibilityToggle = (ImageView) findViewById(R.id.password_hide_image);
        visibilityToggle.setOnClickListener(visibilityClickListener);
        passwordEdit.setTransformationMethod(null);
        //move the cursor to the end of the text
        passwordEdit.setSelection(passwordEdit.getText().length());

        // setText fires textWatcher, which updates the button. With no saved password the button
        // is updated directly, so it still starts in the right state.
        String initialPassword = profileData.getPassword();
        if (!TextUtils.isEmpty(initialPassword)) {
            passwordEdit.setText(initialPassword);
        } else {
            updateContinueButton();
        }

        TextView subheaderText = (TextView) findViewById(R.id.subheader_text);
        subheaderText.setText("\uD83D\uDD11 " + getString(R.string.must_be_6_characters_or_more));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Starts at the previous step's value; onWindowFocusChanged animates it to this step's
        // value.
        progressBar.setProgress(FueNavigator.previousProgressFor(this.getClass()));

        if (FueNavigator.isFacebookSignInAvailable(this)) {
            Metrics.logEvent("registration-account-creation-flow", "captured-info",
                            Metrics.CapturedInfo.PASSWORD.getValue());
        } else {
            Metrics.logEvent("fue-password-screen");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Animates only on gaining focus and only when the bar is not already at this step's
        // value. For example, with a previous value of 40 and a current value of 50, the bar
        // animates from 40 to 50; when it already shows 50, nothing starts.
        int newProgress = FueNavigator.progressFor(this.getClass());
        if (hasFocus && newProgress != progressBar.getProgress()) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, FueNavigator.previousProgressFor(this.getClass()), newProgress);
            progressBar.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade as launch, so going back looks like coming forward.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // The password needs at least 6 characters before the user can continue
    private void updateContinueButton() {
        // Only the length counts: five characters leave the button grey and unclickable, six or
        // more colour it and make it clickable. This runs after setOnClickListener in onCreate,
        // which on Android marks a view clickable, so the state set here is the one that holds.
        boolean validEmail = passwordEdit.getText().length() >= 6;
        int colorId = validEmail ?
                com.miritec.inapppurchase.R.color.grape_primary :
                R.color.neutral_200;
        continueButton.setBackgroundColor(getResources().getColor(colorId));
        continueButton.setClickable(validEmail);
    }

    @Override
    public int getLayout() {
        return R.layout.fue_create_account_password;
    }

}
