/*
 * Shows a change-password dialog with current and new password fields, a show-password checkbox
 * and a forgot-password link. createView builds the content and stores the two EditText fields.
 * onResume then reads those fields from a replacement positive-button listener, which checks that
 * neither field is empty before starting a background request and closing the dialog. The
 * background task reports success or failure with a Toast through the application context, because
 * the dialog is already gone by the time the result arrives. The forgot-password link closes the
 * dialog and opens the reset screen by email or by phone.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.ChangePasswordRequest;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.account.ForgotPasswordActivity;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;
import com.miritec.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "ChangePasswordDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEvent("settings-account-changepw", new Object[0]);
    }

    /**
     * Assigns mPasswordCurrentEdit and mPasswordNewEdit, which onResume's listener and the
     * checkbox listener both rely on, so it must run before either fires.
     */
    private View createView() {
        final FragmentActivity activity = getActivity();

        LayoutInflater vi = LayoutInflater.from(activity);
        View v = vi.inflate(R.layout.preference_change_password, null);

        mPasswordCurrentEdit = (EditText) v.findViewById(R.id.edit_current_password);
        mPasswordNewEdit = (EditText) v.findViewById(R.id.edit_new_password);

        CheckBox chkPasswordShow = (CheckBox) v.findViewById(R.id.chk_show_password);
        chkPasswordShow.setChecked(false);
        chkPasswordShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Checked yields plain text so both passwords are readable; unchecked adds the
                // password variation so they are masked again.
                int inputType = isChecked ?
                        InputType.TYPE_CLASS_TEXT :
                        InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD;

                mPasswordNewEdit.setInputType(inputType);
                // Forces a redraw so the new masking shows at once.
                mPasswordNewEdit.invalidate();
                mPasswordCurrentEdit.setInputType(inputType);
                mPasswordCurrentEdit.invalidate();
            }
        });

        TextView tvForgot = (TextView)v.findViewById(R.id.button_forgotpasswd);

        // Turns the label into a plain string wrapped in u tags, and Html.fromHtml renders it
        // underlined; any styling the label had is lost.
        String underlinedText = "<u>" + tvForgot.getText() + "</u>";
        tvForgot.setText(Html.fromHtml(underlinedText));

        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                FamilyMember me = CircleStore.getInstance(activity).getCurrentUser();
                // An email login takes precedence; only when loginEmail is null or empty is the
                // reset started by phone number and country code. The current user must not be
                // null here.
                if (!TextUtils.isEmpty(me.loginEmail)) {
                    ForgotPasswordActivity.startForEmail(ChangePasswordDialogFragment.this.getActivity(),
                            me.loginEmail);
                } else {
                    ForgotPasswordActivity.startForPhone(ChangePasswordDialogFragment.this.getActivity(),
                            me.getPhoneNumber().toString(),
                            me.getPhoneNumber().getCountryCode());
                }
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setView(createView())
        .setTitle(R.string.change_password)
        // Set up the positive button listener, which is re-defined later to avoid dialog dismissal.
        .setPositiveButton(R.string.save, null)
        .setNegativeButton(R.string.btn_cancel, null)
        .setInverseBackgroundForced(true);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Runs after the dialog is shown in onStart, so getButton returns a real button here. Setting
     * its click listener directly replaces AlertDialog's own handler, so a failed check leaves the
     * dialog open.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Override the positive button listener to prevent dismissal on click.
        AlertDialog d = (AlertDialog)getDialog();

        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                String oldPassword = mPasswordCurrentEdit.getText().toString();
                String newPassword = mPasswordNewEdit.getText().toString();
                // Only one problem is reported per click, the current password first. A value of
                // spaces alone passes, since isEmpty only checks length.
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(activity,
                            R.string.please_enter_current_pswd, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(activity,
                            R.string.please_enter_new_pswd, Toast.LENGTH_LONG).show();
                } else {
                    // The array order must match doInBackground, which reads the old password at
                    // index 1 and the new one at index 2.
                    new ChangePasswordTask().execute(new String[] {
                            UserManager.getInstance(activity).getUserId(),
                            oldPassword,
                            newPassword
                    });

                    // Uses the field's window token while the field is still attached, before
                    // dismiss tears the window down.
                    KeyboardUtils.hideKeyboard(activity, mPasswordCurrentEdit.getWindowToken());
                    dismiss();
                }
            }
        });
    }

    EditText mPasswordCurrentEdit;
    EditText mPasswordNewEdit;

    /**
     * The constructor captures the application context on the UI thread while the fragment is
     * attached. That context outlives the dialog, so onPostExecute can still show a Toast after
     * dismissal.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, Exception> {
        private Context appContext;

        public ChangePasswordTask() {
            this.appContext = getActivity().getApplicationContext();
        }

        @Override
        protected Exception doInBackground(String... params) {
            String oldPassword = params[1], newPassword = params[2];

            ApiException ex = null;

            // The request receives the new password under "password" and the old one under
            // "oldPassword".
            Map<String, String> map = new HashMap<String, String>();
            map.put("password", newPassword);
            map.put("oldPassword", oldPassword);

            // Only ApiException is caught and handed to onPostExecute as the result; any other
            // exception is not handled here.
            try {
                // No exception is thrown on success.
                ChangePasswordRequest request = new ChangePasswordRequest(appContext);
                request.execute(map);
            } catch (ApiException e) {
                ex = e;
                Logger.error(LOG_TAG, "Unable to update password", e);
            }

            return ex;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            String message = null;
            // A null result means success. Otherwise the exception's message is shown, or
            // server_fail when that message is null or empty.
            if (ex == null) {
                message = appContext.getString(R.string.password_changed);
            } else {
                message = ex.getMessage();
                if (TextUtils.isEmpty(message))
                    message = appContext.getString(R.string.server_fail);
            }

            Toast.makeText(appContext,
                    message, Toast.LENGTH_LONG).show();
        }
    }
}
