/*
 * Builds the account-creation form from launch arguments and runs CreateAccountTask when the user
 * submits. The arguments fill in the email, phone number and country code. In onCreateView, the
 * optional ResultHolder is asked to send its data to AutofillReceiver. That data fills empty
 * fields and stores a picture that createAccount later copies into the LoadingResult. Only one
 * creation task runs at a time. A non-null user finishes the host with RESULT_OK, while an error
 * shows a toast and leaves the form open.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.login_screens.CreateAccountTask;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.views.CountryCodeSelectorView;

import java.util.ArrayList;
import java.util.List;

/**
 * New-account form: names, the email or the phone number used as id, and a password. The holder
 * passed in may deliver details read from the device, which fill the fields still empty. A created
 * account finishes the host with RESULT_OK.
 */
public class OnboardingNewAccountFragment extends NewBaseFragment {

    /**
     * Starting values from the arguments; on submit the text fields are read, not these.
     */
    private String email;
    private String phoneNumber;
    /**
     * Defaults to 1 when the argument is absent.
     */
    private int countryCode;
    /**
     * The inverse of the phone-as-id argument, used only to decide which identifier autofill may
     * fill.
     */
    private boolean useEmailAsId;
    private ArrayList<PendingInvite> pendingInvites;
    /**
     * Source of autofill data. When it is null, nothing is autofilled.
     */
    private ResultHolder holder;

    /**
     * Set by autofill. firstName and lastName are only recorded, while picture and pictureUri are
     * sent with the new account.
     */
    private String firstName;
    private String lastName;
    private Bitmap picture;
    private Uri pictureUri;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private CountryCodeSelectorView phoneField;
    private EditText passwordField;

    /**
     * The last task started, kept so that a second tap while it runs is ignored.
     */
    private CreateAccountTask createAccountTask;

    public static OnboardingNewAccountFragment newInstance(String email, String phoneNumber, int countryCode,
                                                           boolean usePhoneAsId, ArrayList<PendingInvite> pendingInvites,
                                                           ResultHolder holder) {
        // Everything goes into the arguments bundle, so onCreate can read it back when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("EXTRA_EMAIL", email);
        args.putString("EXTRA_PHONE", phoneNumber);
        args.putInt("EXTRA_COUNTRY_CODE", countryCode);
        args.putBoolean("EXTRA_USE_PHONE_AS_ID", usePhoneAsId);
        args.putParcelableArrayList("EXTRA_INVITE_LIST", pendingInvites);
        args.putParcelable("EXTRA_USER_INFO_HOLDER", holder);
        OnboardingNewAccountFragment fragment = new OnboardingNewAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        email = args.getString("EXTRA_EMAIL");
        phoneNumber = args.getString("EXTRA_PHONE");
        countryCode = args.getInt("EXTRA_COUNTRY_CODE", 1);
        // Inverted once here; when the argument is missing, email is the id.
        useEmailAsId = !args.getBoolean("EXTRA_USE_PHONE_AS_ID", false);
        pendingInvites = args.getParcelableArrayList("EXTRA_INVITE_LIST");
        holder = args.getParcelable("EXTRA_USER_INFO_HOLDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_new_account, container, false);
        firstNameField = (EditText) view.findViewById(R.id.first_name);
        lastNameField = (EditText) view.findViewById(R.id.last_name);
        emailField = (EditText) view.findViewById(R.id.email);
        phoneField = (CountryCodeSelectorView) view.findViewById(R.id.phone_entry);
        passwordField = (EditText) view.findViewById(R.id.password);

        // Filled in before autofill is requested, so autofill leaves a supplied email in place
        // because the field is no longer empty.
        emailField.setText(email);
        phoneField.setCountryCode(countryCode);
        // An empty phone number leaves the national number as it is, while the country code is
        // always set.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneField.setNationalNumber(phoneNumber);
        }
        view.findViewById(R.id.button_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        if (holder != null) {
            // Handler() binds to the current thread, here the UI thread, so onReceiveResult can
            // update views directly.
            holder.sendResultTo(new AutofillReceiver(new Handler()));
        }
        return view;
    }

    private void createAccount() {
        String password = passwordField.getText().toString();
        // Only the first name and the password are required. Last name, email and phone may be
        // empty.
        if (TextUtils.isEmpty(firstNameField.getText()) || TextUtils.isEmpty(password)) {
            Toast.makeText(mActivity, R.string.empty_user_or_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // Guards against a double tap: while a task runs, the tap is dropped without a message.
        if (createAccountTask != null && createAccountTask.isRunning()) {
            return;
        }
        FueIntroActivity.LoadingResult loadingResult = new FueIntroActivity.LoadingResult();
        // The picture fields stay null unless autofill delivered them first.
        loadingResult.photo = picture;
        loadingResult.photoUri = pictureUri;
        // An empty phone is sent as null. The country code is always sent as its decimal string,
        // so 1 becomes "1".
        String phone = phoneField.getNationalNumberString();
        createAccountTask = new CreateAccountTask(mActivity, createAccountListener, loadingResult,
                firstNameField.getText().toString(), lastNameField.getText().toString(),
                emailField.getText().toString(), TextUtils.isEmpty(phone) ? null : phone,
                String.valueOf(phoneField.getCountryCode()), password, pendingInvites);
        createAccountTask.execute();
    }

    private final ProgressDialogTask.TaskListener<User> createAccountListener = new ProgressDialogTask.TaskListener<User>() {
        @Override
        public void onBackgroundTaskResult(User user) {
            // A null user or a detached fragment leaves the host open.
            if (user != null && isAdded()) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            if (isAdded()) {
                String message = exception != null ? exception.getLocalizedMessage() : null;
                // Falls back to the generic server-failure text when the exception or its message
                // is missing or empty.
                Toast.makeText(mActivity, TextUtils.isEmpty(message) ? getString(R.string.server_fail) : message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Receives account details for autofill. Only result code 1 is handled. Fields are not filled
     * while the user is typing a name or the password; the picture is taken either way.
     */
    private class AutofillReceiver extends ResultReceiver {

        AutofillReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any other code, or a fragment that is no longer attached, is ignored entirely,
            // including the picture.
            if (resultCode != 1 || !isAdded()) {
                return;
            }
            if (!firstNameField.isFocused() && !lastNameField.isFocused() && !passwordField.isFocused()) {
                // Collects the fields filled on this pass, in screen order, to choose the focus
                // target below.
                List<EditText> autoFilledFields = new ArrayList<EditText>();
                // Only the identifier that useEmailAsId selects is considered, and only when its
                // field is empty.
                if (useEmailAsId && TextUtils.isEmpty(emailField.getText())) {
                    emailField.setText(resultData.getString("EXTRA_EMAIL"));
                    autoFilledFields.add(emailField);
                } else if (!useEmailAsId && TextUtils.isEmpty(phoneField.getPhoneNumberEditText().getText())) {
                    String phone = resultData.getString("EXTRA_PHONE_NUMBER");
                    String cc = resultData.getString("EXTRA_COUNTRY_CODE");
                    // Each part is applied on its own; a number arriving without a country code
                    // keeps the current code.
                    if (!TextUtils.isEmpty(phone)) {
                        phoneField.setNationalNumber(phone);
                    }
                    if (!TextUtils.isEmpty(cc)) {
                        phoneField.setCountryCode(Integer.parseInt(cc));
                    }
                    autoFilledFields.add(phoneField.getPhoneNumberEditText());
                }
                // Names are filled only when empty. The copy kept in firstName can be null if the
                // bundle lacks it.
                if (TextUtils.isEmpty(firstNameField.getText())) {
                    firstName = resultData.getString("EXTRA_FIRSTNAME");
                    firstNameField.setText(firstName);
                    autoFilledFields.add(firstNameField);
                }
                if (TextUtils.isEmpty(lastNameField.getText())) {
                    lastName = resultData.getString("EXTRA_LASTNAME");
                    lastNameField.setText(lastName);
                    autoFilledFields.add(lastNameField);
                }
                // Password goes last, so it gets focus only when every earlier field has text.
                autoFilledFields.add(passwordField);
                // Focus goes to the first listed field that is still empty. For example, if the
                // bundle had no last name, lastNameField gets focus. If every listed field has
                // text, focus does not move.
                for (EditText field : autoFilledFields) {
                    if (TextUtils.isEmpty(field.getText())) {
                        field.requestFocus();
                        break;
                    }
                }
            }
            // Replaced on every accepted result, even with null, so the latest delivery wins.
            picture = (Bitmap) resultData.getParcelable("EXTRA_PICTURE");
            pictureUri = (Uri) resultData.getParcelable("EXTRA_PICTURE_URI");
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // No action listeners are registered, and invalidateData has nothing to refresh.
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
