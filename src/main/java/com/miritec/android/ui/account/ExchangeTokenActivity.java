/*
 * Exchanges a token path from the intent for an account on a background AsyncTask, after first
 * logging out whatever user is signed in. It then routes onward: a new user goes to one of three
 * first-use screens, an existing user goes to the main map, and a failure shows a toast and opens
 * the intro screen. The task's result is acted on at once only while the activity is resumed.
 * Otherwise handleResult parks it in resultPending and pendingError, and the next onResume acts on
 * it. Each activity instance starts the task at most once, from its first onResume.
 */
package com.miritec.android.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.fue.InviteeCreateCircleActivity;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.ui.onboarding.OnboardingInviteeWelcomeActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.FeatureSupportUtils;
import com.miritec.android.utils.Logger;

/**
 * Exchanges the token path passed in the intent for account data, and navigates to main screen or fue.
 */
public class ExchangeTokenActivity extends NewBaseFragmentActivity {
    private String path;

    /**
     * Written on the background thread from the first element of the exchange result, and read
     * later by navigateNext on the main thread.
     */
    private boolean isNewUser = false;
    private TokenExchangeTask exchangeTask;
    /**
     * Set by handleResult when a result arrives while the screen is not resumed. onResume then
     * acts on the parked result instead of starting a task.
     */
    private volatile boolean resultPending = false;
    // Error message of an exchange that failed while the activity was not resumed, or null
    private volatile String pendingError = null;

    public static void start(final Activity activity, final String path) {
        final Intent i = new Intent(activity, ExchangeTokenActivity.class);
        i.putExtra(EXTRA_PATH, path);
        activity.startActivity(i);
    }

    /**
     * The key is prefixed with the class name, so it differs from extras used by other screens.
     */
    private static final String EXTRA_PATH = "ExchangeTokenActivity.EXTRA_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        path = getIntent().getStringExtra(EXTRA_PATH);
        // A null or empty path ends the screen. No exchange is started for it.
        if (TextUtils.isEmpty(path)) {
            finish();
        }

        Analytics.trackEvent("exchange-token");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume starts the exchange task with the stored path. A result that came
        // while the screen was not resumed is acted on here.
        if (!resultPending) {
            // Once the task exists, later resumes with no parked result do nothing, so the
            // exchange runs once even if the screen pauses mid-request.
            if (exchangeTask == null) {
                exchangeTask = new TokenExchangeTask();
                exchangeTask.execute(path);
            }
        } else if (pendingError != null) {
            resultPending = false;
            Logger.debug("ExchangeTokenActivity", pendingError);
            Toast.makeText(getApplicationContext(), pendingError, Toast.LENGTH_LONG).show();
            OnboardingIntroActivity.start(this);
        } else {
            navigateNext();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.exchange_token_view;
    }

    private void navigateNext() {
        // New users go to circle creation if eligible. Otherwise they go to the onboarding welcome
        // if onboarding is supported, and to the generic first-use flow as the last resort.
        if (isNewUser) {
            if (FueEligibility.isEligible(this)) {
                InviteeCreateCircleActivity.start(this);
            } else if (FeatureSupportUtils.isOnboardingSupported()) {
                OnboardingInviteeWelcomeActivity.start(this);
            } else {
                FueEligibility.startFue(this);
            }
        } else {
            MainMapActivity.start(this);
        }
        // Finishing removes this transient screen, so Back never returns to it.
        finish();
    }

    private class TokenExchangeTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is constructed on the main thread. Strings for the background
         * work are loaded from it.
         */
        private final Context appContext = getApplicationContext();

        @Override
        protected String doInBackground(String... args) {
            return exchange(args);
        }

        @Override
        protected void onPostExecute(String error) {
            handleResult(error);
        }

        protected String exchange(String... params) {
            String errorMessage = null;

            // With no path argument, the generic communication failure message is returned.
            if (params == null || params.length == 0) {
                errorMessage = appContext.getString(R.string.failed_communication);
            } else {
                final String token = params[0];
                // The current user is logged out before the exchange, so a failed exchange still
                // leaves nobody signed in.
                UserService.logout(appContext);

                User user = null;
                try {
                    // The pair's first value says whether the account is new, and its second is
                    // the user.
                    final Pair<Boolean, User> result = UserManager.getInstance(appContext).exchangeToken(token);
                    isNewUser = result.first;
                    user = result.second;
                } catch (ApiException e) {
                    // An API error with a non-empty message returns that message. With an empty
                    // message, execution falls through with user still null and gets the generic
                    // message below.
                    if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                        return e.getLocalizedMessage();
                    }
                }

                if (user == null) {
                    errorMessage = appContext.getString(R.string.failed_communication);
                }
            }

            // A null return means success. Any non-null string is the message shown to the user.
            return errorMessage;
        }

        protected void handleResult(String errorMessage) {
            // Results are acted on only while resumed. Otherwise they wait in resultPending and
            // pendingError for onResume.
            if (errorMessage == null && isRezumed()) {
                navigateNext();
            } else if (isRezumed()) {
                Logger.debug("ExchangeTokenActivity", errorMessage);
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                OnboardingIntroActivity.start(ExchangeTokenActivity.this);
            } else {
                pendingError = errorMessage;
                resultPending = true;
            }
        }
    }
}
