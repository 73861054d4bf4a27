package com.miritec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.ui.signin.ExchangeTokenActivity;
import com.miritec.android.ui.signin.IntroActivity;

/**
 * Signs in with the tokens of a login link (the link's path is the parameter). Success goes to the
 * main screen; a failure is toasted and the intro screen opens. The optional progress dialog is
 * closed when the exchange ends.
 */
public class TokenTask extends AsyncTask<String, Void, String> {

    private final ExchangeTokenActivity activity;
    private final ProgressDialog progress;
    private final Context appContext;

    public TokenTask(ExchangeTokenActivity activity, ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... path) {
        if (path == null || path.length == 0 || TextUtils.isEmpty(path[0])) {
            return appContext.getString(R.string.failed_communication);
        }
        try {
            if (UserManager.getInstance(appContext).loginWithLink(path[0]).second != null) {
                return null;
            }
        } catch (ApiException e) {
            if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                return e.getLocalizedMessage();
            }
        } catch (IllegalArgumentException e) {
            // a link without its two tokens
        }
        return appContext.getString(R.string.failed_communication);
    }

    @Override
    protected void onPostExecute(String error) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (error == null) {
            IntroActivity.finishToMain(activity);
        } else {
            Toast.makeText(appContext, error, Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent(activity, IntroActivity.class));
            activity.finish();
        }
    }
}
