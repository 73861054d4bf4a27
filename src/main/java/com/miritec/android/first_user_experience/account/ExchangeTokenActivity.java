/*
 * Turns a link path into a logged-in session. onResume starts a background ExchangeTokenTask,
 * which requests a logout and then calls UserManager.loginWithLink, returning an error message or
 * null. If the activity is resumed when the task finishes, it moves on to the main map (new users
 * go through FueNavigator), or it shows the error and opens the intro screen. Otherwise the
 * outcome is stored in resultPending and pendingError and handled on the next onResume. Only one
 * task is created per activity instance.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UserService;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

public class ExchangeTokenActivity extends NewBaseFragmentActivity {

    private static final String TAG = "ExchangeTokenActivity";
    
    private static final String EXTRA_PATH = "ExchangeTokenActivity.EXTRA_PATH";
    
    // Async work
    private ExchangeTokenTask tokenTask;

    // Token exchange info
    private String path;
    
    /**
     * Set by the task from loginWithLink's result. navigateNext uses it to choose the destination.
     */
    private boolean isNewUser = false;
    
    /**
     * True once the task has finished while the activity was not resumed. onResume then handles
     * the stored outcome instead of starting a new exchange.
     */
    private volatile boolean resultPending = false;
    
    // Error message of an exchange that failed while the activity was not resumed, or null
    private volatile String pendingError = null;
    
    public static void launch(Activity context, String path) {
        Intent intent = new Intent(context, ExchangeTokenActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }
        
        Intent intent = getIntent();
        path = intent.getStringExtra(EXTRA_PATH);
        // A missing or empty path leaves nothing to exchange, so the screen closes.
        if (TextUtils.isEmpty(path)) {
            finish(); // No token to exchange
        }
        
        Metrics.logEvent("exchange-token");
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // If we don't have a result already, kick off the exchange. Otherwise continue with the pending result
        if (!resultPending) {
            // The null check stops a second exchange from starting when the activity resumes while
            // the first task is still running.
            if (tokenTask == null) {
                tokenTask = new ExchangeTokenTask();
                tokenTask.execute(path);
            }
        } else if (pendingError != null) {
            // Cleared before the error is handled, so a later resume does not show it again.
            resultPending = false;
            L360Log.logError(TAG, pendingError);
            Toast.makeText(getApplicationContext(), pendingError, Toast.LENGTH_LONG).show();
            FueNavigator.startIntroScreen(this);
        } else {
            // A pending result with no error means the exchange succeeded while the activity was
            // paused.
            navigateNext();
        }
    }
    
    /**
     * New users go through FueNavigator's path to the map, and returning users go straight to the
     * main map. In both cases this activity finishes.
     */
    private void navigateNext() {
        if (isNewUser) {
            FueNavigator.finishToMainMap(this);
        } else {
            MainMapActivity.startMainMap(this);
        }
        finish();
    }
    
    private class ExchangeTokenTask extends AsyncTask<String, Void, String> {
        
        /**
         * Taken on the main thread when the task is built. It is used for strings, the login calls
         * and toasts.
         */
        private final Context appContext;
        
        public ExchangeTokenTask() {
            appContext = getApplicationContext();
        }
        
        @Override
        protected String doInBackground(String... path) {
            return exchangeToken(path);
        }

        @Override
        protected void onPostExecute(String error) {
            showResult(error);
        }

        /**
         * Returns null on success or a message the user can read on failure. An ApiException with
         * an empty message falls through with user still null. That case, and a null user from
         * loginWithLink, both return the generic failed_communication text.
         */
        protected String exchangeToken(String... path) {
            if (path == null || path.length == 0) {
                // No token to exchange
                return appContext.getString(R.string.failed_communication);
            }
            
            UserService.enqueueLogout(appContext);
            
            User user = null;
            try {
                UserManager userManager = UserManager.getInstance(appContext);
                Pair<Boolean, User> isNewUserAndUser = userManager.loginWithLink(path[0]);
                isNewUser = isNewUserAndUser.first;
                user = isNewUserAndUser.second;
            } catch (ApiException ae) {
                if (!TextUtils.isEmpty(ae.getLocalizedMessage())) {
                    return ae.getLocalizedMessage();
                }
            }
            if (user == null) {
                return appContext.getString(R.string.failed_communication);
            } else {
                return null;
            }
        }
        
        /**
         * Handles three cases. Success while resumed navigates on. An error while resumed is
         * logged, shown as a toast, and opens the intro screen. If the activity is not resumed,
         * the outcome is stored for onResume, with a null pendingError meaning success.
         */
        protected void showResult(String errorMessage) {
            if (errorMessage == null && isRezumed()) {
                navigateNext();
            } else if (isRezumed()) {
                L360Log.logError(TAG, errorMessage);
                // There was an error
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                FueNavigator.startIntroScreen(ExchangeTokenActivity.this);
            } else {
                // Mark the result as pending until resumed
                pendingError = errorMessage;
                resultPending = true; 
            }
        }
    }
    
    @Override
    public int getLayout() {
        return R.layout.exchange_token_view;
    }
}
