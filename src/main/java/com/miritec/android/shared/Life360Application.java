/*
 * Application subclass that prepares the process at startup. onCreate first sets the static
 * AppConfig values. Outside Robolectric it identifies the user and starts crash reporting. It then
 * installs an RxJava error handler and registers nudge types. After that it either stops early in
 * a process whose name ends with ":service", or it continues with support, deep-link, metrics,
 * maps, unit, listener, exception-handler and driver-behavior setup. The class also holds
 * process-wide state: a static application context, a lazily created shared thread pool that is
 * shut down in onTerminate, a DI component that is rebuilt when UserManager reports a user change,
 * and a LaunchTimer whose launch events each fire at most once.
 */
package com.miritec.android.shared;

import com.miritec.android.shared.nudges.ActivateNudge;
import com.miritec.android.shared.nudges.AvatarConsecutiveActionNudge;
import com.miritec.android.shared.nudges.FirstPlaceNudge;
import com.miritec.android.shared.nudges.InviteNudge;
import com.miritec.android.shared.nudges.PremiumAdvisorNudge;
import com.miritec.android.shared.nudges.PremiumHistoryNudge;
import com.miritec.android.shared.nudges.PremiumPlacesNudge;
import com.miritec.android.shared.nudges.SecondPlaceNudge;
import com.miritec.utils360.NudgeService;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.appboy.AppboyLifecycleCallbackListener;
import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.miritec.android.core.FcmTokenRegistrar;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.driver_behavior.DriverBehaviorFileJobService;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.koko.di.KokoAppComponent;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.NetworkUtils;
import com.miritec.android.shared.utils.StartupInitializer;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.models.UnitOfMeasure;
import com.miritec.utils360.units.UnitConverter;

import io.branch.referral.Branch;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Life360Application extends Application
        implements UserManager.AuthListener, AppComponent {

    /**
     * Assigned in onCreate from getApplicationContext, so getAppContext and getSharedContext
     * return null before onCreate runs.
     */
    public static Context appContext;

    /**
     * Created lazily by getExecutor and set back to null by shutdownExecutor, with both writes
     * made under the class lock.
     */
    private static ExecutorService executor;

    /**
     * Changed only through the increment and decrement methods below; callers must pair those
     * calls to keep it balanced.
     */
    @Deprecated
    private int startedActivityCount = 0;

    private final LaunchTimer launchTimer;
    /**
     * Built on the first getRootSubcomponent call and replaced on each onUserChanged.
     */
    private ComponentCache kokoProvider;

    /**
     * Set to true only when onCreate has obtained a non-null application context; it is never
     * reset.
     */
    private static boolean initialized = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex installation is skipped under Robolectric, which isRobolectric detects from
        // Build.FINGERPRINT.
        if (!isRobolectric()) {
            androidx.multidex.MultiDex.install(this);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Deprecated
    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    @Deprecated
    public void incrementActivityCount() {
        startedActivityCount++;
    }

    @Deprecated
    public void decrementActivityCount() {
        startedActivityCount--;
    }

    public Life360Application() {
        super();
        // LaunchTimer records System.nanoTime when it is initialized, so launch timing starts when
        // this Application object is constructed, before attachBaseContext and onCreate.
        launchTimer = new LaunchTimer();
    }

    public static class LaunchTimer {

        /**
         * Negative sentinel; resetStartTime stores it so that the startTimeNanos > 0 guards in
         * both report methods suppress any further launch events.
         */
        private static int unsetValue = -1;

        private long startTimeNanos = System.nanoTime();

        private String connectionType;
        private String connectionSubtype;

        /**
         * One-shot latches, so each launch event is logged at most once per LaunchTimer.
         */
        private boolean uiShown;
        private boolean allShown;

        public long getStartTimeNanos() {
            return startTimeNanos;
        }

        public void resetStartTime() {
            startTimeNanos = unsetValue;
        }

        /**
         * Logs only while the timer is set, the event is not yet reported, and the network is
         * connected. A call made offline leaves uiShown false, so a later call can still report.
         */
        public void reportUiShown(Context context) {
            if (startTimeNanos > 0 && !uiShown && NetworkUtils.isNetworkConnected(context)) {
                Metrics.logEvent("launch-ui-shown", "time", elapsedSeconds(), "type",
                        "cold", "background", "true", "connection-type", connectionType,
                        "connection-subtype", connectionSubtype);
                uiShown = true;
            }
        }

        public void reportAllShown() {
            if (startTimeNanos > 0 && !allShown) {
                Metrics.logEvent("launch-all", "time", elapsedSeconds(), "type",
                        "cold", "background", "true", "connection-type", connectionType,
                        "connection-subtype", connectionSubtype);
                allShown = true;
            }
        }

        /**
         * Integer division first truncates to whole milliseconds, and the float division then
         * gives seconds. For example, 2,345,678,901 ns becomes 2345 ms and then 2.345 s.
         */
        private float elapsedSeconds() {
            return (System.nanoTime() - startTimeNanos) / 1000000 / 1000f;
        }
    }

    private boolean isRobolectric() {
        return Build.FINGERPRINT.equals("robolectric");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before everything else in onCreate, so the AppConfig static fields are assigned
        // before any of the remaining setup.
        configureAppConfig();

        if (!isRobolectric()) {
            User user = UserManager.getInstance(this).getUser();
            // A missing user is identified with an empty id instead of null.
            UserIdentityHelper.identifyUser(this, (user != null) ? user.getId() : "");

            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
            FcmTokenRegistrar.updateCrashlyticsUser(this);
        }

        // Installed early, so RxJava errors that reach the global handler during the rest of
        // startup already go to handleRxError.
        initRxErrorHandler();

        registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());
        NudgeService.registerNudgeTypes(ActivateNudge.class, InviteNudge.class, FirstPlaceNudge.class,
                SecondPlaceNudge.class, AvatarConsecutiveActionNudge.class, PremiumPlacesNudge.class,
                PremiumHistoryNudge.class, PremiumAdvisorNudge.class);

        try {
            // Forces android.os.AsyncTask to load here during onCreate; a ClassNotFoundException
            // is reported and logged, and startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Life360SilentException.report(e);
            L360Log.logError("Life360BaseApplication", "Error finding class name", e);
        }

        // setting up the application context
        appContext = getApplicationContext();
        StartupInitializer.initialize(appContext);

        // initialized becomes true only after StartupInitializer has run with a non-null context.
        if (appContext != null) {
            initialized = true;
        }

        String androidId = DeviceIdProvider.getAndroidId(this);
        // Falls back to "id_unknown". On API 28 the cached string would then read
        // "com.belroria.android.friendlocator 28/18.5.0 build 193250 id_unknown".
        if (TextUtils.isEmpty(androidId)) {
            androidId = "id_unknown";
        }

        // Cache the app id, OS version, app version, build and device id
        AppUtils.setCachedValue(String.format("%s %d/%s build %d %s", "com.belroria.android.friendlocator", Build.VERSION.SDK_INT, "18.5.0", 193250, androidId));

        // Notification Channels
        L360Log.logError("testPNSounds", "creatingNotifChannels");
        NotificationChannels.createNotificationChannels(this);

        // Finds this process's name by matching its pid among the running app processes. A null or
        // empty list, or no match, falls through to the full setup below.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                .getRunningAppProcesses();
        if (processList != null && !processList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                if (processInfo.pid == pid) {
                    String processName = processInfo.processName;
                    if (!TextUtils.isEmpty(processName) &&
                            processName.endsWith(":service")) {
                        AndroidUtils.trackPowerBucket(appContext);

                        LocationLogExporter.logInfo(this,
                                "DEBUG_LOG_BACKGROUND_PROCESS",
                                "Application created");

                        Thread.UncaughtExceptionHandler defaultExceptionHandler =
                                Thread.getDefaultUncaughtExceptionHandler();
                        Thread.setDefaultUncaughtExceptionHandler(
                                new LoggingExceptionHandler(this, defaultExceptionHandler,
                                        "service"));
                        return;
                    }
                }
            }

        }

        // initialize Helpshift (for support ticketing)
        if (!isRobolectric()) {
            // Support SDK setup runs only outside Robolectric; an InstallException is reported and
            // startup goes on.
            final InstallConfig helpshiftConfig =
                    new InstallConfig.Builder().setEnableInAppNotification(true).build();
            com.helpshift.Core.init(com.helpshift.support.Support.getInstance());
            try {
                com.helpshift.Core.install(this, getString(R.string.helpshift_api_key),
                        getString(R.string.helpshift_domain), getString(R.string.helpshift_app_id),
                        helpshiftConfig);
            } catch (InstallException e) {
                Life360SilentException.report(e);
            }
        }

        // initialize Branch deep links
        Branch.enableCookieBasedMatching("i.links.example");
        Branch.getAutoInstance(this);
        // Relies on the instance created by getAutoInstance just above, so these two calls must
        // stay in this order.
        Branch.getInstance().disableTracking(false);

        // initialize Facebook
        com.facebook.FacebookSdk.setLimitEventAndDataUsage(this, true);

        // Clear session counters
        ActivityUtils.resetSessionCounters();

        // Init metrics client
        Metrics.initAmplitude(this);

        // initialize google map
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Maps are initialized only when Play services report SUCCESS; any other status skips
            // this step.
            MapsInitializer.initialize(this);
        }

        Preconditions.checkArgument("Assert calls should be removed from production builds", true);

        // Each time the provider is called, it reads the current user's unit from UserManager, so
        // the provider does not need to be registered again when the unit changes.
        UnitConverter.setProvider(Life360Application::getUnitOfMeasure);

        // Registers this object as the auth listener, so onUserChanged is called to rebuild the DI
        // component.
        UserManager.getInstance(this).setListener(this);

        // add custom exception handler:
        Thread.UncaughtExceptionHandler defaultExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // Wraps whatever default handler is set at this point, so a crash is logged under the
        // "main" tag and then passed on to that handler.
        Thread.setDefaultUncaughtExceptionHandler(
                new LoggingExceptionHandler(this, defaultExceptionHandler, "main"));

        // Kick off the DriverBehavior service
        DriverBehaviorService.sendStartup(this);

        // schedule the DriverBehaviorFileJobService send job
        DriverBehaviorFileJobService.scheduleSendJob(this);
    }

    private static UnitOfMeasure getUnitOfMeasure(Context context) {
        return UserManager.getInstance(context).getUnitOfMeasure();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the shared pool; tasks already submitted still run, and a later getExecutor call
        // creates a new pool.
        shutdownExecutor();
    }

    /**
     * Double-checked lazy creation under the class lock; the cached pool starts threads on demand
     * and reuses idle ones.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (Life360Application.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    private static void shutdownExecutor() {
        synchronized (Life360Application.class) {
            if (executor != null) {
                executor.shutdown();
                // Setting the field to null lets the next getExecutor call build a new pool
                // instead of returning the shut-down one.
                executor = null;
            }
        }
    }

    public static Context getSharedContext() {
        return appContext;
    }

    public LaunchTimer getLaunchTimer() {
        return launchTimer;
    }

    /**
     * Assigns the fixed values first and then copies them into alias fields. Each alias line must
     * come after the label it reads. For example, v4BaseUrl is labelFour with "/v4" appended.
     */
    private void configureAppConfig() {
        AppConfig.labelOne = "com.belroria.android.friendlocator";
        AppConfig.labelTwo = "18.5.0";
        AppConfig.primaryKey = "https://api.service.example/v3";
        AppConfig.secondaryKey = "links.example";
        AppConfig.flagThree = false;
        AppConfig.flagOne = false;
        AppConfig.apiHost = "api.service.example";
        AppConfig.flagFour = true;
        AppConfig.flagTwo = true;
        AppConfig.labelThree = "https://api.service.example/v3";
        AppConfig.labelFour = "https://api.service.example";
        AppConfig.labelFive = "https://api.service.example";
        // Readers that use other names get the same values: the v3 API (primaryKey, labelThree
        // with cloudFront), the host base (labelFour, labelFive), its v4 API, and the debug flag.
        AppConfig.BACKEND_BASE_URL = AppConfig.primaryKey;
        // Chained assignment, so both cloudfront fields receive the same labelThree value.
        AppConfig.CLOUDFRONT = AppConfig.CLOUDFRONT_BACKEND_BASE_URL = AppConfig.labelThree;
        AppConfig.apiUrl = AppConfig.apiBaseUrl = AppConfig.labelFour;
        AppConfig.cloudFrontApiUrl = AppConfig.cloudFrontApiBaseUrl = AppConfig.labelFive;
        AppConfig.v4BaseUrl = AppConfig.labelFour + "/v4";
        AppConfig.v4CloudFrontBaseUrl = AppConfig.labelFive + "/v4";
        // Because flagOne is false here, the three debug aliases are false and isRelease is true;
        // isRelease is always the opposite of flagOne.
        AppConfig.isDebug = AppConfig.debug = AppConfig.debugBuild = AppConfig.flagOne;
        AppConfig.isRelease = !AppConfig.flagOne;
    }

    @Override
    public ComponentCache getRootSubcomponent() {
        if (kokoProvider == null) {
            kokoProvider = new KokoAppComponent(this);
        }
        return kokoProvider;
    }

    @Override
    public void onUserChanged() {
        // Replaces the component instead of clearing it; callers holding the old component keep
        // it, while later getRootSubcomponent calls get the component built after the change.
        kokoProvider = new KokoAppComponent(this);
    }

    protected void initRxErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> handleRxError(error));
    }

    /**
     * Unwraps one level of UndeliverableException and drops I/O and interruption errors.
     * NullPointerException, IllegalArgumentException and IllegalStateException go to the current
     * thread's uncaught handler. Anything else is only logged.
     */
    private static void handleRxError(Throwable e) throws Exception {
        Throwable throwable = e;
        if (throwable instanceof UndeliverableException) {
            // unwrap undeliverable exceptions
            throwable = throwable.getCause();
        }
        if (throwable instanceof SocketException || throwable instanceof IOException) {
            // network or I/O problems are ignored
            return;
        }
        if (throwable instanceof InterruptedException) {
            // interrupted blocking code is ignored
            return;
        }
        if ((throwable instanceof NullPointerException)
                || (throwable instanceof IllegalArgumentException)) {
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), throwable);
            return;
        }
        if (throwable instanceof IllegalStateException) {
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), throwable);
            return;
        }
        // Reached for every type not matched above, including a null cause left after unwrapping
        // an UndeliverableException.
        L360Log.logError("Life360BaseApplication", "exception can't be delivered due to RX stream lifecycle changes, not sure what to do", throwable);
    }
}
