/*
 * Asks the user to prove who they are before account deletion continues. Partner-created accounts
 * sign in again through PartnerLoginActivity, and onActivityResult then checks the returned
 * partner tokens. Other accounts type their password into a dialog. Both paths run
 * CheckPasswordForDeletionTask. When the check passes it opens ConfirmDeleteAccountFragment; when
 * it fails it shows the password dialog again with an error line.
 */
package com.miritec.android.ui.settings;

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
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.onboarding.PartnerLoginActivity;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

public class DeleteAccountFragment extends Life360Fragment {

    /**
     * Request code matched in onActivityResult to recognize the return from the partner login.
     */
    private static final int REQUEST_CODE_PARTNER_AUTH = 0;
    /**
     * Partner tokens read after the partner login. When set, a task started without a password
     * uses them instead.
     */
    private YahooJapanManager.UserInfoFromPartner mUserInfoFromPartner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delete_account, null);
        Analytics.track("settings-account-delete");

        final View continueButton = view.findViewById(R.id.da_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( YahooJapanManager.isAccountCreatedWithYahoo(mActivity) ) {
                    final Intent intentPartnerLogin = new Intent(mActivity, PartnerLoginActivity.class);
                    DeleteAccountFragment.this.startActivityForResult(intentPartnerLogin, REQUEST_CODE_PARTNER_AUTH);
                } else {
                    showPasswordConfirmationForDeletionDialog(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.delete_account));
    }

    /**
     * showWrongPwdError makes the dialog's error line visible; it is passed as true after a check
     * that was not verified.
     */
    final void showPasswordConfirmationForDeletionDialog(boolean showWrongPwdError) {
        final AlertDialog.Builder deletionDialog = new AlertDialog.Builder(mActivity);
        deletionDialog.setTitle(getString(R.string.delete_account_password_confirmation_title));

        final View view = mActivity.getLayoutInflater().inflate(R.layout.password_confirm, null);
        if (showWrongPwdError) {
            view.findViewById(R.id.error_wrong_password).setVisibility(View.VISIBLE);
        }
        deletionDialog.setView(view);
        deletionDialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when OK is pressed. An empty field is still sent and checked as a password.
                final String password = ((EditText) view.findViewById(R.id.password)).getText().toString();
                new CheckPasswordForDeletionTask().execute(password);
            }
        });
        deletionDialog.setNegativeButton(R.string.btn_cancel, null);
        deletionDialog.show();
        Analytics.track("settings-account-delete-pw");
    }

    @Override
    protected void invalidateData(Intent dataChangedIntent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PARTNER_AUTH) {
            // The result code is only logged. The partner info is read whatever the result, and a
            // null value ends the flow here.
            Logger.error( "DeleteAccountFragment", "resultCode " + resultCode + " intent " + intent);
            mUserInfoFromPartner = YahooJapanManager.getUserInfo(mActivity);
            if (mUserInfoFromPartner != null) {
                // Started with no arguments so doInBackground takes the partner branch.
                new CheckPasswordForDeletionTask().execute();
            }
        }
    }


    class CheckPasswordForDeletionTask extends ProgressAsyncTask<String, Void, Exception> {
        /**
         * Written by doInBackground and read by onComplete; stays false when the check throws.
         */
        boolean userAuthVerified = false;

        public CheckPasswordForDeletionTask() {
            super(mActivity, getString(R.string.delete_account_password_confirmation_progress_text));
        }

        @Override
        protected Exception doInBackground(String... password) {
            // The account is identified by email, or by its E.164 phone number when the email is
            // empty.
            String email = CircleStore.getInstance(mActivity).getCurrentUser().getEmail();
            if (TextUtils.isEmpty(email)) {
                email = CircleStore.getInstance(mActivity).getCurrentUser().getE164PhoneNumberString();
            }

            try {
                // Partner auth is used only when no password was passed; a password entered in
                // the dialog is always checked as a password.
                if ( mUserInfoFromPartner != null && password.length == 0 ) {
                    userAuthVerified = UserManager.verifyPartnerAuth(
                            mActivity,
                            email,
                            mUserInfoFromPartner.idToken,
                            mUserInfoFromPartner.nonceKey,
                            mUserInfoFromPartner.userId,
                            mUserInfoFromPartner.partnerId);
                } else {
                    userAuthVerified = UserManager.verifyPassword(mActivity, email, password[0]);
                }
                return null;
            }
            catch (ApiException exception) {
                // Returned for onComplete to show; userAuthVerified stays false.
                return exception;
            }
        }

        @Override
        protected void onComplete(Exception exception) {
            if (exception != null) {
                String toastText = exception.getMessage();
                // Falls back to a generic server-failure text when the exception carries no
                // message.
                if (TextUtils.isEmpty(toastText)) {
                    toastText = getString(R.string.server_fail);
                }
                Toast.makeText(mActivity, toastText, Toast.LENGTH_LONG).show();
            }
            else {
                // A check that finishes without verification means the credentials were refused,
                // so the password dialog reopens with the error shown. Partner accounts also land
                // in this password prompt.
                if (userAuthVerified) {
                    // Passes a null arguments bundle; ConfirmDeleteAccountFragment reads no
                    // arguments.
                    DeleteAccountFragment.start(mActivity, ConfirmDeleteAccountFragment.class, null);
                }
                else {
                    showPasswordConfirmationForDeletionDialog(true);
                }
            }
        }
    }
}
