/*
 * Chooses the first screen on launch. It sets up the Swrve SDK, logs the campaign source of a
 * referred open, then picks a start mode from the launch URI and the user's state. The checks run
 * in order: a path containing "merge/android" starts a token exchange, an unauthenticated user
 * gets an intro screen, and a user who still needs onboarding is sent there. Otherwise the main
 * map opens and the background services start. The recommender and push modes are detected but
 * fall to the default case, which starts nothing.
 */
package com.miritec.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.OnboardingHelper;
import com.miritec.android.core.UserManager;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.partner.PartnerHelper;
import com.miritec.android.reminders.ReminderLocationService;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.account.ExchangeTokenActivity;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotDeviceExploreService;
import com.swrve.sdk.al;
import com.swrve.sdk.gcm.c_2;

public class LauncherActivity extends Activity {
    /**
     * Set to the current time only on a NORMAL launch. -1 means no NORMAL launch has been recorded
     * in this process.
     */
    public static long sLaunchStartTime = -1;

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    private enum StartMode {
        NORMAL,
        START_EXCHANGE,
        START_RECOMMENDER,
        START_INTRO,
        START_ONBOARDING,
        SWRVE_PUSH
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeSwrve();

        Intent startIntent = getIntent();

        checkForReferredOpen(startIntent);
        switch (checkStartAuthorization(startIntent)) {
            case NORMAL:
                sLaunchStartTime = System.currentTimeMillis();
                Features.getInstance(this).update(false);
                ReminderLocationService.requestReminderCheck(this);

                UserManager.logReferredResult(this, User.ReferredResult.LOGGED_IN);

                MainMapActivity.start(this);

                PartnerHelper.initialize(this);

                startService(new Intent(this, IotDeviceExploreService.class));
                break;
            case START_INTRO:
                // An eligible user gets the FUE intro, and any other user gets the onboarding
                // intro.
                if(FueEligibility.isEligible()) {
                    FueIntroActivity.start(this);
                } else {
                    OnboardingIntroActivity.start(this);
                }
                break;
            case START_ONBOARDING:
                OnboardingHelper.startOnboarding(this);
                break;
            case START_EXCHANGE:
                startExchange(startIntent);
                break;
            default:
                break;
        }

        // The analytics session is ended whichever mode was chosen.
        Analytics.endSession(this);
    }

    // Track referred open_app if it clicked through some campaign
    private void checkForReferredOpen(Intent startIntent) {
        Uri intentUri = null;
        if (startIntent != null) {
            intentUri = startIntent.getData();
        }

        // Only a URI with a utm_source query parameter is logged, with result OPEN. The NORMAL
        // branch separately logs LOGGED_IN.
        if (intentUri != null && intentUri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            UserManager.logReferredSource(this, intentUri.getQueryParameter(CAMPAIGN_SOURCE_PARAM), User.ReferredResult.OPEN);
        }
    }

    private StartMode checkStartAuthorization(Intent startIntent) {
        StartMode startMode = StartMode.NORMAL;

        Uri intentUri = null;
        if (startIntent != null) {
            intentUri = startIntent.getData();
        }
        // The exchange test runs first, so a URI whose path contains "merge/android" gives
        // START_EXCHANGE even for an unauthenticated user, before authentication is checked.
        if (intentUri != null && !TextUtils.isEmpty(intentUri.getPath()) && intentUri.getHost() != null && intentUri.getPath().contains("merge/android")) {
            startMode = StartMode.START_EXCHANGE;
        } else if (!User.isAuthenticated(this)) {
            startMode = StartMode.START_INTRO;
        } else if (OnboardingHelper.needsOnboarding((Context)this)) {
            startMode = StartMode.START_ONBOARDING;
        } else if (intentUri != null && !TextUtils.isEmpty(intentUri.getPath()) && intentUri.getPath().contains("recommender")) {
            startMode = StartMode.START_RECOMMENDER;
        } else if (getIntent().getBundleExtra("notification") != null){
            startMode = StartMode.SWRVE_PUSH;
        }

        return startMode;
    }

    private void startExchange(Intent startIntent) {
        Uri intentUri = startIntent.getData();
        if (intentUri != null) {
            // The whole URI path, not a single segment, is passed as the exchange token.
            String exchangeToken = intentUri.getPath();
            if (!TextUtils.isEmpty(exchangeToken)) {
                ExchangeTokenActivity.start(this, exchangeToken);
            }
        }
    }

    private void initializeSwrve() {
        if(al.a().d() == null) {
            c_2 gcmListener = SwrveManager.createGcmListener(this);

            al.a().a(gcmListener);
            al.a().a(this, 0, "SWRVE_API_KEY_PLACEHOLDER", com.swrve.sdk.b.a_2.a(getString(R.string.gcm_id)));
        }
        al.a().a(this, 0, "SWRVE_API_KEY_PLACEHOLDER", com.swrve.sdk.b.a_2.a(getString(R.string.gcm_id)));
    }
}
