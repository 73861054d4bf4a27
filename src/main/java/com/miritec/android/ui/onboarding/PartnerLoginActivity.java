package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.ui.WebviewActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.utils.HttpStatus;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.io.IOException;

import org.json.JSONException;

import sdk.partner.yahoo.login.AuthSession;
import sdk.partner.yahoo.login.api.authorization.AuthorizationException;
import sdk.partner.yahoo.login.api.token.OAuthToken;
import sdk.partner.yahoo.login.api.token.TokenException;
import sdk.partner.yahoo.login.api.userinfo.PartnerAccount;
import sdk.partner.yahoo.login.api.userinfo.UserInfoException;
import sdk.partner.yahoo.login.store.PartnerSdkManager;

public class PartnerLoginActivity extends androidx.appcompat.app.AppCompatActivity {
//region Fields

    private static final String TAG = "PartnerLoginActivity";
    private ProgressFragment loadingDialog;
    private String clientId;
    private String redirectUri;

//endregion

    public static boolean isEnabled() {
        // Always reports the partner login as disabled; nothing else in this class reads this
        // value.
        return false;
    }

    /**
     * @param savedInstanceState If the activity is being re-initialized after previously being shut
     *                           down then this Bundle contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the superclass
        super.onCreate(savedInstanceState);

        // Sets the content view to this layout
        setContentView(R.layout.partner_login);

        // The same AuthSession parses the redirect here and builds the login URL in
        // TokenFetchTask.
        AuthSession authSession = AuthSession.getInstance();

        PartnerSdkManager tokenStore = PartnerSdkManager.getInstance();

        // get client id and redirect URL
        clientId = getString(R.string.yahoo_japan_client_id);
        redirectUri = getString(R.string.yahoo_japan_auth_scheme) + "://" + getString(R.string.yahoo_japan_auth_host);

        // Any failure here, including parsing a malformed redirect, is reported and the screen
        // simply closes.
        try {
            // init token store
            tokenStore.init(this);

            // Get the intent that started this Activity.
            Intent intent = getIntent();

            // If we're being created from a redirect...
            if (intent.getAction() != null && intent.getAction().endsWith(".CustomIntent.ACTION_PARTNER_LOGIN_RESULT")) {
                // Load the stored nonce
                String nonce = tokenStore.getNonce();

                // Load the stored state
                String state = tokenStore.getState();

                Uri responseUri = Uri.parse(intent.getStringExtra(".CustomIntent.EXTRA_PARTNER_LOGIN_URI"));

                // Only accept a response carrying the state saved for this app's login request
                if (TextUtils.isEmpty(state) || !state.equals(readState(responseUri))) {
                    finish();
                    return;
                }

                // Parse the url into your authorization code
                authSession.parseResponse(responseUri, nonce);

                // Get the authorization code
                String code = authSession.getAuthorizationCode();

                // This dialog stays up until onLoginResult dismisses it, whether or not the
                // exchange succeeded.
                loadingDialog = ProgressFragment.newInstance(false);
                loadingDialog.show(getSupportFragmentManager(), null);

                // Create a task to exchange the code for a token
                new YahooLoginResultTask(this, code, state, redirectUri).execute(new String[0]);
            } else {
                // Otherwise request a token before starting the login flow
                loadingDialog = ProgressFragment.newInstance(false);
                loadingDialog.show(getSupportFragmentManager(), null);

                // Passes the shared session and store so the state and nonce saved later are the
                // ones read back on the redirect launch.
                new TokenFetchTask(this, authSession, tokenStore).execute(new Void[0]);
            }

            // make dialog not cancellable
            loadingDialog.setCancelable(false);

        } catch (Exception e) {
            Life360SilentException.report(e);
            finish();
        }
    }

    private static String readState(Uri uri) {
        String value = uri.getQueryParameter("state");
        if (value == null && uri.getEncodedFragment() != null) {
            value = Uri.parse("?" + uri.getEncodedFragment()).getQueryParameter("state");
        }
        return value;
    }

    /**
     * Back is consumed for the whole life of this screen. It can only close through finish() in
     * one of the tasks or the error path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets RESULT_OK only when an email is present. Otherwise the caller gets whatever result was
     * set before, with no extras.
     */
    private void returnUserResult(PartnerAccount partnerAccount) {
        String email = partnerAccount.getEmail();
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_EMAIL", email);
            // The alternate name is sent as the last name and the primary name as the first name.
            // Each is added only if non-empty.
            String lastName = YahooJapanManager.resolveAlternateName(partnerAccount);
            if (!TextUtils.isEmpty(lastName)) {
                intent.putExtra("EXTRA_LAST_NAME", lastName);
            }
            String firstName = YahooJapanManager.resolveName(partnerAccount);
            if (!TextUtils.isEmpty(firstName)) {
                intent.putExtra("EXTRA_FIRST_NAME", firstName);
            }
            // Always sends the same fixed country code, whatever the account holds.
            intent.putExtra("EXTRA_COUNTRY_CODE", 81);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Exchanges the authorization code for a token and fetches the user's account info
     */
    private class YahooLoginResultTask extends AsyncTask {
        private Activity activity;
        private String authCode;
        private String state;
        private String redirectUri;
        private PartnerSdkManager tokenStore;

        /**
         * The token store is taken from the singleton rather than passed in. It is re-initialised
         * before use in fetchYahooToken.
         */
        public YahooLoginResultTask(Activity activity, String authCode, String state, String redirectUri) {
            this.activity = activity;
            this.authCode = authCode;
            this.state = state;
            this.redirectUri = redirectUri;
            this.tokenStore = PartnerSdkManager.getInstance();
        }

        /****
         * Fetches the Yahoo account and access token
         */
        protected PartnerAccount fetchYahooToken(String... urls) {

            // Initiate an auth session
            AuthSession authSession = AuthSession.getInstance();

            // The order matters: tokens are read only after exchangeCode, and the token is saved
            // before user info is requested. A user-info failure still leaves the new token
            // stored.
            try {
                // init token store
                tokenStore.init(activity);

                // Exchange the auth code for an access token
                authSession.exchangeCode(authCode, redirectUri, clientId);

                // Get access token
                String accessToken = authSession.getAccessToken();

                // Get access token expiration
                long accessTokenExpiration = authSession.getAccessTokenExpiration();

                // Get refresh token to save
                String refreshToken = authSession.getRefreshToken();

                // Get id token to save
                String idToken = authSession.getIdToken();

                // Build the token
                OAuthToken token = new OAuthToken(accessToken, accessTokenExpiration, refreshToken);

                // Save the token
                tokenStore.saveToken(token);

                YahooJapanManager.saveIdToken(activity, idToken);

                // Fetch account information for this access token;
                authSession.requestUserInfo(accessToken);

                // Get user account information
                PartnerAccount partnerAccount = authSession.getUserInfo();

                // Save the account info
                tokenStore.saveAccount(partnerAccount);

                return partnerAccount;

            } catch (AuthorizationException e) {

                Life360SilentException.report(e);

                // A refresh saves a new token but still returns null. No account is fetched in
                // this run, so the screen closes without a result.
                if (e.needsRefresh()) {

                    try {
                        authSession.refreshAccessToken(tokenStore.getToken().getRefreshToken(), clientId);

                        String accessToken = authSession.getAccessToken();
                        long accessTokenExpiration = authSession.getAccessTokenExpiration();
                        String refreshToken = authSession.getRefreshToken();

                    /* build out the token object */
                        OAuthToken token = new OAuthToken(accessToken, accessTokenExpiration, refreshToken);

                        // Save the token
                        tokenStore.saveToken(token);
                    } catch (TokenException refreshError) {
                        if (refreshError.isInvalidGrant()) {
                            Logger.d(TAG, "[[Invalid Grant]]");
                        }

                        Logger.d(TAG,
                                "error=" + refreshError.getError() + ", error_description=" + refreshError.getErrorDescription());

                        refreshError.printStackTrace();
                    } catch (Exception ex) {
                        Life360SilentException.report(ex);
                    }
                }

                Logger.d(TAG,
                        "error=" + e.getError() + ", error_description=" + e.getErrorDescription());

                Life360SilentException.report(e);

            } catch (TokenException e) {

                Logger.d(TAG,
                        "error=" + e.getError() + ", error_description=" + e.getErrorDescription());
                Life360SilentException.report(e);
            } catch (UserInfoException e) {

                Logger.d(TAG,
                        "error=" + e.getError() + ", error_description=" + e.getErrorDescription());
                Life360SilentException.report(e);
            } catch (Exception e) {
                Logger.d(TAG, "error=" + e.getMessage());
                Life360SilentException.report(e);
            }
            // Every failure path ends here, and onLoginResult treats null as "no account".
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Started with new String[0], so the varargs array really is a String[] and this cast
            // holds.
            return fetchYahooToken((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onLoginResult((PartnerAccount) result);
        }

        /**
         * Processes the account (if provided), dismisses the loading dialog, then ends the activity
         *
         * @param account Yahoo account for this user, or null if there was an issue
         */
        public void onLoginResult(PartnerAccount account) {
            // finish() runs whatever the outcome. Only a non-null account sets a result.
            if (account != null) {
                Logger.log(TAG, account.toString());
                returnUserResult(account);
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            finish();
        }
    }

    /**
     * Requests the authorization through Yahoo.
     */
    private class TokenFetchTask extends AsyncTask {
        private Activity activity;
        private AuthSession authSession;
        private PartnerSdkManager tokenStore;
        private String nonce;
        private String state;
        private String tokenKey;

        public TokenFetchTask(Activity activity, AuthSession authSession, PartnerSdkManager tokenStore) {
            this.activity = activity;
            this.authSession = authSession;
            this.tokenStore = tokenStore;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            // Started with new Void[0], so this cast matches the array passed to execute.
            return requestToken((Void[]) voids);
        }

        @Override
        public void onPostExecute(Object result) {
            // requestToken returns only true or false, never null, so unboxing here is safe from
            // nulls.
            onTokenReceived((Boolean) result);
        }

        /**
         * Requests the login state, nonce and token key from the server, and logs an error if the
         * server can't be reached
         */
        protected Boolean requestToken(Void... params) {
            try {
                // request a token and nonce from the server
                HttpClient.HttpResponse response = HttpRequests.get(this.activity, String.format("https://android.kinward.example/v3/partners/%s/token", "5"), null);

                // Needs both a success status and a JSON body. getString throws JSONException when
                // a key is missing, which also yields false.
                if (HttpStatus.isSuccessful(response.statusCode) && response.json != null) {
                    tokenKey = response.json.getString("token_key");
                    state = response.json.getString("state");
                    nonce = response.json.getString("nonce");

                    if (TextUtils.isEmpty(state)
                            || TextUtils.isEmpty(nonce)
                            || TextUtils.isEmpty(tokenKey)) {
                        return false;
                    }

                    // The token key is stored only once all three values are present and
                    // non-empty.
                    YahooJapanManager.saveNonceKey(activity, tokenKey);
                } else {
                    return false;
                }

            } catch (IOException e) {
                Logger.log(TAG, "Could not contact Kinward", e);
                return false;
            } catch (JSONException e) {
                return false;
            }

            return true;
        }

        /**
         * Once we have the token to persist, take the user to the login screen.
         *
         * @param success Whether or not a token was successfully fetched
         */

        public void onTokenReceived(Boolean success) {
            // Dismissed on both outcomes, because the activity finishes either way.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // State and nonce must be saved before the web login starts, since the redirect branch
            // of onCreate reads them back from the store. A save failure is reported, yet login
            // still proceeds.
            if (success) {
                try {
                    // save the OAuth state and nonce
                    tokenStore.saveState(state);
                    tokenStore.saveNonce(nonce);
                } catch (Exception e) {
                    Life360SilentException.report(e);
                }

                // prompt and scope values for the login request
                final String[] tokenCaptures = {""};
                final String[] authorizationCaptures = {"openid", "profile", "email"};

                // form the login URL
                authSession.prepareLogin(clientId, redirectUri, state, "touch", tokenCaptures, authorizationCaptures, nonce);

                // Build our login intent
                final Intent intent = new Intent(activity, WebviewActivity.class);
                // The request URI is the one prepareLogin built just above, so prepareLogin must
                // run first.
                intent.setData(authSession.getRequestUri());
                intent.putExtra("com.miritec.android.ui.WebviewActivity.EXTRA_USE_URL_BASE", false);
                intent.putExtra("com.miritec.android.ui.WebviewActivity.EXTRA_CLEAR_COOKIES", true);

                // start the login activity
                startActivity(intent);
                // This instance closes. The redirect branch in onCreate expects a new launch
                // carrying the login-result action.
                finish();
            } else {
                // Any failure to get the state, nonce or token key ends the flow with a short
                // toast.
                Toast.makeText(activity,
                        getString(R.string.server_fail),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
