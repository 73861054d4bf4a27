/*
 * Decides where the app goes on launch and hands off to that screen. onCreate sets up AppsFlyer
 * attribution, classifies the intent into a StartMode, applies any Koko test flag from the extras,
 * then starts the screen for that mode. onStart, which Android runs after onCreate, reuses the
 * stored mode to ask BranchManager for link data off the main thread. A circle-code result is
 * saved in the CircleCodeManager repository, which LaunchUtils.startNormalFromLaunch also reads,
 * and is then passed to CircleCodeLinkHandler.
 */
package com.miritec.android.shared.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.miritec.android.appboy.AttributeUpdaterService;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.account.ExchangeTokenActivity;
import com.miritec.android.first_user_experience.circle_code_links.CircleCodeLinkHandler;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.RoadblockManager;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.branch.BranchManager;
import com.miritec.branch.BranchResponse;
import com.miritec.koko.root.RootActivity;
import com.miritec.android.appsflyer.ConversionDataListener;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LauncherActivity extends FragmentActivity {
    private static final String TAG = "LauncherActivity";

    /**
     * Intent-extra keys read by checkKokoAutomationFlag; their values are strings such as "true"
     * or "1".
     */
    private static final String KOKO_AUTOMATION_FLAG = "exp_koko";
    private static final String KOKO_AUTOMATION_FUE_FLAG = "exp_koko_fue";

    private RoadblockManager mRoadblockManager;
    /**
     * Set once in onCreate and read in onStart, both to pick the Branch start mode and to tell
     * CircleCodeLinkHandler how the app was started.
     */
    private StartMode mCurrentStartMode;

    @Override
    protected void onStart() {
        super.onStart();

        BranchManager branchManager = new BranchManager();

        // The fetch runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can start activities. Because this sits in onStart, it runs again each time
        // the activity starts, using the mode chosen in onCreate.
        branchManager.fetchBranchResponse(this, mCurrentStartMode.toBranchStartMode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BranchResponse>() {
                    // Kept from onSubscribe so that either terminal callback can dispose of the
                    // subscription.
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(BranchResponse branchResponse) {
                        // Only circle-code responses are acted on; any other response is simply
                        // disposed, just as an error is.
                        if (branchResponse.isCircleCode()) {
                            // Stored before handling, so the code, circle id and match flag stay
                            // available to LaunchUtils.startNormalFromLaunch through the
                            // repository's branch result.
                            CircleCodeManager.getInstance(LauncherActivity.this).getRepository()
                                    .putBranchResult(branchResponse.getCircleCode(), branchResponse.getCircleId(), branchResponse.isMatchGuaranteed());

                            CircleCodeLinkHandler.handleDeepLink(
                                    LauncherActivity.this,
                                    branchResponse.getCircleId(),
                                    branchResponse.getCircleCode(),
                                    mCurrentStartMode,
                                    branchResponse.isMatchGuaranteed());
                        }

                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                    }

                    private void dispose() {
                        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
                    }

                });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the start mode is not recomputed, so a new intent
        // affects later getIntent calls but not the mode dispatched in onCreate.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Life360Application.LaunchTimer launchTimer = ((Life360Application) getApplication()).getLaunchTimer();
        mRoadblockManager = new RoadblockManager();
        Intent intent = getIntent();

        // Attribution setup runs on every creation, before the start mode is worked out, and logs
        // an app-open event each time.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new ConversionDataListener(getApplicationContext()), getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "app-open", null);

        // Sets the AppsFlyer customer id to the Appboy install tracking id, so both services
        // identify the same install.
        AppsFlyerLib.getInstance().setCustomerUserId(Appboy.getInstance(this).getInstallTrackingId());

        // The mode is computed first and the Koko flag applied second, so any debug experiment
        // value it writes is in place before the dispatch below runs.
        mCurrentStartMode = checkStartAuthorization(intent);
        checkKokoAutomationFlag();

        // Only a normal start keeps the original launch time, which is passed to RootActivity as
        // the cold-launch start; every other mode restarts the timer here.
        if (mCurrentStartMode != StartMode.NORMAL) {
            launchTimer.resetStartTime();
        }

        switch (mCurrentStartMode) {
            case NORMAL:
                // initialize() returns the user id, and Appboy is switched to it. A null id, or
                // Koko being off, sends the start through LaunchUtils instead of RootActivity.
                String userId = UserManager.getInstance(this).initialize();
                Appboy
                        .getInstance(this).changeUser(userId);

                if(userId != null && KokoUtils.isKokoEnabled(this)) {
                    // The Appboy attribute job records whether this start uses Koko, through the
                    // action suffix passed with it.
                    AttributeUpdaterService.enqueueAppKokoJob(this,
                            ".appboy.ACTION_APP_IS_KOKO");
                    RootActivity.startWithColdLaunch(this, false, launchTimer.getStartTimeNanos());
                } else {
                    AttributeUpdaterService.enqueueAppKokoJob(this,
                            ".appboy.ACTION_APP_IS_NOT_KOKO");
                    LaunchUtils.startNormalFromLaunch(this);
                    Metrics.setKoko(false);
                }
                break;
            case START_INTRO:
                LaunchUtils.startFueFromLaunch(this);
                break;
            case START_EXCHANGE:
                startExchange(intent);
                break;
            case START_ROADBLOCK:
                mRoadblockManager.handleRoadblock(this);
                break;
            case BRANCH_LINK_AUTHENTICATED:
                CircleCodeValidateActivity.launch((Context) this, true);
                break;
            case START_MAP_TOUR:
                // This case only clears the saved FUE state; it starts no screen.
                FueStateManager.clearState(this);
                break;
            case DEEPLINKED:
                String deeplink = intent.getData().getHost();
                DeepLinkLauncherUtils.launchFromAction(this, deeplink, intent.getData());
                break;
        }

        // Metrics are marked beta whenever AppVariantUtils reports the app configured, whatever
        // the start mode.
        if (AppVariantUtils.isAppConfigured(this)) {
            Metrics.setBeta(true);
        }
    }

    /**
     * Picks one mode by priority, and the first test that holds wins: a merge/android path gives
     * START_EXCHANGE; a matching scheme with a host, not a circle code and not a resume from
     * recents, gives DEEPLINKED; signed out gives START_INTRO; saved FUE state gives
     * START_MAP_TOUR; a recommender path gives START_RECOMMENDER; a roadblock gives
     * START_ROADBLOCK; a circle code gives BRANCH_LINK_AUTHENTICATED; anything else stays NORMAL.
     */
    private StartMode checkStartAuthorization(Intent i) {
        StartMode startMode = StartMode.NORMAL;

        Uri uri = null;
        if (i != null) {
            uri = i.getData();
        }

        // A Branch circle-code link is recognised only by this substring in the full URI text.
        boolean isCircleCode = uri != null && uri.toString().contains("open?link_click_id=");

        // Exchange is tested first, so a merge/android path wins even for signed-out users or
        // deep-link schemes. Example: a URI with path /merge/android/abc becomes START_EXCHANGE,
        // and that path is later handed to ExchangeTokenActivity.
        if (uri != null && !TextUtils.isEmpty(uri.getPath()) && uri.getHost() != null && uri.getPath()
                .contains("merge/android")) {
            startMode = StartMode.START_EXCHANGE;
        } else if (!isCircleCode && uri != null && uri.getHost() != null && ("life360".equals(uri.getScheme()) || "lifeqa"
                .endsWith(uri.getScheme())) && !isAppResumedFromHistory(i)) {

            // Deep links are taken before the sign-in check, so DeepLinkLauncherUtils makes its
            // own authentication test. The scheme test accepts "life360", or any scheme that the
            // string "lifeqa" ends with.
            startMode = StartMode.DEEPLINKED;
        } else if (!User.isAuthenticated(this)) {
            startMode = StartMode.START_INTRO;
        } else if (FueStateManager.hasState(this)) {
            startMode = StartMode.START_MAP_TOUR;
        } else if (uri != null && !TextUtils.isEmpty(uri.getPath()) && uri.getPath()
                .contains("recommender")) {
            startMode = StartMode.START_RECOMMENDER;
        } else if (mRoadblockManager.hasRoadblock(this)) {
            startMode = StartMode.START_ROADBLOCK;
        } else if (isCircleCode) {
            // Reached only when signed in with no FUE state or roadblock pending; a signed-out
            // circle-code launch became START_INTRO above.
            startMode = StartMode.BRANCH_LINK_AUTHENTICATED;
        }

        // Every circle-code launch is logged, tagged app-launch when it leads to the intro and
        // in-app otherwise.
        if (isCircleCode) {
            Metrics.logEvent("deep-link-detected",
                    new Object[]{
                        "mode",
                        (startMode == StartMode.START_INTRO) ? "app-launch" : "in-app"});
        }

        return startMode;
    }

    private boolean isAppResumedFromHistory(Intent intent) {
        // Exact equality, not a bit test: the intent counts as resumed from recents only if these
        // two flags and no others are set, so any extra flag lets the deep link run again.
        return intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    }

    private void startExchange(Intent intent) {
        // Nothing starts when there is no data or the path is empty; the path itself is the action
        // handed to ExchangeTokenActivity.
        Uri uri = intent.getData();
        if (uri != null) {
            String action = uri.getPath();
            if (!TextUtils.isEmpty(action)) {
                ExchangeTokenActivity.launch(this, action);
            }
        }
    }

    private void checkKokoAutomationFlag() {
        // Proceeds only when the exp_koko extra is present as a string; otherwise the experiment
        // settings are left untouched.
        if (getIntent() == null
                || getIntent().getExtras() == null
                || getIntent().getExtras().getString(KOKO_AUTOMATION_FLAG) == null) {
            return;
        }
        String value = getIntent().getExtras().getString(KOKO_AUTOMATION_FLAG);
        String fueValue = getIntent().getExtras().getString(KOKO_AUTOMATION_FUE_FLAG, "false");

        // "true" is compared case-insensitively and "1" exactly. Turning Koko on also sets
        // fueDataEntry when exp_koko_fue is true or 1; that extra defaults to "false" and is
        // ignored when Koko is turned off.
        if ("true".equals(value.toLowerCase()) || "1".equals(value)) {
            FeaturesContract.toggleDebugExperiments(this, true);
            FeaturesContract.setDebugExperimentValue(this, "koko", 1);

            if ("true".equals(fueValue.toLowerCase()) || "1".equals(fueValue)) {
                FeaturesContract
                        .setDebugExperimentValue(this, "fueDataEntry", 1);
            }
        } else if ("false".equals(value.toLowerCase()) || "0".equals(value)) {
            FeaturesContract.toggleDebugExperiments(this, true);
            FeaturesContract.setDebugExperimentValue(this, "koko", 0);
        } else {
            // Any other value, for example "yes", is only logged and changes nothing.
            L360Log.logError(TAG, "Unknown value for " + KOKO_AUTOMATION_FLAG + " flag: " + value);
        }
    }

    /**
     * The int values are what link each mode to BranchManager.StartMode, so changing one changes
     * which Branch mode it maps to.
     */
    public enum StartMode {
        NORMAL(0),
        START_EXCHANGE(1),
        START_RECOMMENDER(2),
        START_INTRO(3),
        START_ROADBLOCK(4),
        START_MAP_TOUR(5),
        DEEPLINKED(6),
        BRANCH_LINK_AUTHENTICATED(7);

        private final int value;

        StartMode(int value) {
            this.value = value;
        }

        public BranchManager.StartMode toBranchStartMode() {
            // Linear search for the Branch mode with the same int value; for example, DEEPLINKED
            // (6) maps to the one whose getValue() is 6, and a value with no counterpart falls
            // back to NORMAL.
            for (BranchManager.StartMode mode : BranchManager.StartMode.values()) {
                if (mode.getValue() == value) return mode;
            }
            return BranchManager.StartMode.NORMAL;
        }
    }
}
