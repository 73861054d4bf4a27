/*
 * Runs the first-use sign-in screen, where a returning user signs in with a phone number or an
 * email plus a password. Text watchers on each field recompute the validity flags and redraw the
 * icons, then call updateSignInButton, so canSignIn follows the current mode and input. On a tap,
 * an identifier that differs from the saved one is first checked by a LookupUserTask: a found user
 * goes on to attemptLogin and an AccountLookupTask, while an unknown one is sent to account
 * creation. Starting values come from the intent extras, the intro screen's LoadingResult, or the
 * device once phone-state permission is granted, and prefillFields writes them into the views.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.account.ClaimPhoneActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.widget.CountryCodeSelectorWidget;
import com.miritec.utils360.PhoneUtils;

/*
 * First time user experience sign-in screen, by phone number or email.
 */

public class FueSignInActivity extends NewBaseFragmentActivity {

	/**
	 * Request code for the phone-state permission prompt; onRequestPermissionsResult acts only on
	 * results that carry it.
	 */
	private static final int PERMISSIONS_RESPONSE_READ_PHONE = 170;

	/**
	 * Opens this screen with the given email and password prefilled. No EXTRA_SHOW_PHONE is put,
	 * so usePhone reads false in onCreate and the email form shows. The loading-result key is a
	 * literal that must match the one read in onCreate.
	 */
	public static void startSignIn(Context context, FueIntroActivity.LoadingResult loadingResult, String email, String password) {

		Bundle args = new Bundle();
		args.putParcelable("FueIntroActivity.EXTRA_LOADING_RESULT", loadingResult);
		args.putString(EXTRA_EMAIL, email);
		args.putString(EXTRA_PASSWORD, password);

		Intent i = new Intent(context, FueSignInActivity.class);
		i.putExtras(args);
		context.startActivity(i);
	}

	/**
	 * Extra keys read in onCreate. The phone-related ones are read only when EXTRA_SHOW_PHONE is
	 * true, and the email only when it is false.
	 */
	private static final String EXTRA_SHOW_PHONE = "FueSignInActivity.EXTRA_SHOW_PHONE";
	private static final String EXTRA_USER_NAME = "FueSignInActivity.EXTRA_USER_NAME";
	private static final String EXTRA_COUNTRY_CODE = "FueSignInActivity.EXTRA_COUNTRY_CODE";
	private static final String EXTRA_NATIONAL_NUMBER = "FueSignInActivity.EXTRA_NATIONAL_NUMBER";
	private static final String EXTRA_PASSWORD = "FueSignInActivity.EXTRA_PASSWORD";
	private static final String EXTRA_EMAIL = "FueSignInActivity.EXTRA_EMAIL";

	/**
	 * Data handed over from the intro screen. It may be null, and every read of its fields checks
	 * for that.
	 */
	private FueIntroActivity.LoadingResult loadingResult;
	/**
	 * Name shown in the greeting. The phone watcher clears it when the number turns invalid, and
	 * it is set from the looked-up user after a failed login.
	 */
	private String firstName;

	/**
	 * Saved phone identity, from the extras or the device. signInListener compares it with the
	 * form to decide whether a lookup is needed, and onActivityResult passes it on after a claimed
	 * phone.
	 */
	private int countryCode;
	private String nationalNumber;
	private String password;
	/**
	 * Saved email, compared with the email field in the same way.
	 */
	private String email;

	/**
	 * User found by the last lookup; read only when a login fails, to greet them by name.
	 */
	private User user;

	private LinearLayout phoneContainer;
	private LinearLayout emailContainer;

	private CountryCodeSelectorWidget countryCodeSelector;
	private EditText phoneField;
	private EditText emailField;
	private ImageView phoneValidIcon;
	private ImageView emailValidIcon;
	private EditText passwordField;
	private PasswordTransformationMethod passwordTransformationMethod;
	private ImageView passwordValidIcon;
	private ImageView passwordInvalidIcon;
	private Button hidePasswordButton;
	private Button signInButton;
	private Button switchInputButton;

	/**
	 * Cached result of updateSignInButton, read by the click handler and by attemptLogin.
	 */
	private boolean canSignIn;

	private boolean phoneValid;
	private boolean emailValid;
	private boolean passwordValid;
	/**
	 * True while the phone form is shown. It decides which validity flag, task arguments and
	 * navigation apply.
	 */
	private boolean usePhone;

	/**
	 * Kept so that a second tap while a task is running does not start another one.
	 */
	private LookupUserTask lookupTask;
	private AccountLookupTask loginTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Metrics.event("fue-login");

		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.hide();

		// firstName stays null while the form is prefilled and updateInputMode runs, so no name is
		// greeted until the saved name is applied at the end. If the phone watcher clears
		// firstName during prefill, the saved name is not lost.
		firstName = null;
		String savedFirstName = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			loadingResult = extras.getParcelable("FueIntroActivity.EXTRA_LOADING_RESULT");
			// Defaults to false, so without this extra the email form is shown.
			usePhone = extras.getBoolean(EXTRA_SHOW_PHONE, false);
			password = extras.getString(EXTRA_PASSWORD);
			if (usePhone) {
				countryCode = extras.getInt(EXTRA_COUNTRY_CODE);
				nationalNumber = extras.getString(EXTRA_NATIONAL_NUMBER);
				savedFirstName = extras.getString(EXTRA_USER_NAME, "");
			} else {
				email = extras.getString(EXTRA_EMAIL);
			}
		}

		signInButton = (Button) findViewById(R.id.button_sign_in);
		signInButton.setOnClickListener(signInListener);

		phoneContainer = (LinearLayout) findViewById(R.id.phone_container);
		emailContainer = (LinearLayout) findViewById(R.id.email_container);

		countryCodeSelector = (CountryCodeSelectorWidget) findViewById(R.id.text_country_code);

		phoneField = (EditText) findViewById(R.id.edit_text_phone);
		phoneValidIcon = (ImageView) findViewById(R.id.image_phone_valid);
		emailValidIcon = (ImageView) findViewById(R.id.image_email_valid);

		// fill in the placeholder
		if (countryCode != 1 &&
				(loadingResult == null || loadingResult.source != 1)) {
			// The placeholder is set only when the saved country code is not 1 and the loading
			// result is absent or its source is not 1; otherwise the layout's own hint stays.
			phoneField.setHint(R.string.phone_number);
		}

		phoneField.setRawInputType(Configuration.KEYBOARD_12KEY);

		emailField = (EditText) findViewById(R.id.edit_text_email);

		passwordField = (EditText) findViewById(R.id.text_password);
		// Keeps the field's initial transformation so hidePasswordListener can restore masking
		// after setting it to null.
		passwordTransformationMethod = (PasswordTransformationMethod) passwordField.getTransformationMethod();

		passwordValidIcon = (ImageView) findViewById(R.id.image_password_valid);
		passwordInvalidIcon = (ImageView) findViewById(R.id.image_password_invalid);

		hidePasswordButton = (Button) findViewById(R.id.button_hide_password);
		hidePasswordButton.setOnClickListener(hidePasswordListener);

		Button forgotPasswordButton = (Button) findViewById(R.id.button_forgot_password);
		forgotPasswordButton.setOnClickListener(forgotPasswordListener);

		switchInputButton = (Button) findViewById(R.id.button_switch_to_email);
		switchInputButton.setOnClickListener(switchInputListener);

		// setup listeners for all the form elements
		emailField.addTextChangedListener(emailTextWatcher);

		// Both the country selector and the number field feed the phone watcher, because validity
		// depends on the pair.
		countryCodeSelector.addTextChangedListener(phoneTextWatcher);
		phoneField.addTextChangedListener(phoneTextWatcher);

		// Set up the login form.
		passwordField.setOnFocusChangeListener(passwordFocusListener);
		passwordField.addTextChangedListener(passwordTextWatcher);

		// If permission is granted, onRequestPermissionsResult reads the device number and
		// prefills the form again.
		AndroidUtils.requestPermissionsIfNeeded(this, new String[] { Manifest.permission.READ_PHONE_STATE }, PERMISSIONS_RESPONSE_READ_PHONE);

		// Runs after the watchers are attached, so any text it sets is validated at once and the
		// icons and button match it.
		prefillFields();

		// overwrite the password field if we were passed one
		if (!TextUtils.isEmpty(password)) {
			// Comes after prefillFields; setting the text fires passwordTextWatcher, which
			// validates it.
			passwordField.setText(password);
		}

		// Shows the form for the chosen mode and recomputes canSignIn for it.
		updateInputMode();

		// greet with the name passed in the extras
		firstName = savedFirstName;
		showGreeting(firstName);

	}

	/**
	 * Fills the phone fields from the saved identity when both a non-zero country code and a
	 * number exist; otherwise it falls back to the LoadingResult. The email takes the saved email
	 * first, then the LoadingResult's deviceId. It runs from onCreate and again after permission
	 * is granted, when the device values overwrite the fields.
	 */
	private void prefillFields() {

		// update form with saved state data
		if (countryCode == 0 || TextUtils.isEmpty(nationalNumber)) {

			if (loadingResult != null) {
				// fall back to the values in LoadingResult
				if (loadingResult.source != TelephonyManager.SIM_STATE_UNKNOWN)
					countryCodeSelector.setCountryCode(loadingResult.source);

				String number = loadingResult.phoneNumber;
				if (!TextUtils.isEmpty(number)) {
					// set the phone number; the text watcher then updates the sign-in button
					phoneField.setText(number);
				}
			}
		} else {
			countryCodeSelector.setCountryCode(countryCode);
			phoneField.setText(nationalNumber);
		}

		// fall back to the email from the LoadingResult
		if (!TextUtils.isEmpty(email)) {
			emailField.setText(email);
		} else if (loadingResult != null) {
			String email = loadingResult.deviceId;
			if (!TextUtils.isEmpty(email)) {
				emailField.setText(email);
			}
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		// An already authenticated user is sent on to the main map instead of seeing the form.
		if (User.isAuthenticated(this))
			FueNavigator.finishToMainMap(this);

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Slides back in the opposite direction to the forward transition used when opening
		// account creation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the one claimPhoneListener uses for ClaimPhoneActivity. Any result
		// other than cancelled continues to account creation with the saved countryCode and
		// nationalNumber (not the field text) and no password, then this screen closes.
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_CANCELED) {
				// phone claimed, continue to account creation
				FueNavigator.startCreateAccountForProfile(this, loadingResult, countryCode, nationalNumber, null);
				finish();
			}
		}
	}

	@Override
	protected String[] getActionListenerList() {
		// No action names are supplied by this screen.
		return new String[0];
	}

	@Override
	protected void invalidateData(Intent intent) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSIONS_RESPONSE_READ_PHONE) {
			// Only the first result is checked, since exactly one permission was requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				nationalNumber = PhoneUtils.getPhoneNumber(FueSignInActivity.this);
				int countryCodeFromSim = I18nPhoneUtils.getCountryCode(FueSignInActivity.this);
				// When the SIM gives no code (-1), 1 is used instead. The code is then non-zero,
				// so prefillFields takes its saved-values branch whenever a number was also read.
				countryCode = countryCodeFromSim != -1 ? countryCodeFromSim : 1;
				prefillFields();
			}
		}
	}

	/**
	 * Starts an AccountLookupTask with the current form values, but only when the input is valid,
	 * no login is running and the activity is resumed; otherwise it does nothing. It is called
	 * from the sign-in tap or after a lookup finds a user, and the results go to
	 * loginResultListener.
	 */
	private void attemptLogin() {

		String password = passwordField.getText().toString();

		if (canSignIn && (loginTask == null || !loginTask.isRunning()) && isRezumed()) {

			// get the required arguments
			if (usePhone) {
				// Formatting added by the phone watcher is stripped, so the task gets only digits,
				// the country code as text and the password. Email mode passes just the login and
				// password.
				String phoneNumber = I18nPhoneUtils.stripNonDigits(phoneField.getText().toString());
				String cc = String.valueOf(countryCodeSelector.getCountryCode());

				loginTask = new AccountLookupTask(this, loginResultListener);
				loginTask.execute(phoneNumber, cc, password);

			} else {
				String login = emailField.getText().toString();

				loginTask = new AccountLookupTask(this, loginResultListener);
				loginTask.execute(login, password);
			}
		}
	}

	/**
	 * Picks the check or error drawable from phoneValid; the phone watcher makes the icon visible.
	 */
	private void updatePhoneIcon() {
		int icon;
		icon = phoneValid? R.drawable.validation_check : R.drawable.validation_error;
		phoneValidIcon.setImageResource(icon);
	}

	private void updateEmailIcon() {
		int icon;
		icon = emailValid? R.drawable.validation_check : R.drawable.validation_error;
		emailValidIcon.setImageResource(icon);
	}

	/**
	 * The password uses two separate views swapped by visibility rather than one view with a
	 * changing drawable.
	 */
	private void updatePasswordIcon() {
		if (passwordValid) {
			passwordValidIcon.setVisibility(View.VISIBLE);
			passwordInvalidIcon.setVisibility(View.GONE);
		} else {
			passwordValidIcon.setVisibility(View.GONE);
			passwordInvalidIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Input counts as complete only when the active mode's identifier and the password are both
	 * valid; the other mode's field is ignored. Example: usePhone true, phoneValid true,
	 * emailValid false, passwordValid true gives canSignIn true.
	 */
	private void updateSignInButton() {

		// ensure valid input
		canSignIn = (usePhone ? phoneValid : emailValid);
		canSignIn &= passwordValid;

		// A disabled button is shown dimmed to half opacity.
		float signInButtonOpacity = canSignIn ? 1.0f : 0.5f;
		signInButton.setClickable(canSignIn);
		signInButton.setClickable(canSignIn);
		signInButton.setAlpha(signInButtonOpacity);

	}

	/**
	 * With a name, shows a personal welcome and a "not you" button that leads to the claim-phone
	 * flow, and moves focus to the password. With a null or empty name, shows the generic welcome
	 * text and leaves the greeting's visibility as it was.
	 */
	private void showGreeting(String name) {

		TextView greeting = (TextView) findViewById(R.id.text_user_greeting);
		Button notYou = (Button) findViewById(R.id.button_not_you);

		if (!TextUtils.isEmpty(name)) {
			notYou.setVisibility(View.VISIBLE);
			greeting.setVisibility(View.VISIBLE);

			notYou.setOnClickListener(claimPhoneListener);
			notYou.setText(getString(R.string.im_not_name, name));
			greeting.setText(getString(R.string.welcome_back_user, name));
			passwordField.requestFocus();

		} else {
			greeting.setText(R.string.welcome_back_no_name);
			notYou.setVisibility(View.INVISIBLE); // keeps its space in the layout
		}

	}

	/**
	 * Shows one container and hides the other, focuses the visible field only if it is empty, and
	 * labels the switch button with the other mode. A saved name is greeted only in phone mode. It
	 * ends by recomputing the button, because validity depends on the mode.
	 */
	private void updateInputMode() {
		if (usePhone) {
			phoneContainer.setVisibility(View.VISIBLE);
			emailContainer.setVisibility(View.GONE);
			if (TextUtils.isEmpty(phoneField.getText())) phoneField.requestFocus();
			switchInputButton.setText(R.string.sign_in_with_email);
			showGreeting(firstName);
		} else {
			emailContainer.setVisibility(View.VISIBLE);
			phoneContainer.setVisibility(View.GONE);
			if (TextUtils.isEmpty(emailField.getText())) emailField.requestFocus();
			switchInputButton.setText(R.string.sign_in_with_phone);
			showGreeting(null);
		}
		updateSignInButton();
	}

	/**
	 * A null transformation means the text is visible. Clicking toggles between null and the saved
	 * method, and the button label names the next action.
	 */
	private View.OnClickListener hidePasswordListener = new View.OnClickListener() {
		public void onClick(View v) {
			// update the state
			if (passwordField.getTransformationMethod() != null) {
				// show the password
				passwordField.setTransformationMethod(null);
				hidePasswordButton.setText(R.string.hide_password);
			} else {
				// hide the password
				passwordField.setTransformationMethod(passwordTransformationMethod);
				hidePasswordButton.setText(R.string.show_password);
			}
			// move cursor to end of text
			passwordField.setSelection(passwordField.getText().length());
		}
	};

	private View.OnClickListener switchInputListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching keeps each field's text and validity flag, so switching back restores the
			// earlier state.
			usePhone = !usePhone;
			updateInputMode();
		}
	};

	private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Metrics.event("fue-login-forgotpw");
			if (usePhone) {
				// Passes the raw field text, unvalidated, together with the selector's country
				// code.
				FueNavigator.forgotPasswordWithCode(FueSignInActivity.this, phoneField.getText().toString(), countryCodeSelector.getCountryCode());
			} else {
				FueNavigator.forgotPassword(FueSignInActivity.this, emailField.getText().toString());
			}
		}

	};

	/**
	 * Opens ClaimPhoneActivity with the number and country code now in the form; the outcome
	 * returns to onActivityResult under request code 1.
	 */
	private View.OnClickListener claimPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Metrics.event("fue-login-claim");
			Intent i = ClaimPhoneActivity.createIntent(FueSignInActivity.this, phoneField.getText().toString(), countryCodeSelector.getCountryCode());
			startActivityForResult(i, 1);
		}

	};

	private final TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Validates the number against the selector's region. When it is valid and the formatter
		// returns a different string, the field is rewritten and this pass returns early. The
		// setText re-enters this method; the text now equals the formatted form, so that second
		// pass updates the greeting, icon and button.
		public void afterTextChanged(Editable s) {

			// parse the phone number
			String nationalNumber = phoneField.getText().toString();
			Phonenumber.PhoneNumber parsedPhoneNumber = I18nPhoneUtils.parsePhoneNumber(nationalNumber, countryCodeSelector.getRegionCode());
			phoneValid = (parsedPhoneNumber != null && I18nPhoneUtils.isValidNumber(nationalNumber, countryCodeSelector.getRegionCode()));

			if (phoneValid) {

				// reformat the number; setText runs this watcher again
				String formattedNumber = I18nPhoneUtils.getNationalNumber(parsedPhoneNumber);
				if (formattedNumber != null && !nationalNumber.equals(formattedNumber)) {
					phoneField.setText(formattedNumber);
					phoneField.setSelection(phoneField.getText().length());
					return;
				}

			} else {
				// An invalid number drops the saved name, so it is no longer greeted.
				firstName = null;
			}

			// Any change to the number hides a named greeting.
			showGreeting(null);
			phoneValidIcon.setVisibility(View.VISIBLE);
			updatePhoneIcon();
			updateSignInButton();
		}
	};

	private final TextWatcher emailTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {

			// validate the email
			String currentEmail = emailField.getText().toString();
			// The whole string must match the platform email pattern, so an empty field is
			// invalid.
			emailValid = Patterns.EMAIL_ADDRESS.matcher(currentEmail).matches();
			emailValidIcon.setVisibility(View.VISIBLE);
			updateEmailIcon();
			updateSignInButton();
		}
	};

	private final TextWatcher passwordTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// check the password length
			int passwordLength = passwordField.getText().toString().length();
			// Bounds are inclusive: 5 characters is invalid, 6 and 64 are valid, 65 is invalid.
			// The check runs in onTextChanged, not afterTextChanged.
			passwordValid = passwordLength >= 6 && passwordLength <= 64;
			updatePasswordIcon();
			updateSignInButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			/* password was invalid when the field lost focus */
			if (!hasFocus && !passwordValid) {
				// Also fires when the field is left empty.
				Toast.makeText(FueSignInActivity.this, R.string.err_passwd_noenter, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * On a valid form, compares the current identifier with the saved one. If it changed and no
	 * lookup is running, a LookupUserTask runs first; otherwise it logs in directly when no login
	 * is running.
	 */
	private final View.OnClickListener signInListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!canSignIn) {
				// trigger the validation icons to display
				updatePhoneIcon();
				updatePasswordIcon();
				return;
			}

			String updatedPhoneNumber = phoneField.getText().toString();
			int updatedCountryCode = countryCodeSelector.getCountryCode();
			// Example: selector 33 and field "6 12 34 56 78" give "33612345678"; a saved code 33
			// with number "612345678" builds the same string, so the number is unchanged.
			String updatedFullNumber = String.valueOf(updatedCountryCode) + I18nPhoneUtils.stripNonDigits(updatedPhoneNumber);
			String nationalNumberClean = I18nPhoneUtils.stripNonDigits(nationalNumber);

			// A null saved email counts as changed for any field text.
			boolean emailChanged = !emailField.getText().toString().equals(email);
			// A missing cleaned saved number always counts as changed. The separate code check
			// catches matching concatenations: code 1 with "2345" and saved code 12 with "345"
			// both give "12345", yet the codes differ, so phoneChanged is true.
			boolean phoneChanged = nationalNumberClean == null || !updatedFullNumber.equals(String.valueOf(countryCode) + nationalNumberClean)
				|| updatedCountryCode != countryCode;

			if ((usePhone ? phoneChanged : emailChanged) && (lookupTask == null || !lookupTask.isRunning())) {
				// lookup form values if they've changed
				if (usePhone) {
					// A phone lookup passes a null email; an email lookup passes code 0 and a null
					// number.
					lookupTask = new LookupUserTask(FueSignInActivity.this, lookupResultListener,
						updatedCountryCode, updatedPhoneNumber, null);
				} else {
					lookupTask = new LookupUserTask(FueSignInActivity.this, lookupResultListener,
						0, null, emailField.getText().toString());
				}
				lookupTask.execute(new String[0]);
			} else if (loginTask == null || !loginTask.isRunning()) {
				// otherwise just sign in with the values from their saved state
				attemptLogin();
			}
		}
	};

	private final ProgressDialogTask.TaskListener<LoginTask.LoginResult> loginResultListener = new ProgressDialogTask.TaskListener() {
		public void onBackgroundTaskResult(Object result) {
			handleLoginResult((LoginTask.LoginResult) result);
		}

		public void handleLoginResult(LoginTask.LoginResult result) {

			Metrics.event("fue-login-success");

			// The broadcast goes out even when the screen is not resumed; only the navigation
			// waits for isRezumed.
			Intent broadcastIntent = new Intent(getPackageName() + ".sap.LOGED_IN_SUCCEEDED");
			sendBroadcast(broadcastIntent);

			if (isRezumed()) {

				// route to the next screen for the login result
				FueNavigator.routeAfterLogin(FueSignInActivity.this, result);

			}
		}

		public void onBackgroundTaskError(Exception ex) {

			if (!isRezumed()) return;

			String message;
			// A non-null error shows its localized message and, if a lookup found a user, greets
			// that user's first name. A null error shows the generic server failure text.
			if (ex != null) {
				message = ex.getLocalizedMessage();
				if (user != null) {
					firstName = user.getFirstName();
					showGreeting(firstName);
				}
			} else {
				message = getString(R.string.server_fail);
			}

			Toast.makeText(FueSignInActivity.this, message, Toast.LENGTH_LONG).show();
		}

		public void onBackgroundTaskCancelled() {
		}
	};

	private ProgressDialogTask.TaskListener<LookupUserTask.LookupResult> lookupResultListener = new ProgressDialogTask.TaskListener() {
		@Override
		public void onBackgroundTaskResult(Object result) {
			handleLookupResult((LookupUserTask.LookupResult) result);
		}

		// Branches on the current mode. With no user found, it shows a toast and starts account
		// creation, carrying the looked-up identifier and the typed password. With a user found,
		// it stores the user and calls attemptLogin.
		public void handleLookupResult(LookupUserTask.LookupResult result) {
			if (usePhone) {
				// check if we found a user
				User foundUser = result.user;
				if (foundUser == null) {

					Toast.makeText(FueSignInActivity.this, R.string.phone_number_not_found, Toast.LENGTH_SHORT).show();

					// new user: go to account creation, carrying the number forward
					FueNavigator.startCreateAccountForProfile(FueSignInActivity.this, loadingResult, result.countryCode, result.phoneNumber, passwordField.getText().toString());
					// This screen is not finished here, so going back returns to it.
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					// kick back and let the normal flow try and sign them in
					user = foundUser;
					attemptLogin();
				}
			} else {
				// check if we found a user
				User foundUser = result.emailUser;
				if (foundUser == null) {

					Toast.makeText(FueSignInActivity.this, R.string.email_not_found, Toast.LENGTH_SHORT).show();

					// new user: go to account creation, carrying the email forward
					FueNavigator.startCreateAccountFromLoading(FueSignInActivity.this, loadingResult, result.email,
						passwordField.getText().toString());
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					// kick back and let the normal flow try and sign them in
					user = foundUser;
					attemptLogin();
				}
			}
		}

		@Override
		public void onBackgroundTaskError(Exception ex) {

			// Errors without an exception, or arriving while not resumed, are dropped silently; an
			// empty message falls back to the generic server failure text.
			if (ex == null || !isRezumed()) return;

			// display the server error message to user
			String message = ex.getMessage();
			if (TextUtils.isEmpty(message))
				message = getResources().getString(R.string.server_fail);

			Toast.makeText(FueSignInActivity.this, message, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onBackgroundTaskCancelled() {
		}
	};

	@Override
	public int getLayout() {
		// The layout must hold every view id looked up in onCreate and showGreeting, since those
		// results are used without null checks.
		return R.layout.activity_fue_sign_in;
	}

}
