/*
 * Starts account deletion from an intro screen with a continue button. Accounts whose social
 * sign-in is "facebook" go straight to a DeleteAccountTask. All others get a password dialog,
 * whose text is checked off the main thread by CheckPasswordForDeletionTask. A correct password
 * opens ConfirmDeleteAccountFragment for the final step. A wrong one reopens the dialog with an
 * error line shown. A server or lookup failure shows a toast and stops.
 */
package com.miritec.android.settings.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;

public class DeleteAccountFragment extends Life360Fragment {

    /**
     * Request code matched in onActivityResult; only results carrying 0 start a credential check
     * there.
     */
    private static final int REQUEST_CODE_PARTNER_AUTH = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.delete_account, null);

        Metrics.logEvent("settings-account-delete");

        // Set up button for "Yes, continue to delete account"
        v.findViewById(R.id.da_continue_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For Facebook, do it without password check.
                        final UserManager userManager = UserManager.getInstance(mActivity);
                        // The literal comes first, so a null social sign-in counts as not Facebook
                        // instead of throwing.
                        final boolean isFacebook = "facebook".equals(userManager.getSocialSignIn());
                        if (isFacebook) {
                            // This path skips both the password check and the reason screen, so
                            // the task runs with no reason parameter.
                            new DeleteAccountTask(mActivity).execute();
                        } else {
                            // false on the first attempt, so the wrong-password line stays hidden.
                            showPasswordConfirmationForDeletionDialog(false);
                        }

                    }
                });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.delete_account));
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    /**
	 * Asks for the user's password before the deletion can go on.
	 */
    private void showPasswordConfirmationForDeletionDialog(boolean showError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.delete_account_password_confirmation_title));
        // A fresh layout on every call means the password field starts empty, even on a retry.
        final View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.password_confirm, null);
		// True only when called back from onComplete after rejected credentials.
		if (showError) {
            dialogLayout.findViewById(R.id.error_wrong_password).setVisibility(View.VISIBLE);
		}
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String passwordAttempt = ((EditText) dialogLayout.findViewById(R.id.password)).getText().toString();

                // The password is read when OK is tapped, and a new task is made for each attempt.
                new CheckPasswordForDeletionTask().execute(passwordAttempt);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
        // Logged every time the dialog opens, retries included.
        Metrics.logEvent("settings-account-delete-pw");
    }

    /**
     * Class which checks the password against the user's email or phone number
     */
    private class CheckPasswordForDeletionTask extends ProgressAsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onComplete; it keeps "rejected password" apart
         * from "error", which the returned string reports.
         */
        boolean userAuthVerified = false;

        public CheckPasswordForDeletionTask() {
            super(mActivity, getString(R.string.delete_account_password_confirmation_progress_text));
        }

        /**
         * @param params the password to check
         * @return a null string on success or an error message string on failure
         */
        @Override
        protected String doInBackground(String... params) {
            // Without the current member there is no id to check against, so a
            // communication-failure message is returned.
            final FamilyMember me = CirclesManager.getInstance(mActivity).getMeFamilyMember();
            if (me == null) {
                // We don't have user details
                return getString(R.string.failed_communication);
            }
            String userId = me.getEmail();
            // Email is the id used for the check; when it is null or "", the E.164 phone number is
            // used instead.
            if (TextUtils.isEmpty(userId)) {
                userId = me.getE164PhoneNumberString();
            }
            try {
                final String password = params[0];
                userAuthVerified = UserManager.verifyCredentials(mActivity, userId, password);
            } catch (ApiException e) {
                // An ApiException without a message is shown as the generic server-failure string.
                if (TextUtils.isEmpty(e.getMessage())) {
                    return getString(R.string.server_fail);
                }
                return e.getMessage();
            }
            // null means the check ran to the end, not that the password matched; userAuthVerified
            // decides that.
            return null; // All is ok
        }

        @Override
        protected void onComplete(String error) {
            // On error the password dialog is not reopened; the user must tap continue again.
            if (error != null) {
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
            } else {
                // A null result with userAuthVerified false means the credentials were rejected,
                // so the dialog returns with its error line; this repeats until success or cancel.
                if (userAuthVerified) {
                    // Password is right, go on to the final confirmation
                    start(mActivity, ConfirmDeleteAccountFragment.class, null);
                } else {
                    showPasswordConfirmationForDeletionDialog(true);
                }
            }
        }
    }

    /**
     * Runs the credential check again when partner authentication returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PARTNER_AUTH) {
            String message = "resultCode " + resultCode + " intent " + intent;
            new CheckPasswordForDeletionTask().execute();
        }
    }

}
