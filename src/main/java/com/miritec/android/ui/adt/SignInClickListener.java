package com.miritec.android.ui.adt;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;

/**
 * Sign-in on the native ADT form: the user name and password, joined as "user:password" and
 * Base64-encoded, are the authorization that AuthTask sends.
 */
class SignInClickListener implements View.OnClickListener {
    final ADTLoginActivity activity;

    SignInClickListener(ADTLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String username = activity.usernameEditText.getText().toString().trim();
        String password = activity.passwordEditText.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(activity, R.string.login_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String auth = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        activity.new AuthTask().execute(auth);
    }
}
