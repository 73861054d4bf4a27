/*
 * Password step of sign-in for a user already identified either by email or by phone number and
 * country code. The newInstance factory used decides which argument keys exist. onCreateView reads
 * them to title the screen, arrange the forgot-password and not-you buttons, and choose the
 * arguments LoginTask passes to UserManager. LoginTask logs in on a background thread and reports
 * to loginCallback. loginCallback either shows an error toast or broadcasts success and finishes
 * the activity with a result code that separates a first login from a returning one. firstLogin is
 * the one piece of state written by the task and read by the callback.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

public class LoginPasswordFragment extends NewBaseFragment {

    /**
     * Created in onAttach and replaced on each accepted login click; the isRunning check means a
     * second tap during a login starts nothing.
     */
    private LoginTask loginTask;
    private ViewGroup rootView;
    private TextView forgotPasswordButton;
    private TextView notYouButton;
    /**
     * True when the arguments carry an EMAIL key; decides the button layout and which
     * forgot-password screen opens.
     */
    private boolean isEmailLogin;
    /**
     * Written by authenticate on the background thread and read by handleLoginSuccess afterwards.
     */
    private boolean firstLogin = false;

    public static LoginPasswordFragment newInstance(String firstName, String email) {
        final Bundle b = new Bundle();
        b.putString("com.miritec.ui.FIRST_NAME", firstName);
        b.putString("com.miritec.ui.EMAIL", email);

        final LoginPasswordFragment formFragment = new LoginPasswordFragment();
        formFragment.setArguments(b);
        return formFragment;
    }

    /**
     * This variant sets no EMAIL key, so the screen runs in phone mode.
     */
    public static LoginPasswordFragment newInstance(String firstName, String phoneNumber, int countryCode) {
        final Bundle b = new Bundle();
        b.putString("com.miritec.ui.FIRST_NAME", firstName);
        b.putString("com.miritec.ui.PHONE_NUMBER", phoneNumber);
        b.putInt("com.miritec.ui.EXTRA_COUNTRY_CODE", countryCode);

        final LoginPasswordFragment formFragment = new LoginPasswordFragment();
        formFragment.setArguments(b);
        return formFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginTask = new LoginTask();
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.reg_pw, null);

        // Without arguments an empty bundle is used, which puts the screen in phone mode with a
        // null phone number and country code 0.
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        } else {
            args = new Bundle();
        }
        if (args.containsKey("com.miritec.ui.FIRST_NAME")) {
            TextView tv = (TextView) rootView.findViewById(R.id.txt_title);
            tv.setText(getString(R.string.welcome_back, args.getString("com.miritec.ui.FIRST_NAME")));
        }

        forgotPasswordButton = (TextView) rootView.findViewById(R.id.button_forgotpasswd);
        isEmailLogin = args.containsKey("com.miritec.ui.EMAIL");

        forgotPasswordButton.setGravity(Gravity.CENTER_HORIZONTAL);
        notYouButton = (TextView) rootView.findViewById(R.id.button_not_you);
        // The same params object gets a rule in either branch and is applied back to the button
        // after the branch.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forgotPasswordButton.getLayoutParams();
        // Show only if its phone number login, it doesn't make sense in case of email login
        if (isEmailLogin) {
            notYouButton.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            final Bundle finalArgs = args;
            notYouButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClaimPhoneActivity.start(mActivity, finalArgs.getString("com.miritec.ui.PHONE_NUMBER"), finalArgs.getInt("com.miritec.ui.EXTRA_COUNTRY_CODE"), 1);
                }
            });
        }

        forgotPasswordButton.setLayoutParams(params);

        final Bundle finalArgs = args;
        forgotPasswordButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The forgot-password screen gets the same identity the login uses: phone
                        // number and country code, or email.
                        if (!isEmailLogin)
                            ForgotPasswordActivity.start(mActivity, finalArgs.getString("com.miritec.ui.PHONE_NUMBER"), finalArgs.getInt("com.miritec.ui.EXTRA_COUNTRY_CODE"));
                        else {
                            ForgotPasswordActivity.start(mActivity, finalArgs.getString("com.miritec.ui.EMAIL"));
                        }
                    }
                });
        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = ((EditText) rootView.findViewById(R.id.edit_password)).getText().toString();
                // An empty password shows a centered toast and starts no task.
                if (TextUtils.isEmpty(password)) {
                    Toast toast = Toast.makeText(mActivity, R.string.please_enter_your_password, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (loginTask == null || !loginTask.isRunning()) {
                        loginTask = new LoginTask();
                        // The argument count tells authenticate which call to make. Phone login
                        // sends three strings (number, country code as text, password), e.g.
                        // country code 44 becomes "44". Email login sends two.
                        if (finalArgs.containsKey("com.miritec.ui.PHONE_NUMBER")) {
                            loginTask.execute(new String[]{finalArgs.getString("com.miritec.ui.PHONE_NUMBER"), finalArgs.getInt("com.miritec.ui.EXTRA_COUNTRY_CODE") + "", password});
                        } else {
                            loginTask.execute(new String[]{finalArgs.getString("com.miritec.ui.EMAIL"), password});
                        }
                    }
                }

            }
        });
        final EditText editText = (EditText) rootView.findViewById(R.id.edit_password);
        // Any editor action, such as the keyboard's done key, runs the login button's click
        // handler; returning true consumes the action.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                rootView.findViewById(R.id.btn_login).performClick();
                return true;
            }
        });

        // The toggle's state is read from the button's own label. When it shows the "show" text,
        // masking is removed and the label switches. Otherwise masking is restored. Either way the
        // cursor goes to the end of the text.
        final String showPasswordLabel = getResources().getString(R.string.show_password);
        rootView.findViewById(R.id.show_hide).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            TextView button = (TextView)view;
                            if (button.getText().toString().equalsIgnoreCase(showPasswordLabel)) {
                                editText.setTransformationMethod(null);
                                button.setText(R.string.hide_password);
                                editText.setSelection(editText.getText().length());
                            } else {
                                editText.setTransformationMethod(new PasswordTransformationMethod());
                                button.setText(R.string.show_password);
                                editText.setSelection(editText.getText().length());
                            }
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Metrics.logEvent("login");
    }

    @Override
    protected String[] getActionListenerList() {
        // This screen registers for no action names.
        return new String[]{};
    }


    /**
     * A helper to construct a login request.
     */
    private class LoginTask extends ProgressDialogTask {
        public LoginTask() {
            super(mActivity, false, loginCallback);

        }

        /**
         * Always returns null; the outcome travels through setError. An ApiException is passed on
         * as is. A missing user, or a failed authenticated check, sets a null error that the
         * callback shows as the generic server failure text.
         */
        protected Void authenticate(String... args) {
            Pair<Boolean, User> login = null;
            User user;
            try {
                // Two arguments mean email and password; otherwise they are phone number, country
                // code and password, in that order.
                if (args.length == 2) {
                    login = UserManager.getInstance(mActivity).loginWithUsername(args[0], args[1]);
                } else {
                    login = UserManager.getInstance(mActivity).loginWithPhone(args[0], args[1], args[2]);
                }
                // login.first marks a first-time login; handleLoginSuccess turns it into result
                // code 1.
                firstLogin = login != null && login.first;
                user = login != null ? login.second : null;
            } catch (ApiException e) {
                setError(e);
                return null;
            }

            // A call that returns without throwing still counts as a failure when no user came
            // back or the session is not authenticated.
            if (!User.isAuthenticated(mActivity) || user == null) {
                setError((Exception) null);
            }

            return null;
        }

        /**
         * Runs in background.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // execute is always called with a String[] in this fragment, which this cast relies
            // on.
            return authenticate((String[]) params);
        }
    }

    /**
     * A callback for handling LoginTask status.
     */
    private final ProgressDialogTask.TaskListener<Void> loginCallback = new ProgressDialogTask.TaskListener<Void>() {
        @Override
        public void onBackgroundTaskResult(Void result) {
            handleLoginSuccess(result);
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            // A null exception is shown as the generic server failure string.
            String error;
            if (exception != null) {
                error = exception.getLocalizedMessage();
            } else
                error = getString(R.string.server_fail);

            Toast toast = Toast.makeText(mActivity, error, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }

        /**
         * Login succeeded, broadcasts it and closes the activity with the result.
         */
        public void handleLoginSuccess(Void result) {
            Metrics.logEvent("login-success");
            // The broadcast action is the package name plus a fixed suffix. Result code 1 marks a
            // first login and 2 a returning one, and then the activity closes.
            Intent successIntent = new Intent(mActivity.getPackageName() + ".sap.LOGED_IN_SUCCEEDED");
            mActivity.sendBroadcast(successIntent);
            if (firstLogin) {
                Metrics.logEvent("first-login");
            }

            mActivity.setResult(firstLogin ? 1 : 2);
            mActivity.finish();
        }

    };
}
