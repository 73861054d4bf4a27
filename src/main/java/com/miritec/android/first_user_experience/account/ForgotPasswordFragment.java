/*
 * Collects an email address or phone number and sends a password-reset request through
 * ForgotPasswordApi. An email argument selects the email form; otherwise the phone form is shown
 * and filled in. One ForgotPasswordTask is held at a time. Submit runs it only while it is still
 * PENDING, and showResult replaces it with a fresh task so the user can retry. onPause cancels the
 * current task, and metricsSuffix tags the forgot-pw metrics events with the chosen mode.
 */
package com.miritec.android.first_user_experience.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ForgotPasswordApi;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.CountryCodeSelectorView;

public class ForgotPasswordFragment extends NewBaseFragment {

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_PHONE = "EXTRA_PHONE";
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";

    private EditText emailInput = null;
    private CountryCodeSelectorView phoneInput;

    /**
     * An AsyncTask can run only once. The PENDING check in the click handlers and the replacement
     * in showResult together keep that rule.
     */
    private ForgotPasswordTask task;

    /**
     * Set in onCreateView and read by onStart, which runs after the view is created.
     */
    private String metricsSuffix;

    public static final ForgotPasswordFragment newEmailInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, email);

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static final ForgotPasswordFragment newPhoneInstance(String phone, int countryCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PHONE, phone);
        args.putInt(EXTRA_COUNTRY_CODE, countryCode);

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forgot_password_screen, container, false);

        Bundle extras = getArguments();
        String email = extras.getString(EXTRA_EMAIL);

        emailInput = (EditText) v.findViewById(R.id.email);

        task = new ForgotPasswordTask();

        // Forgot password by email
        if (email != null) {
            metricsSuffix = "-email";
            emailInput.setText(email);

            v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.logEvent("forgot-pw-try" + metricsSuffix);
                    // Ignores taps while a request is running, and after one has finished but
                    // before showResult has put in a new task.
                    if (task.getStatus() == AsyncTask.Status.PENDING) {
                        // A single parameter marks the email path for sendResetRequest.
                        task.execute(emailInput.getText().toString());
                    }
                }
            });
        }
        // Forgot password by phone
        else {
            metricsSuffix = "-phone";
            String phone = getArguments().getString(EXTRA_PHONE);
            int countryCode = getArguments().getInt(EXTRA_COUNTRY_CODE);

            v.findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);

            TextView instructions = (TextView) v.findViewById(R.id.text_instructions);
            instructions.setText(R.string.forgot_password_instructions_phone);

            emailInput.setVisibility(View.GONE);
            phoneInput = (CountryCodeSelectorView) v.findViewById(R.id.phone_number);
            // Prefills only when the number is not empty and the country code is nonzero. getInt
            // returns 0 when the key is missing, so a missing code skips the prefill.
            if (!TextUtils.isEmpty(phone) && countryCode != 0) {
                phoneInput.setNationalNumber(phone);
                phoneInput.setCountryCode(countryCode);
            }

            v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.logEvent("forgot-pw-try" + metricsSuffix);
                    if (task.getStatus() == AsyncTask.Status.PENDING) {
                        // Two parameters mark the phone path. The country code is passed as text,
                        // so 44 becomes "44".
                        task.execute(phoneInput.getNationalNumberString(), phoneInput.getCountryCode() + "");
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Metrics.logEvent("forgot-pw" + metricsSuffix);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume without the mode suffix, apart from the event logged in onStart.
        Metrics.logEvent("forogot-password-fragment-view");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (task != null) {
            task.cancel(true);
        }
    }

    private class ForgotPasswordTask extends ProgressAsyncTask {

        private Context context;
        private String email;
        private String nationalNumber;
        private String countryCode;

        public ForgotPasswordTask() {
            super(mActivity, R.string.sending_ellipsis);
            context = mActivity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // A task already cancelled skips hiding the keyboard and the progress UI started by
            // super.onPreExecute.
            if (isCancelled()) { return; }
            AndroidUtils.hideSoftInput(context, getView().findViewById(R.id.submit).getWindowToken());
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // copyOf turns the Object array into the String array that sendResetRequest expects.
            // Both click handlers pass only Strings.
            return sendResetRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        /**
         * Chooses the mode by argument count: one for email, two for phone. It returns the
         * ApiException instead of throwing it, so the UI thread can report it, and null means
         * success. The values are kept in fields for the toast in showResult.
         */
        protected Exception sendResetRequest(String... parameters) {
            try {
                if (parameters.length == 1) {
                    email = parameters[0];
                    ForgotPasswordApi.requestResetByEmail(context, email);
                } else {
                    nationalNumber = parameters[0];
                    countryCode = parameters[1];
                    ForgotPasswordApi.requestResetByPhone(context, nationalNumber, countryCode);
                }
            } catch (ApiException ae) {
                return ae;
            }
            return null;
        }

        @Override
        protected void onComplete(Object result) {
            showResult((Exception)result);
        }

        protected void showResult(Exception exception) {
            // Replaced first, so submit can run again for a retry after a failure.
            task = new ForgotPasswordTask();
            if (exception == null) {
                Metrics.logEvent("forgot-pw-success" + metricsSuffix);
                // email is set only on the email path in sendResetRequest. On the phone path the
                // toast shows the code and number, for example "44 5551234".
                if (email != null) {
                    // Show toast notification
                    Toast.makeText(context, context.getString(R.string.toast_email_sent_to, email),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Show toast notification
                    Toast.makeText(context, context.getString(R.string.toast_sms_sent_to, countryCode + " " + nationalNumber),
                            Toast.LENGTH_LONG).show();
                }
                // After a successful request the screen closes, unless the task was cancelled.
                if (!isCancelled()) {
                    mActivity.finish();
                }
            }
            else {
                Metrics.logEvent("forgot-pw-fail" + metricsSuffix);
                Toast.makeText(context, exception.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
