/*
 * Verifies a phone number with an SMS code. Unless the arguments say the user already has a code,
 * creating the view starts SendSmsTask to request one, and the resend link repeats that request.
 * An incoming code fills the entry field through the handler registered in onStart or the
 * ACTION_SMS_RECEIVED broadcast, until the user focuses the field. Verify, or the keyboard action,
 * runs VerifyCodeTask with the phone and country code. Both tasks report a Result to handleResult,
 * which shows a toast or, on success, sets RESULT_OK and finishes.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.first_user_experience.FirstSessionPrefs;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.receivers.SmsConfirmationReceiver;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.ValidatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class OnboardingSmsConfirmationFragment extends NewBaseFragment implements ProgressDialogTask.TaskListener {
	private static final String EXTRA_IS_ONBOARDING = "OnboardingSmsConfirmationFragment.EXTRA_IS_ONBOARDING";
    private static final String EXTRA_HAVE_CODE = "OnboardingSmsConfirmationFragment.EXTRA_HAVE_CODE";

    private static final String EXTRA_IS_PARTNER_VERIFICATION = ".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION";
    private static final String EXTRA_PHONE_NUMBER = ".OnboardingSmsConfirmationFragment.EXTRA_PHONE_NUMBER";
    private static final String EXTRA_COUNTRY_CODE = ".OnboardingSmsConfirmationFragment.EXTRA_COUNTRY_CODE";
    /**
     * invalidateData matches incoming actions with endsWith, so any action string that ends with
     * this value counts.
     */
    private static final String ACTION_SMS_RECEIVED = ".OnboardingSmsConfirmationFragment.ACTION_SMS_RECEIVED";
    private static final String ACTION_SMS_EXTRA = ".OnboardingSmsConfirmationFragment.ACTION_SMS_EXTRA";

    private String phoneNumber;
    private int countryCode;
    private ValidatorView codeValidator;
    private EditText codeEditText;
    private SendSmsTask sendSmsTask;
    private Map<String,String> validationParams;
    /**
     * Set when the SMS handler gets a code and cleared each time a new code is requested; onResume
     * uses it to close the request's progress dialog.
     */
    private boolean smsReceived;
    /**
     * Chooses the toast for a successful request: false before the first result is handled, and
     * true after any result.
     */
    private boolean codeSent;
    private boolean isOnboarding;
    private boolean haveCode; // True if the user already has a code, so none is requested on start
    /**
     * Set on the first focus change of the code field; after that, incoming SMS codes no longer
     * overwrite what the user typed.
     */
    private boolean codeFieldFocused = false;

    public enum Result {
        RequestCodeSuccess,
        RequestCodeFailure,
        SendCodeSuccess,
        SendCodeFailure;

        /**
         * Enum constants are single shared instances, so this message is shared by every use of a
         * constant; each task resets it before filling it in.
         */
        public String errorMessage;
    }

    /**
     * Stores no phone number, country code or have-code flag, so onAttach leaves phoneNumber null,
     * countryCode 1 and haveCode false, and a code is requested on start.
     */
    public static OnboardingSmsConfirmationFragment newPartnerInstance(boolean isOnboarding) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_PARTNER_VERIFICATION, true);
        args.putBoolean(EXTRA_IS_ONBOARDING, isOnboarding);
        OnboardingSmsConfirmationFragment myFragment = new OnboardingSmsConfirmationFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * isOnboarding is not stored here, so onAttach defaults it to true.
     */
    public static OnboardingSmsConfirmationFragment newInstance(String phoneNumber, int countryCode, boolean haveCode) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_PARTNER_VERIFICATION, false);
        args.putString(EXTRA_PHONE_NUMBER, phoneNumber);
        args.putInt(EXTRA_COUNTRY_CODE,countryCode);
        args.putBoolean(EXTRA_HAVE_CODE, haveCode);
        OnboardingSmsConfirmationFragment myFragment = new OnboardingSmsConfirmationFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString(EXTRA_PHONE_NUMBER);
            countryCode = args.getInt(EXTRA_COUNTRY_CODE, 1);// default is US
            isOnboarding = args.getBoolean(EXTRA_IS_ONBOARDING, true);
            haveCode = args.getBoolean(EXTRA_HAVE_CODE,false);
        } else {
            isOnboarding = true;
        }
    }

    @Override
	public void onStart() {
	    super.onStart();
	    // Bound to the main looper so the received code is written into the EditText on the UI
	    // thread; msg.obj must hold the code as a String.
	    Handler handler = new Handler(Looper.getMainLooper()) {
	        @Override
	        public void handleMessage(Message msg) {
	            String code = (String) msg.obj;
	            if (!codeFieldFocused) {
	                OnboardingSmsConfirmationFragment.this.codeEditText.setText(code);
	            }
	            smsReceived = true;
	        }
	    };
	    SmsConfirmationReceiver.register(mActivity, handler);
	}

	@Override
    public void onResume() {
        super.onResume();
        // An SMS has arrived since the last request, so that request's progress dialog is
        // dismissed.
        if (smsReceived) {
            if (sendSmsTask != null)
                sendSmsTask.dismissProgress();
        }
    }

    @Override
	public void onDestroy() {
	    SmsConfirmationReceiver.unregister(mActivity);
	    super.onDestroy();
	}

    @Override
    public void onBackgroundTaskResult(Object result) {
        // Both tasks return a Result, so this cast holds for either one.
        handleResult((Result) result);
    }

    /**
     * Both tasks catch their own exceptions and return failure Results, so nothing is done here.
     */
    @Override
    public void onBackgroundTaskError(Exception e) {}

    @Override
    public void onBackgroundTaskCancelled() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.onboarding_sms_validator, null);
    	final Button verifyButton = (Button) view.findViewById(R.id.button_verify);
    	verifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is built for each tap because an AsyncTask instance runs only once.
				new VerifyCodeTask().execute(new Void[0]);
			}
		});

        view.findViewById(R.id.smsResendCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsTask = new SendSmsTask();
                sendSmsTask.execute(new Void[0]);
            }
        });

        // INVISIBLE hides the skip button but keeps its space in the layout.
        view.findViewById(R.id.button_skip).setVisibility(View.INVISIBLE);

    	Metrics.logEvent("claim");

            // A code is requested as soon as the view is built, unless the user already has one.
            if (haveCode == false) {
                sendSmsTask = new SendSmsTask();
                sendSmsTask.execute(new Void[0]);
                codeSent = false;
            }
        
        // The phone number and country code go with both the SMS request and the verification; for
        // a partner instance the phone value is null.
        validationParams = new HashMap<String, String>();
        validationParams.put("phone", phoneNumber);
        validationParams.put("countryCode", Integer.toString(countryCode));

        codeEditText = (EditText) view.findViewById(R.id.smsCodeEditText);
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                codeFieldFocused = true;
            }
        });

        // Prefills a key stored by FirstSessionPrefs when one is present; an incoming SMS may
        // still replace it until the field is focused.
        String codeFromFSPflow = FirstSessionPrefs.getSessionKey();
        if (!TextUtils.isEmpty(codeFromFSPflow)) {
            codeEditText.setText(codeFromFSPflow);
        }

        codeValidator = (ValidatorView)  view.findViewById(R.id.smsCode_validator);
        // Accepts any code of at least one character.
        codeValidator.setPattern(Pattern.compile(".+"));

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from a soft-keyboard action. For hardware keys only
                // ACTION_DOWN clicks, so the down and up of Enter do not verify twice.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    verifyButton.performClick();
                }
                return true;
            }
        });

        // Defaults to canceled, so leaving before a successful verification reports
        // RESULT_CANCELED; SendCodeSuccess switches it to RESULT_OK.
        mActivity.setResult(Activity.RESULT_CANCELED);

    	return view;
    }

    public void handleResult(Result result) {
        
        switch (result) {
        case SendCodeSuccess:
            mActivity.setResult(Activity.RESULT_OK);
            Metrics.logEvent("claim-verified");
            mActivity.finish();
            break;
        case RequestCodeSuccess:
            // The first successful request after the view is built shows the send toast; later
            // ones, including any that follow a handled failure, show the resend toast.
            int message = (codeSent) ? R.string.phone_number_verify_resend_toast : R.string.phone_number_verify_send_toast;
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            break;
        case RequestCodeFailure:
        case SendCodeFailure:
            String errorMessage = result.errorMessage;
            // For example, an IOException in requestCode leaves errorMessage null, so the generic
            // server_fail text is shown.
            if (TextUtils.isEmpty(errorMessage)) {
                // Default to generic error message
                errorMessage = mActivity.getString(R.string.server_fail);
            }
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
            break;
        }
        // Set after every result, whether it succeeded or failed.
        codeSent = true;
    }

    @Override
    protected void invalidateData(Intent intent) {
        // Follows the same rule as the handler: ignored once the user has focused the field, and
        // applied only while the fragment is resumed and has a view.
        if (!codeFieldFocused && intent.getAction().endsWith(ACTION_SMS_RECEIVED)) {
            if (isResumed() && codeEditText != null) {
                if (intent.hasExtra(ACTION_SMS_EXTRA)) {
                    String sms = intent.getStringExtra(ACTION_SMS_EXTRA);
                    codeEditText.setText(sms);
                }
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // Registers for the SMS-received action that invalidateData handles.
        return new String[] {ACTION_SMS_RECEIVED};
    }

    private class SendSmsTask extends ProgressDialogTask{

        public SendSmsTask() {
            super(mActivity, false, OnboardingSmsConfirmationFragment.this);
        }

        protected Result requestCode(Void... params) {
            // Starts as a failure with no message, so an IOException yields RequestCodeFailure
            // with the generic text.
            Result result = Result.RequestCodeFailure;
            result.errorMessage = null;
            // Cleared so an SMS from an earlier request does not close the dialog for this one.
            smsReceived = false;
            try {
                Response<Void> response = Life360Platform.getInterface(mActivity).sendValidationSms(validationParams).execute();
                ApiStatusCode code = ApiStatusCode.fromHttpCode(response.code());
                // HTTP 200 and 204 count as sent. Any other status carries the error body text, or
                // the HTTP reason phrase if there is no body.
                if (code == ApiStatusCode.OK || code == ApiStatusCode.NO_CONTENT) {
                    result = Result.RequestCodeSuccess;
                } else if (response.errorBody() != null ) {
                    result.errorMessage = response.errorBody().string();
                } else {
                    result.errorMessage = response.message();
                }
            } catch (IOException e) {
                L360Log.logError("OnboardingSmsConfirmationFragment", "IOException", e);
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            return requestCode((Void[]) parameters);
        }
    }

    private class VerifyCodeTask extends ProgressDialogTask {

        String enteredCode;

        protected Result verifyCode(Void... params) {
            // Defaults to the wrong-code message, which remains on network or JSON errors and on
            // any response without a body.
            Result result = Result.SendCodeFailure;
            result.errorMessage = getString(R.string.phone_number_verify_error_wrong_code);
            try {
                final Response<ResponseBody> response = Life360Platform.getInterface(mActivity)
                        .attemptPhoneValidation(enteredCode, validationParams).execute();
                if (response.body() != null) {
                    JSONObject jResponse = new JSONObject(response.body().string());
                    // Succeeds only when a "verified" field equals "1" in any letter case; for
                    // example {"verified":"0"}, or a body without the field, stays a failure.
                    if (jResponse.has("verified") && jResponse.getString("verified").equalsIgnoreCase("1")) {
                        result = Result.SendCodeSuccess;
                    }
                }
            } catch (IOException e) {
                L360Log.logError("OnboardingSmsConfirmationFragment", "IOException", e);
            } catch (JSONException e) {
                L360Log.logError("OnboardingSmsConfirmationFragment", "JSONException", e);
            }
            return result;
        }

        public VerifyCodeTask() {
            super(mActivity, false, OnboardingSmsConfirmationFragment.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background step, which must not touch views.
            enteredCode = codeEditText.getText().toString();
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            return verifyCode((Void[]) parameters);
        }
    }
}
