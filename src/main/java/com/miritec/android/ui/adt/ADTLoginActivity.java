/*
 * Routes the user into the ADT account flow. getAutoLoginIntent returns a shortcut intent when the
 * account is already authorized and its place is in the current circle, or when it is not
 * authorized but sites exist. Otherwise the login UI is built, the IoT session is refreshed in the
 * background, and the check runs again. When there is still no shortcut, resolveAuthState shows
 * either a web login (if the auth info provides a URL) or the native form. AuthTask and
 * SetupCheckTask run against the shared iotManager and share one progressDialog.
 */
package com.miritec.android.ui.adt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.iot.IotManager;
import com.miritec.iot.models.auth.AuthInfo;

import java.io.IOException;

import org.json.JSONException;

public class ADTLoginActivity extends NewBaseFragmentActivity {

    /**
     * Assigned at the start of onCreate, before getAutoLoginIntent, which depends on it.
     */
    IotManager iotManager;
    EditText usernameEditText;
    EditText passwordEditText;
    View loginFormView;
    WebView webView;
    Button signInButton;
    /**
     * Created only on the path that builds the login UI; SetupCheckTask dismisses it only when it
     * is non-null.
     */
    ProgressFragment progressDialog;

    @Override
    public int getLayout() {
        return R.layout.activity_adtlogin;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowTitleEnabled(false);
        }

        iotManager = IotManager.getInstance(this);

        // A non-null intent means the user leaves this screen at once. When the account is
        // authorized but its place is missing, this returns null after starting SetupCheckTask,
        // and the login UI below is still built.
        final Intent autoLoginIntent = getAutoLoginIntent();
        if (autoLoginIntent != null) {
            startActivity(autoLoginIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            // The refresh runs in the background while the non-cancelable dialog blocks input;
            // onPostExecute checks again for a shortcut.
            new ResetSessionTask().execute();
            progressDialog = ProgressFragment.newInstance(false);
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(), "progress");
            ActionRequestSender.clearNotifications(IotManager.getCircleId(this), this);

            loginFormView = findViewById(R.id.login_form);
            webView = (WebView) findViewById(R.id.webview);
            usernameEditText = (EditText) findViewById(R.id.username);
            passwordEditText = (EditText) findViewById(R.id.password);
            signInButton = (Button) findViewById(R.id.signin_button);
            signInButton.setOnClickListener(new SignInClickListener(this));

            final String showPasswordLabel = getResources().getString(R.string.show_password);
            // The password field starts masked, and the toggle starts with the show-password text;
            // that same label string is handed to the toggle's listener.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            TextView showHideButton = (TextView) findViewById(R.id.show_hide);
            showHideButton.setText(R.string.show_password);
            showHideButton.setOnClickListener(new ShowHidePasswordClickListener(this, showPasswordLabel));
            findViewById(R.id.forgot_password).setOnClickListener(new ForgotPasswordClickListener(this));
        }
    }

    /**
     * Returns the next screen, or null. It has side effects: it may start SetupCheckTask, and it
     * marks login complete whenever it returns an intent. onCreate and ResetSessionTask can both
     * call it, so those effects can happen twice. Example: authorized with site "s1" and a circle
     * without that place gives a setup check and null.
     */
    private Intent getAutoLoginIntent() {
        Intent intent = null;
        if (iotManager.isAuthorized("adt")) {
            String siteId = iotManager.getPlaceId("adt");
            String circleId = IotManager.getCircleId(this);
            Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
            // A missing circle is treated the same as a circle that lacks the place.
            if (circle == null || circle.getPlace(siteId) == null) {
                // The place is not in the circle yet, so run the setup check.
                new SetupCheckTask().execute();
            } else {
                intent = new Intent(this, AdtOnboardingNotificationSettings.class);
                intent.putExtra("EXTRA_PLACE_ID", siteId);
            }
        } else {
            if (iotManager.hasSites("adt")) {
                intent = new Intent(this, ADTCreatePinActivity.class);
            }
        }
        if (intent != null) {
            markAdtLoginComplete();
        }
        return intent;
    }

    class ResetSessionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Refresh failures are ignored, and the later check uses whatever state iotManager
                // already holds.
                iotManager.refresh();
            } catch (IOException | JSONException | ApiException e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {
            Intent intent = getAutoLoginIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
            } else {
                resolveAuthState();
            }
        }
    }

    /**
     * Falls back to the native form when the auth info is null, when reading the URL throws, or
     * when the URL is empty. If only getLoginScript throws, url is already set, so the web login
     * loads with a null script.
     */
    private void resolveAuthState() {
        AuthInfo authInfo = iotManager.getAuthInfo("adt");
        String url = null;
        String js = null;
        if (authInfo != null) {
            try {
                url = authInfo.getLoginUrl();
                js = authInfo.getLoginScript();
            } catch (JSONException e) {
                Logger.error("ADTLoginActivity", e.getMessage(), e);
            }
        }
        if (TextUtils.isEmpty(url)) {
            // url not provided, need to ask user about their ADT account
            progressDialog.dismiss();
            loginFormView.setVisibility(View.VISIBLE);
        } else {
            loadWebLogin(url, js);
        }
    }

    final void loadWebLogin(String url, String js) {
        // JavaScript is enabled before attaching the client that receives the login script and
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdtLoginWebViewClient(this, js, url));

        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, a CookieSyncManager instance is created and cookies are cleared
        // synchronously. Newer versions clear them asynchronously, and the result goes to the
        // callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(new CookiesRemovedCallback(this));
        }

        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Sends the same close-lead-gen-flow broadcast as the thanks screen, after setting the
     * login-successful preference.
     */
    private void markAdtLoginComplete() {
        IotManager.getPreferences(this).edit()
            .putBoolean("PREF_ADT_PULSE_LOGIN_SUCCESSFUL", true).apply();
        sendBroadcast(ActionIntentFactory.createIntent(this, ".CustomIntent.ACTION_ADT_CLOSE_LEADGEN_FLOW"));
    }

    /**
     * params[0] is the auth string. On an exception, the result stays false and errorMessage is
     * set to the login error.
     */
    class AuthTask extends AsyncTask<String, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                String sitesAuthString = params[0];
                Logger.debug("ADTLoginActivity", "sending auth string");
                result = iotManager.authorize("adt", sitesAuthString);
            } catch (JSONException | IOException | ApiException e) {
                Life360SilentException.report(e);
                errorMessage = getString(R.string.login_error);
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            // Shows the activity's shared progress dialog while the authorization runs.
            progressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        public void onPostExecute(Boolean result) {
            onAuthResult(result);
        }

        /**
         * Success needs both authorize returning true and at least one site. Login is marked
         * complete before the site check. For example, authorize true with no sites is still
         * marked complete, but shows the no-sites error and goes back to resolveAuthState.
         */
        public void onAuthResult(Boolean result) {
            progressDialog.dismiss();

            if (result) {
                markAdtLoginComplete();
                // Check if user has any sites
                if (!iotManager.hasSites("adt")) {
                    result = false;
                    errorMessage = getString(R.string.adt_error_no_sites);
                }
            }

            if (result) {
                Intent pinIntent = new Intent(ADTLoginActivity.this, ADTCreatePinActivity.class);
                startActivity(pinIntent);
                finish();
            } else {
                // Covers the case where authorize returned false without throwing.
                if (errorMessage == null) {
                    errorMessage = getString(R.string.login_error);
                }
                Toast.makeText(ADTLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // Shows the web login or the form again so the user can retry.
                resolveAuthState();
            }
        }

    }

    /**
     * Syncs the ADT place in the background. It only reports the result and never navigates.
     */
    private class SetupCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String errorMsg = getString(R.string.adt_operation_error);
            try {
                if (iotManager.syncPlace("adt")) {
                    errorMsg = null;
                }
            } catch (JSONException | IOException | ApiException e) {
                Logger.error("ADTLoginActivity", e.getMessage(), e);
            }
            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            showSetupResult(errorMsg);
        }

        public void showSetupResult(String errorMsg) {
            // A null message means syncPlace returned true; any other outcome keeps the generic
            // error text.
            if (errorMsg != null) {
                Toast.makeText(ADTLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
