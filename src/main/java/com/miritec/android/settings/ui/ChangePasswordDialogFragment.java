/*
 * Shows a change-password dialog with current and new password fields, a show-password toggle and
 * a forgot-password link. Save checks that both fields are filled, starts ChangePasswordTask,
 * hides the keyboard and dismisses the dialog without waiting. The task sends both passwords
 * through FamilyMemberEditor in the background, then shows a toast for success or failure. The
 * forgot link closes the dialog and starts a password reset, by email when the member has a login
 * email and by phone number otherwise.
 */
package com.miritec.android.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberEditor;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "ChangePasswordDialogFragment";

    private EditText mPasswordCurrentEdit;
    private EditText mPasswordNewEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("settings-account-changepw");
    }

    private View createView() {
        final Context context = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the AlertDialog through setView.
        final View view = inflater.inflate(R.layout.preference_change_password, null);

        mPasswordCurrentEdit = (EditText) view.findViewById(R.id.edit_current_password);
        mPasswordNewEdit = (EditText) view.findViewById(R.id.edit_new_password);

        CheckBox showPassword = (CheckBox) view.findViewById(R.id.chk_show_password);
        showPassword.setChecked(false);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Plain text class alone shows the characters; adding the password variation masks
                // them, and both fields are switched together.
                int inputType = EditorInfo.TYPE_CLASS_TEXT;

                if (!isChecked) {
                    inputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
                }

                mPasswordNewEdit.setInputType(inputType);
                mPasswordNewEdit.invalidate();

                mPasswordCurrentEdit.setInputType(inputType);
                mPasswordCurrentEdit.invalidate();

            }
        });


        TextView forgotPassword = (TextView) view.findViewById(R.id.button_forgotpasswd);

        // Wraps the link's existing text in an underline tag so it looks like a link.
        forgotPassword.setText(Html.fromHtml("<u>" + forgotPassword.getText() + "</u>"));

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the reset flow starts.
                dismiss();

                FamilyMember me = CirclesManager.getInstance(context).getMeFamilyMember();
                // A member with a login email is sent to the email reset; otherwise the phone
                // number string and its country code start the code-based reset.
                if (!TextUtils.isEmpty(me.loginEmail)) {
                    FueNavigator.forgotPassword(getActivity(), me.loginEmail);
                } else {
                    FueNavigator.forgotPasswordWithCode(getActivity(),
                            me.getPhoneNumber().toString(), me.getPhoneNumber().getCountryCode());
                }
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Save listener is null here; the real handler is attached in onResume.
        return new AlertDialog.Builder(getActivity())
                .setView(createView()).setTitle(R.string.change_password)
                .setPositiveButton(R.string.save, null).setNegativeButton(R.string.btn_cancel, null)
                .setInverseBackgroundForced(true)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // DialogFragment shows its dialog in onStart, and AlertDialog buttons exist only once the
        // dialog is shown, so the button is fetched here.
        AlertDialog d = (AlertDialog) getDialog();
        final Button posButton = d.getButton(Dialog.BUTTON_POSITIVE);
        // Setting the button's own click listener replaces the default auto-dismiss, so an empty
        // field leaves the dialog open with just a toast.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity context = getActivity();
                String currentPassword = mPasswordCurrentEdit.getText().toString();
                String newPassword = mPasswordNewEdit.getText().toString();

                // Checks run in order: current password first, then new; if both are empty only
                // the current-password message shows.
                if (TextUtils.isEmpty(currentPassword)) {
                    Toast.makeText(context, R.string.please_enter_current_pswd, Toast.LENGTH_LONG)
                            .show();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(context, R.string.please_enter_new_pswd, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Arguments are passed in the order the task reads them: current password at
                    // index 1, new password at index 2.
                    new ChangePasswordTask().execute(
                            UserManager.getInstance(context).initialize(),
                            currentPassword, newPassword
                    );
                    AndroidUtils.hideSoftInput(context, mPasswordCurrentEdit.getWindowToken());
                    dismiss();
                }
            }
        });
    }

    /**
     * Async task to contact the server and update password.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Exception> {

        /**
         * The application context outlives this dialog, which is dismissed right after the task
         * starts, so the result toast can still be shown.
         */
        private Context aContext;

        public ChangePasswordTask() {
            aContext = getActivity().getApplicationContext();
        }

        @Override
        protected Exception doInBackground(String... params) {
            String oldPassword = params[1];
            String newPassword = params[2];

            Map<String, String> userDataMap = new HashMap<String, String>();
            // Map keys are the field names FamilyMemberEditor.updateMember sends: the new password
            // under "password", the old one under "oldPassword".
            userDataMap.put("password", newPassword);
            userDataMap.put("oldPassword", oldPassword);

            try {
                new FamilyMemberEditor(aContext).updateMember(userDataMap);
            } catch (ApiException e) {
                L360Log.logError(LOG_TAG, "Unable to update password", e);
                // The failure is logged and returned so onPostExecute can show its message.
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {

            String message = null;

            if (result == null) {

                message = aContext.getString(R.string.password_changed);

            } else {

                message = result.getMessage();
                // A null or empty exception message falls back to the generic server failure
                // string.
                if (TextUtils.isEmpty(message)) {
                    message = aContext.getString(R.string.server_fail);
                }
            }

            Toast.makeText(aContext, message, Toast.LENGTH_LONG).show();
        }
    }
}
