/*
 * Single host activity for the app. Its static helpers build launch intents whose task flags
 * depend on whether an instance is already running. onCreate injects dependencies, gets the
 * RootPresenter and a PublishSubject of ActivityEvents from RootHelper, and connects the presenter
 * to the router, this listener and the launch timer. Every lifecycle callback then records
 * activityState and pushes a matching event onto the subject, while resume and pause bind and
 * release the presenter and toggle the foreground flag and broadcasts. Back presses go first to
 * dialogs, then to the Conductor backstack, then to the presenter's pending bundles, and only
 * after that to the system.
 */
package com.miritec.koko.root;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;
import com.miritec.koko.push.PushNotificationFactory;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.HelpshiftLauncher;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.utils.LaunchTimer;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;

public class RootActivity extends BaseActivity
        implements LoadingSpinnerView.TimeoutCallback, RootPresenter.SessionListener, RootPresenter.RootView {

    /**
     * Static, so it is shared by all instances. It becomes true at the end of onCreate and false
     * in onDestroy, and the start helpers read it to choose the intent flags.
     */
    private static boolean isRunning = false;
    private PublishSubject<ActivityEvent> eventSubject;
    private RootPresenter rootController;
    /**
     * Last lifecycle state, exposed through getActivityState. onNewIntent, onSaveInstanceState and
     * the result callbacks emit events but leave it unchanged.
     */
    private ActivityEvent.ActivityState activityState;

    @BindView(R2.id.controller_container)
    ViewGroup container;

    @BindView(R2.id.root_container)
    CoordinatorLayout rootContainer;

    @BindView(R2.id.loading_spinner)
    LoadingSpinnerView loadingSpinner;

    @BindView(R2.id.app_update_container)
    CoordinatorLayout appUpdateContainer;

    @Inject
    AnalyticsTracker activityHost;

    @Inject
    LaunchTimer launchTimer;

    @Inject
    InAppMessenger activityHelper;

    public PublishSubject<ActivityEvent> getEventSubject() {
        return eventSubject;
    }

    public RootPresenter getRootController() {
        return rootController;
    }

    /**
     * Starts the activity and clears all other running activities from the current task stack
     */
    public static void start(Context context, boolean isOnboarding) {
        // The IS_ONBOARDING extra is read elsewhere; this activity never reads it.
        final Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra("IS_ONBOARDING", isOnboarding);
        startWithIntent(context, intent);
    }

    /**
     * Starts the activity and clears all other running activities from the current task stack and
     * passes along the cold launch time
     */
    public static void startWithColdLaunch(Context context, boolean isOnboarding, long coldLaunchTime) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra("IS_ONBOARDING", isOnboarding);
        intent.putExtra("KEY_COLD_LAUNCH_TIME", coldLaunchTime);
        startWithIntent(context, intent);
    }

    /**
     * Starts the activity for admin and clears all other running activities from the current task stack
     */
    public static void startForAdmin(Context context, boolean isOnboarding, boolean isAdminFlow) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra("IS_ONBOARDING", isOnboarding);
        intent.putExtra("IS_ADMIN_FLOW", isAdminFlow);
        startWithIntent(context, intent);
    }

    /**
     * Starts the activity for signup flow with the given signUp state
     */
    public static void startForSignUp(Context context, boolean isSignUp) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra("KEY_IS_SIGN_UP", isSignUp);
        // Unlike the other starters, this one never adds NEW_TASK. When an instance is running it
        // adds SINGLE_TOP and CLEAR_TOP, so that instance receives the intent in onNewIntent.
        if (isRunning) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity with the task flags from {@link #addNewTaskFlags(Intent)}
     */
    public static void startWithIntent(Context context, Intent intent) {
        context.startActivity(addNewTaskFlags(intent));
    }

    /**
     * Sets the task flags depending on whether the activity is already running.
     */
    public static Intent addNewTaskFlags(Intent intent) {
        // If an instance is running, SINGLE_TOP, NEW_TASK and CLEAR_TOP reuse it, clear the
        // activities above it and deliver the intent through onNewIntent. If none is running,
        // NEW_TASK and CLEAR_TASK empty the task and start a fresh instance.
        if (isRunning) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * CheckIn to a specified circleId.
     */
    public static void startForCheckIn(Context context, String circleId) {
        // createIntent already carries the task flags from addNewTaskFlags, so only the check-in
        // extras are added here.
        final Intent intent = createIntent(context);
        intent.putExtra("KEY_IS_CHECK_IN", true);
        intent.putExtra("KEY_CIRCLE_ID", circleId);
        context.startActivity(intent);
    }

    //Provides the RootActivity Intent in a convenient way from outside the class
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RootActivity.class);
        return addNewTaskFlags(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_root;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return rootContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        this.setTheme(R.style.KokoAppTheme);

        final AppComponent rootApplication = (AppComponent) getApplication();
        // Both injections run before super.onCreate, so the @Inject fields are filled before the
        // base class sets up.
        rootApplication.getRootSubcomponent().injectRootActivity(this);
        rootApplication.getRootSubcomponent().getRootComponent().injectRootActivity(this);

        super.onCreate(savedInstanceState);

        // UNSET is the default when the intent has no cold launch time, as with every starter
        // except startWithColdLaunch. The timer starts only when a real time was passed.
        long coldLaunchTime = getIntent().getLongExtra("KEY_COLD_LAUNCH_TIME",
                LaunchTimer.UNSET);
        if (coldLaunchTime != LaunchTimer.UNSET) {
            launchTimer.start(this, coldLaunchTime);
        }

        final RootHelper rootHelper = new RootHelper(rootApplication);
        rootController = rootHelper.getController();
        // The router, listener and spinner are given to the presenter before onStart, so they are
        // in place when it starts.
        rootController.setRouter(getRouter());
        rootController.setListener(this);
        rootController.setFullscreenSpinner(launchTimer);
        rootController.onStart();

        final Intent intent = getIntent();
        activityState = ActivityEvent.ActivityState.ON_CREATE;
        eventSubject = rootHelper.getEventSubject();
        // Only the ON_CREATE event carries both the saved state and the launch intent; later
        // events carry only the data of their own callback.
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_CREATE, savedInstanceState, intent));

        // LIGHT_STATUS_BAR needs API 23. On those versions the content is laid out behind a
        // transparent status bar with dark icons.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Set only after setup has finished, so later launches reuse this instance instead of
        // clearing the task.
        isRunning = true;
        // Push opens are tracked both here and in onNewIntent, because a push intent can arrive
        // through either path.
        PushNotificationFactory.trackPushOpen(intent, activityHost, activityHelper);
        InAppMessaging.onActivityCreated(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_NEW_INTENT, intent));
        PushNotificationFactory.trackPushOpen(intent, activityHost, activityHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = ActivityEvent.ActivityState.ON_START;
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_START));
        // The timeout callback is registered on each start, and onTimeout clears the presenter's
        // fullscreen spinner.
        loadingSpinner.setLoadingSpinnerTimeoutCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ActivityEvent.ActivityState.ON_RESUME;
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_RESUME));

        // Shake detection runs only while the activity is resumed.
        rootController.getSessionStore().startShakeDetection(this);
        // The foreground flag and broadcast are set on every resume and reversed in onPause, so
        // other components see the state change each time.
        SettingsProvider.setBoolean(this, "isForeground", true);
        sendBroadcast(SharedIntents.getAppIntent(this, ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND"));
        // The view is bound on every resume and released in onPause by clearing the presenter's
        // subscriptions.
        rootController.bindView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopped before the pause event is emitted, so no shake report starts from a paused
        // activity.
        rootController.getSessionStore().stopShakeDetection(this);
        activityState = ActivityEvent.ActivityState.ON_PAUSE;
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_PAUSE, isFinishing()));

        SettingsProvider.setBoolean(this, "isForeground", false);
        sendBroadcast(SharedIntents.getAppIntent(this, ".Life360BaseApplication.ACTION_APP_TO_BACKGROUND"));

        // Both are cleared on pause so nothing updates this view while it is not resumed; bindView
        // on the next resume sets them up again.
        rootController.spinnerClickable.clear();
        rootController.clearSubscriptions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ActivityEvent.ActivityState.ON_STOP;
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_STOP));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_SAVED_INSTANCE_STATE, outState));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_ACTIVITY_RESULT, requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_REQUEST_PERMISSION_RESULT, requestCode, permissions, grantResults));
    }

    @Override
    public void onBackPressed() {
        // When a dialog or dialog view is showing, the press only closes them; both are closed in
        // one press if both exist. A dialog that cannot be dismissed and has no dialog view takes
        // the press and nothing changes.
        if (dialogView != null || dialog != null) {
            if (dialog != null && dialog.isDismissable()) {
                dismissDialog();
            }
            if (dialogView != null) {
                removeDialogView();
            }
        } else {
            // pop the top controller while the backstack (or the first child router's backstack) has more than one entry
            if (!router.getBackstack().isEmpty() && (router.getBackstack().size() > 1 ||
                    !router.getBackstack().get(0).controller().getChildRouters().isEmpty() &&
                            router.getBackstack().get(0).controller().getChildRouters().get(0).getBackstackSize() > 1)) {
                router.handleBack();
            } else {
                // At the root screen, each back press sends one pending bundle. The activity is
                // left only when none are pending.
                if (rootController.hasPendingBundles()) {
                    rootController.sendFirstPendingBundle();
                } else {
                    super.onBackPressed();
                }
            }
        }
        // Emitted after every branch, including the one that only closed a dialog.
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_BACK_PRESSED));
    }

    @Override
    public void onDestroy() {
        // The final event goes out and the presenter stops before the root subcomponent is reset
        // and released, while both are still usable. super.onDestroy runs last.
        activityState = ActivityEvent.ActivityState.ON_DESTROY;
        eventSubject.onNext(new ActivityEvent(ActivityEvent.ActivityState.ON_DESTROY));
        rootController.onStop();
        // Cleared so the next start clears the task and creates a fresh instance.
        isRunning = false;

        loadingSpinner.hide();

        AppComponent rootApplication = (AppComponent) getApplication();

        // The root state is reset before the component is released.
        rootApplication.getRootSubcomponent().resetRootState();
        rootApplication.getRootSubcomponent().releaseComponent();

        super.onDestroy();
    }

    public ActivityEvent.ActivityState getActivityState() {
        return activityState;
    }

    @Override
    public void showContactSupport(String audience, String premium) {
        HelpshiftLauncher.openSupport(this, audience, premium);
    }

    @Override
    public void showPurchaseFlow(AnalyticsTracker activityHost, boolean isPremiumTrial, String tier, String interval) {
        HelpshiftLauncher.showFaq(this, activityHost, isPremiumTrial, tier, interval);
    }

    @Override
    public void setSpinnerShowing(boolean shouldShow) {
        if (shouldShow) {
            loadingSpinner.show();
        } else {
            loadingSpinner.hide();
        }
    }

    @Override
    public void setSpinnerClickable(boolean clickable) {
        loadingSpinner.setClickable(clickable);
        loadingSpinner.setFocusable(clickable);
    }

    @Override
    public void onSessionStart() {
        // Does nothing when there is no logged-in interactor, so the activity is then not handed
        // to the logged-in billing manager. onSessionEnd clears the same reference with null.
        if (rootController.getLoggedInInteractor() != null) {
            rootController.getLoggedInInteractor().getBillingManager().setActivity(this);
        }
    }

    @Override
    public void onSessionEnd() {
        if (rootController.getLoggedInInteractor() != null) {
            rootController.getLoggedInInteractor().getBillingManager().setActivity(null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // A new builder is made only to call clearCaches when the system reports low memory.
        AvatarBitmapBuilder avatarBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        avatarBuilder.clearCaches();
    }

    @Override
    public void onTimeout() {
        // Called by the loading spinner when it times out; the presenter clears its fullscreen
        // spinner.
        rootController.clearFullscreenSpinner();
    }

    @Override
    public boolean isSpinnerShowing() {
        return loadingSpinner.isShowing();
    }
}
