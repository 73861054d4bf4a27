/*
 * Dialog-styled screen for changing the account password. It shows fields for the current and new
 * password, a show-password checkbox, an underlined forgot-password link and OK and cancel
 * buttons, wiring each control to its own listener. Static accessors expose the two password
 * fields to outside code. A single PasswordResetTask is created along with the activity and
 * cancelled when the activity stops.
 */
package com.miritec.android.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.CancelClickListener;
import com.miritec.ChangePasswordClickListener;
import com.miritec.CircleManager;
import com.miritec.ForgotPasswordClickListener;
import com.belroria.android.friendlocator.R;
import com.miritec.PasswordResetTask;
import com.miritec.ShowPasswordCheckListener;

public class ChangePasswordActivity extends Activity {
    private EditText currentPasswordField;
    private EditText newPasswordField;
    /**
     * One task per activity instance, created at construction.
     */
    public PasswordResetTask requestTask = new PasswordResetTask(this);

    public static EditText accessCurrentPasswordField(ChangePasswordActivity activity) {
        return activity.currentPasswordField;
    }

    public static EditText accessNewPasswordField(ChangePasswordActivity activity) {
        return activity.newPasswordField;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so this call and the theme come
        // first.
        requestWindowFeature(1);
        setTheme(R.style.CustomPreferenceDialog);
        setContentView(R.layout.preference_change_password);
        initViews();
        Analytics.trackEvent("settings-account-changepw", new Object[]{
            
            });
        CircleManager cm = CircleManager.getInstance(this);
        ((TextView) findViewById(R.id.txt_forgotpasswd)).setOnClickListener(new ForgotPasswordClickListener(this, cm));
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new ChangePasswordClickListener(this, cm));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(false) does not interrupt a running background step; it marks the task cancelled,
        // so AsyncTask delivers onCancelled instead of onPostExecute.
        requestTask.cancel(false);
    }

    private void initViews() {
        currentPasswordField = (EditText) findViewById(R.id.edit_current_password);
        newPasswordField = (EditText) findViewById(R.id.edit_new_password);
        CheckBox showPasswordCheckBox = (CheckBox) findViewById(R.id.chk_show_password);
        // The box starts unchecked every time the screen is created.
        showPasswordCheckBox.setChecked(false);
        showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordCheckListener(this));
        TextView forgotPasswdTxtView = (TextView) findViewById(R.id.txt_forgotpasswd);
        // Underlines the link by wrapping its existing text in <u> tags and parsing the result as
        // HTML; any HTML characters already in that text are parsed as well.
        forgotPasswdTxtView.setText(Html.fromHtml(new StringBuilder()
                .append("<u>").append(forgotPasswdTxtView.getText()).append("</u>").toString()));
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new CancelClickListener(this));
    }
}
