/*
 * Provides one application-wide entry point that clients use to configure, start and stop the
 * driving engine and to register callbacks with it. The host calls setContext2 first; getInstance
 * then builds the single manager lazily, which wraps a DrivingEngine and passes listeners, masks,
 * sensor providers and trip commands on to it. Credentials live in a static ClientDetails object
 * shared with ClientDetailsProvider, and checkCredentials reads them during startEngine2.
 * startEngine2 passes a fixed series of gates before it asks the engine to run, and shutdownEngine
 * clears the user-start flags and stops listening for web service flag broadcasts.
 */
package com.selrator.coreEngine.driving;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrator.coreEngine.InternalConfiguration.CollisionConfiguration;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.ConfigurationData;
import com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfiguration;
import com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationFetcher;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.model2.ClientDetails;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.GpsPoint;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.TripManager;
import com.selrator.coreEngine.storage2.StorageConfig;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class DrivingEngineManager {
    /**
     * Created lazily by getInstance; stays null until the first call made after setContext2 has
     * stored a context.
     */
    private static DrivingEngineManager instance;
    /**
     * Application context stored by setContext2; getInstance throws IllegalStateException while
     * this is still null.
     */
    private static Context appContext;
    /**
     * Action string built from the package name in setContext2; stays null if setContext2 never
     * ran with a usable context.
     */
    public static String rawDataBroadcastAction;

    /**
     * Static, so every manager and ClientDetailsProvider see the same credential object;
     * setAcmeCredentials, setReferenceData and setCustomerAppInfo write into it and
     * checkCredentials reads it.
     */
    private static ClientDetails credentials = new ClientDetails();
    private final Context applicationContext;
    /**
     * Package-private engine that nearly every public method here delegates to; created once in
     * the constructor.
     */
    DrivingEngine engine;
    /**
     * Source of foreground notifications supplied by the client; null until
     * setNotificationProvider is called, and handed back through getNotificationProvider.
     */
    private NotificationProvider notificationProvider;


    /**
     * Receiver for Web service enable event
     */
    private BroadcastReceiver webServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry the "isWebServiceEnabled" extra change the stored flag;
            // all other broadcasts have no effect.
            if (intent.hasExtra("isWebServiceEnabled")) {
                try {
                    boolean webServiceEnableFlag = intent.getBooleanExtra("isWebServiceEnabled", false);
                    EngineUtils.logUserFriendly("Setting Web Service Enabled: " + webServiceEnableFlag + "\n", context);
                    CoreLogger.logEntry(true, "DEM", "Broadcast Receiver - onReceive", "Setting Web Service Enabled: " + webServiceEnableFlag);
                    // The stored flag drives checkCredentials: while it is false, startEngine2
                    // passes the credential gate without looking at any credentials.
                    EngineUtils.setWebServiceEnabled(context, webServiceEnableFlag);
                } catch (Exception ex) {
                    // Any failure while storing the flag is logged and swallowed, so the exception
                    // does not leave the receiver.
                    CoreLogger.logEntry(true, "DEM", "mWebServicesReceiver - onReceive", "Exception: " + ex.getLocalizedMessage());
                }
            }
        }
    };


    /**
     * Private Constructor - part of Singleton - we need applicationContext
     * here
     * @param context context
     */
    private DrivingEngineManager(Context context) {
        // The application context is derived again here rather than trusting the caller, so the
        // manager, which sits in a static field, holds no activity.
        applicationContext = context.getApplicationContext(); // we don't
        // need to free this one
        // as it not activity
        // context anyways
        engine = new DrivingEngine(applicationContext);
        // The WebServiceFlag receiver is registered here and again by startEngine2. shutdownEngine
        // unregisters it.
        CoreLogger.logEntry(true, ApiConfig.stateLabel + "DEM", "Constructor", "");

        // register for WebService status change listener
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(webServiceReceiver, new IntentFilter("WebServiceFlag"));
    }

    /**
     * Builds the single manager lazily. setContext2 must have run first; otherwise this throws
     * IllegalStateException rather than creating an engine without a context.
     */
    public static DrivingEngineManager getInstance() {
        if (instance == null) {
            CoreLogger.logTagged("DEM", "getInstance", "No instance exists : mAppContext : " + appContext);
            if (appContext == null) {
                throw new IllegalStateException(
                        "You need to call setContext(applicationContext) first; preferably from Application "
                                + "onCreate() method");
            }
            // Only the first successful call creates the DrivingEngine; every later call returns
            // this same object.
            instance = new DrivingEngineManager(appContext);
        }
        return instance;
    }

    /**
     * Engine context
     * variable - using now we can create an instance - required to be called
     * before any instance can be created (Manifest should add this to
     * Application class onCreate()
     *
     * @param context context
     */
    public static void setContext2(Context context) {
        // A null context is ignored, and any earlier context and broadcast action stay as they
        // were.
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        if (appContext != null) {
            // For a package named com.example.app this gives "com.example.app.rawDataBroadCast".
            rawDataBroadcastAction = appContext.getPackageName() + ".rawDataBroadCast";
        } else {
            CoreLogger.logTagged("DEM", "setContext", "mAppContext == null, unable to set rawDataBroadcast");
        }
        CoreLogger.logEntry(true, "DEM", "setContext", "setContext is called");
    }


    /**
     * Return the context which is used by Engine
     *
     * @return appContext  context
     */

    public static Context getContext() {
        return appContext;
    }

    /**
     * This API will give the state of Engine while can be Enabled/Disabled.
     *
     * @param context context
     * @return true if Engine can be Enabled, false otherwise.
     */
    public static boolean isServiceEnabled(Context context) {
        // Returns false for a null context. Otherwise the sensor availability check decides,
        // called with false as its second argument, while startEngine2 calls the same check with
        // true.
        return context != null && EngineUtils.areSensorsAvailable(context, false);
    }

    /**
     * Engine version information
     */
    public static String getVersion() {
        return "3.5.4";
    }


    /**
     * Check if credentials are supplied
     *
     * @return true if required credentials are set, false otherwise
     */
    private synchronized boolean checkCredentials() {

        // With web services disabled no credentials are needed, so the gate passes.
        if (!EngineUtils.isWebServiceEnabled(applicationContext)) {
            return true;
        }

        // Fails only when both credential sets are incomplete: user id, device id and scope token
        // form one set, and group id, sensor id and device secret form the other. Example: if user
        // id, device id and scope token are set, an empty group id still passes; if user id and
        // sensor id are both empty, error 60001 is raised.
        if (
                (TextUtils.isEmpty(credentials.getUserId()) || TextUtils.isEmpty(credentials.getDeviceId()) || TextUtils.isEmpty(credentials.getScopeToken())) &&
                        (TextUtils.isEmpty(credentials.getGroupId()) || TextUtils.isEmpty(credentials.getSensorId()) || TextUtils.isEmpty(credentials.getDeviceSecret()))
        ) {
            ErrorInfo errorInfo = new ErrorInfo(
                    "ErrorServiceInfo", 60001,
                    "Driving behaviour credentials are not set");
            // The error reaches the client through ErrorManager, and startEngine2 then returns
            // false.
            ErrorManager.getInstance().publishError(errorInfo);
            CoreLogger.logEntry(true, "DEM", "checkIDAndToken", "Driving behaviour credentials not set");
            return false;
        }
        return true;
    }


    /**
     * Api to get Filtered Trip.
     *
     * @param mTripSummary mTripSummary
     * @return Filtered GpsPoint List, or null if the trip has no points
     */
    public List<GpsPoint> getFilteredTrips(TripSummary mTripSummary) {

        // A missing summary, a missing point list and an empty list all give null rather than an
        // empty list, so callers must check for null.
        if (mTripSummary == null || mTripSummary.getGeoPoints() == null
                || mTripSummary.getGeoPoints().size() == 0) {
            return null;
        }
        // Only the geo points go to the smoother, together with the global log level.
        return EngineUtils.smoothPoints(mTripSummary.getGeoPoints(), ApiConfig.logLevel);
    }


    /**
     * Use this to register for getting Trip Related Events
     *
     * @param eventCapturemask int
     */
    public void registerEventCapture(int eventCapturemask) {
        // The mask goes to the engine unchanged; nothing here checks it.
        engine.setEnabledMask(eventCapturemask);
        CoreLogger.logTagged("DEM", "registerForEventCapture", "registerForEventCapture is called. eventCapturemask is :" + eventCapturemask);
    }


    /**
     * API to send notifications to Driving Engine
     *
     * @param notification Notification
     */
    @Deprecated
    public void sendForegroundNotification(Notification notification) {
        try {
            // A null notification is logged and dropped, and nothing is sent to the service.
            if (notification == null) {
                CoreLogger.logEntry(true, "DEM", "sendForegroundNotification", "notification 'null' from user");
                return;
            }

            // The service may not be running; in that case the notification is only logged, and
            // nothing stores it for later delivery.
            DrivingEngineService mInstance = DrivingEngineService.getInstance();
            if (null != mInstance) {
                CoreLogger.logEntry(true, "DEM", "sendForegroundNotification", "notification: " + notification.toString());
                mInstance.startForegroundNotification(notification);
            } else {
                CoreLogger.logEntry(true, "DEM", "sendForegroundNotification", "DrivingEngineService object 'null'");
            }


        } catch (Exception ex) {
            // Exceptions from the service are logged and swallowed, so callers never see them.
            CoreLogger.logEntry(true, "DEM", "sendForegroundNotification", "Exception: " + ex.getLocalizedMessage());
        }
    }


    /**
     * Registers the client to receive Engine callbacks
     */
    public void setEventListener(DrivingEventListener drivingEventListener) {
        String exceptionMessages = "";
        // A null listener is not passed on, so the engine keeps whatever listener it already had;
        // the log entry then carries "listener == null".
        if (null != drivingEventListener) {
            engine.setEventListener(drivingEventListener);
        } else {
            exceptionMessages = "listener == null";
        }

        CoreLogger.logEntry(true, "DEM", "setEventListener", exceptionMessages);
    }

    /**
     * This API is used by customer to get a call back from Driving Engine when
     * ever foreground notification is required
     */
    public void setNotificationProvider(NotificationProvider provider) {
        CoreLogger.logEntry(true, "DEM", "setNotificationProvider", "");
        // Null is accepted and clears the provider.
        this.notificationProvider = provider;
    }


    public void requestDrivingEngineLogs(DrivingLogReceiver drivingEngineLogReceiver) {
        CoreLogger.logEntry(true, "DEM", "requestDrivingEngineLogs", "");
        // Both the receiver and the engine must be non-null, although the log message in the other
        // branch names only the receiver.
        if (drivingEngineLogReceiver != null && engine != null) {
            engine.requestDrivingEngineLogs(drivingEngineLogReceiver);
        } else {
            CoreLogger.logEntry(true, "DEM", "requestDrivingEngineLogs", "drivingEngineLogReceiver is null!!!");
        }
    }


    /**
     * set AccessToken
     *
     * @param referenceData referenceData
     */
    public void setReferenceData(String referenceData) {
        String exceptionMessages = "";
        // A null value is ignored and any existing access token is kept; an empty string is stored
        // as given.
        if (referenceData != null) {
            try {
                // Written into the shared static credentials, so ClientDetailsProvider shows it at
                // once.
                credentials.setAccessToken(referenceData);
                CoreLogger.logTagged("DEM", "setReferenceData", "Saving referenceData to shared prefs");
            } catch (Exception ex) {
                exceptionMessages = ex.getLocalizedMessage();
                CoreLogger.logEntry(true, "DEM", "setReferenceData", "Exception: " + exceptionMessages);
            }
        }
    }


    /**
     * Driving Behaviour Engine will use this API to set Sensor Provider.
     *
     * @param sensorProvider SensorProvider
     */
    public boolean setSensorProvider(SensorTransitionSource sensorProvider) {
        CoreLogger.logDetail("DEM", "setSensorProvider");
        // Mode 3 means the engine is shut down, so the provider can only be set before
        // startEngine2 or after shutdownEngine. Any other mode publishes error 11002 and returns
        // false.
        int engineMode = getEngineMode();
        // 3: engine shut down
        if (engineMode != 3) {
            ErrorInfo errorInfo = new ErrorInfo("ErrorInSensorDataProvider", 11002, "Sensor provider could be set only in engine shutdown mode. Invoke this API before startEngine()");
            ErrorManager.getInstance().publishError(errorInfo);
            return false;
        }
        // This check runs after the mode check, so a null provider on a running engine reports
        // 11002, not 11003.
        if (null == sensorProvider) {
            ErrorInfo errorInfo = new ErrorInfo("ErrorInSensorDataProvider",
                    11003, "Unable to set sensor provider as a 'null'");
            ErrorManager.getInstance().publishError(errorInfo);
            EngineUtils.logUserFriendly("Unable to set sensor provider as a 'null'", applicationContext);
            return false;
        }
        // This call hands the provider's sensor input to the engine; true is returned once the
        // engine has received it.
        engine.startEngineWithSensorProvider(sensorProvider);
        return true;
    }


    /**
     * Driving Behaviour Engine will use this API set a receiver
     *
     * @param dataReceiver DrivingDataListener : Data Receiver
     */
    public boolean setDataExchangeReceiver(DrivingDataListener dataReceiver) {
        CoreLogger.logDetail("DEM", "setDataExchangeReceiver");
        // Returns true only for a non-null receiver; a null one leaves the engine's current
        // receiver in place.
        if (null != dataReceiver) {
            engine.setStateListener(dataReceiver);
            CoreLogger.logEntry(true, "DEM", "setDataExchangeReceiver", "");
            return true;
        } else {
            CoreLogger.logTagged("DEM", "setDataExchangeReceiver", "setDataExchangeReceiver == null");
            return false;
        }
    }


    public boolean setConfiguration(TripConfig mConfig) {
        CoreLogger.logEntry(true, "DEM", "setConfiguration", "setConfiguration is called.");
        // TripConfig validates and stores the configuration, and its result is returned unchanged.
        return TripConfig.setConfiguration(applicationContext, mConfig);
    }


    /**
     * set set CoreEngine Credentials
     *
     * @param deviceSecret - Device Secret
     * @param groupId      - Group ID
     * @param sensorId     - Sensor ID
     */
    public boolean setAcmeCredentials(String deviceSecret, String groupId, String sensorId) {
        boolean returnValue = false;
        try {
            // All three values must be non-empty. If any is missing, nothing is stored and false
            // is returned, so a partial ACME set is never written here.
            if (!TextUtils.isEmpty(deviceSecret) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(sensorId)) {
                credentials.setDeviceSecret(deviceSecret);
                credentials.setGroupId(groupId);
                credentials.setSensorId(sensorId);
                CoreLogger.logTagged("DEM", "setAcmeCredentials", credentials.getAsString());
                EngineUtils.logUserFriendly("ACME Credentials :" + credentials.getAsString(), applicationContext);

                /**
                 * submit local trips that are not submitted yet
                 */
                TripManager.uploadUnSubmittedTrips(applicationContext, DataStore.getApplicationPath(applicationContext));


                // True is reached only if starting the upload of unsubmitted trips did not throw.
                // An exception there still leaves the three credentials stored but returns false.
                returnValue = true;
            }
        } catch (Exception ex) {
            returnValue = false;
            CoreLogger.logTagged("DEM", "setAcmeCredentials", "Exception: " + ex.getLocalizedMessage());
        }
        return returnValue;
    }


    /**
     * To register for Phone Handling events. These events will be sent to UI
     * application and based on response from UI application - Engine will take
     * further action for these events.
     *
     * @param phoneEventMask Phone Mask
     */
    public void registerPhoneHandlingEvents(final int phoneEventMask) {

        CoreLogger.logEntry(true, "DEM", "registerForPhoneHandlingEvents", "registerForPhoneHandlingEvents is called. phoneEventMask is :" + phoneEventMask);
        // The mask goes to the engine unchanged.
        engine.registerForPhoneHandlingEvents(phoneEventMask);
    }


    /**
     * Stores customer, app and version details. When they differ from the cached values, it
     * discards all downloaded configuration.
     */
    public void setCustomerAppInfo(String customerId, String appId, String appVersion) {
        // Check if Values are null or empty
        if (TextUtils.isEmpty(customerId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appVersion)) {
            // Empty or null input is only logged, so the values stored earlier stay in effect.
            CoreLogger.logTagged("DEM", "setCustomerAppInfo", "Returning.Values null or empty." + "CustomerId : " + customerId + "AppId : " + appId + "AppVersion : " + appVersion);
        }
        // Check if Values have changed
        else if (!(customerId.equalsIgnoreCase(credentials.getCachedUserId()) &&
                appId.equalsIgnoreCase(credentials.getCachedDeviceId()) &&
                appVersion.equalsIgnoreCase(credentials.getCachedScopeToken()))) {
            // Reached only on a real change. The comparison ignores case, so sending "APP1" when
            // "app1" was cached skips this whole block.
            credentials.setCredentials(customerId, appId, appVersion);
            EngineUtils.logUserFriendly("Setting customerId as " + customerId + ", appId as " + appId + " and appVersion as "
                    + appVersion + "\n", applicationContext);
            CoreLogger.logTagged("DEM", "setCustomerAppInfo", "Setting customerId as " + customerId + ", appId as " + appId + " and appVersion as " + appVersion);
            //reset config
            InternalConfigurationManager.setInternalConfiguration(applicationContext, new ConfigurationData());
            // Internal, collision and distracted-driving configuration are each replaced by a
            // default-constructed object, so settings from the previous customer or app do not
            // carry over.
            CollisionConfigurationManager.setCollisionConfiguration(applicationContext, new CollisionConfiguration());
            DistractedDrivingConfigurationManager.setDistractedDrivingConfiguration(applicationContext, new DistractedDrivingConfiguration());
            // The three last-updated times are reset to 0 along with the configurations they
            // belong to.
            DataStore.setLastUpdatedTime( applicationContext, 0L);
            DataStore.setLastUpdatedTimeForCollision(applicationContext, 0L);
            DataStore.setLastUpdatedTimeForDistractedDriving(applicationContext, 0L);
        }
    }


    /**
     * Starts the engine.
     *
     * @return false, if the engine cannot be started
     */
    public boolean startEngine2() {
        // The whole start sequence runs inside one try; any exception is logged and turns the
        // result into false, even if engine.startEngine had already run.
        try {
            // listen for web service flag changes again after any earlier shutdown
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(webServiceReceiver);
            // Unregistering first keeps a single registration: the constructor registered the same
            // receiver, and a repeated start would otherwise add it again. After shutdownEngine,
            // this restores the listener.
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(webServiceReceiver, new IntentFilter("WebServiceFlag"));
            // Without sensors, an engine in any mode other than 3 (shut down) is shut down before
            // false is returned. That shutdown also unregisters the receiver registered just
            // above.
            if (!EngineUtils.areSensorsAvailable(applicationContext, true)) {
                // 3: engine shut down
                if (getInstance().getEngineMode() != 3) {
                    // close any existing enabled engine
                    shutdownEngine();
                }
                return false;
            }

            // An inactive engine refuses to start, but a configuration fetch is still requested
            // before false is returned.
            if (!DataStore.getActiveState(applicationContext)) {

                CoreLogger.logEntry(true, ApiConfig.stateLabel + "DEM", "startEngine",
                        "Engine is Inactive!!! : Current locale :" + DataStore.getDeviceLocale(applicationContext));

                EngineUtils.logUserFriendly("Cannot start engine as engine is disabled as : activeState : " +
                        "locale " +
                        "" + DataStore.getActiveState(applicationContext) + "," + DataStore.getDeviceLocale(applicationContext) + "\n", applicationContext);

                InternalConfigurationFetcher internalConfigFetcher = new InternalConfigurationFetcher(applicationContext);
                internalConfigFetcher.fetchConfiguration(false, 1);

                return false;
            }
            // When StorageConfig reports enabled, the start is dropped, and the log treats this as
            // the engine having expired; init runs only after this check passes.
            if (StorageConfig.isEnabled()) {
                CoreLogger.logEntry(true, "DEM", "startEngine", "Engine has expired, returning");
                return false;
            }

            StorageConfig.init();
            CoreLogger.logEntry(true, ApiConfig.stateLabel + "DEM", "startEngine", "Engine is Active!!!");

            // check Credentials
            if (!checkCredentials()) {
                // checkCredentials has already published error 60001 at this point, and
                // StorageConfig.init has already run.
                return false;
            }


            // check if notifications are disabled.
            if (EngineUtils.areNotificationsDisabled(applicationContext)) {
                // Disabled notifications only raise warning 11004; the start continues.
                EngineUtils.logUserFriendly("Cannot start engine, as notifications are disabled. \n",
                        applicationContext);
                ErrorManager.getInstance().publishError(new ErrorInfo(
                        "NotificationDisabled", 11004,
                        "Warning: Notifications are disabled. As a result, foreground services may be affected. Trip Detection and Recording\u00a0may become inconsistent unless enabled again."));
            }

            // check Play service
            if (EngineUtils.getPlayServicesStatus(applicationContext) != ConnectionResult.SUCCESS) {
                // The Play services status is read three times: for the condition, the error text
                // and the ConnectionResult. A failure publishes 10007 with both descriptions
                // attached and stops the start.
                String errorMessage = GoogleApiAvailability.getInstance().getErrorString(EngineUtils.getPlayServicesStatus(applicationContext));
                ConnectionResult connectionResult = new ConnectionResult(EngineUtils.getPlayServicesStatus(applicationContext));
                CoreLogger.logEntry(true, "DEM", "startEngine", "Unable to connect to Google-Play-Services");
                ErrorInfo errorInfo = new ErrorInfo("ErrorGooglePlayServicesFailure",
                        10007, "Unable to connect to Google-Play-Services");
                errorInfo.putAdditionalInfo("GooglePlayServiceConnectionFailed", errorMessage + " " + connectionResult.toString());
                ErrorManager.getInstance().publishError(errorInfo);
                return false;
            }


            // Cleared only after the credential and Play services checks have passed, so a start
            // rejected earlier leaves the user-shutdown flag as it was.
            DataStore.setEngineShutdownByUser(applicationContext, false);


            // A configuration fetch is requested when the engine has not yet been marked as
            // started by the user, or when an upload is due.
            if (!DataStore.hasEngineStartedByUser(applicationContext) || EngineUtils.isUploadDue(applicationContext)) {
                /**
                 * Call Fetch Configuration to fetch latest configuration
                 */
                CoreLogger.logEntry(true, "DEM", "startEngine", "Calling fetchConfiguration (InternalConfig)");
                InternalConfigurationFetcher internalConfigurationFetcher = new InternalConfigurationFetcher(applicationContext);
                internalConfigurationFetcher.fetchConfiguration(false, 1);
            }

            // The returned value is discarded; only whatever the call itself does matters here.
            EngineUtils.isPowerSaveMode(applicationContext);
            // check reference data

            EngineUtils.checkReferenceData(applicationContext);


            // This is checked before engine.startEngine(), so low storage stops the start before
            // the engine is asked to run.
            if (EngineUtils.isStorageLow()) {
                // PermissionHelper.handleOutOfStorage runs before false is returned; by this point
                // the user-shutdown flag has already been cleared.
                CoreLogger.logEntry(true, "DEM", "startEngine", "hasInadequateSpaceInExtStorage > Returning - out of memory");
                EngineUtils.logUserFriendly("Inadequate Storage Space in device. Cannot start Engine \n", applicationContext);
                PermissionHelper.handleOutOfStorage();
                return false;
            }

            // The engine starts before DataPaths is initialized and before permissions are
            // checked, so a later permission problem is reported but does not undo the start.
            engine.startEngine();
            DataPaths.initialize(applicationContext, EngineUtils.getAppLabel(applicationContext), false);

            // A true result means a permission problem. Its error, if there is one, is published,
            // but the method still returns true.
            if (PermissionHelper.enforcePermission(false)) {
                CoreLogger.logEntry(true, "DEM", "startEngine", "Permission error");
                ErrorInfo errorInfo = PermissionHelper.getPermissionError();
                if (errorInfo != null) {
                    ErrorManager.getInstance().publishError(errorInfo);
                }
            } else {
                CoreLogger.logTagged("DEM", "startEngine", "Permission already given");
            }

            // Reads the shared static credentials; the null check only guards the log line.
            if (ClientDetailsProvider.getClientDetails() != null) {
                EngineUtils.logUserFriendly((ClientDetailsProvider.getClientDetails().getAsString() + "\n\n"), applicationContext);
            }

            EngineUtils.logUserFriendly("Configuration on Engine Start: " + "\n" + ConfigValidator.describe(null), applicationContext);

            // 2: engine suspended
            if (((getEngineMode() == 2))) {
                // Mode 2 means suspended; error 10005 is published, but the method still returns
                // true.
                CoreLogger.logEntry(true, "DEM", "startEngine", "getEngineMode() == DEMEngineMode" +
                        ".ENGINE_MODE_SUSPENDED, throwing DEMError: 10005");
                ErrorInfo errorInfo = new ErrorInfo("ErrorTripStart",
                        10005, "Cannot start the trip, Engine is in suspension mode");
                ErrorManager.getInstance().publishError(errorInfo);
            }
            CoreLogger.logEntry(true, "DEM", "startEngine", "method execution complete");
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "DEM", "startEngine", "Exception: " + ex.getLocalizedMessage());
            return false;
        }
        // True means every rejecting gate passed and engine.startEngine ran; warnings about
        // notifications, permissions or suspension may still have been published.
        return true;
    }


    /**
     * Shutdown Engine
     */
    public void shutdownEngine() {
        // Any exception is logged and swallowed, so the steps after the failing one are skipped
        // without telling the caller.
        try {
            CoreLogger.logEntry(true, "DEM", "shutdownEngine", "shutdownEngine is called");
            EngineUtils.logUserFriendly("Engine Shut Down ! \n", applicationContext);

            // Marks the shutdown as requested by the user; startEngine2 clears this flag again
            // once its checks pass.
            DataStore.setEngineShutdownByUser(applicationContext, true);

            // 16: snooze objection
            if (null != engine && engine.hasObjection(16)) {
                // Objection 16 is the snooze objection; both it and the snooze state are cleared,
                // so no snooze outlasts the shutdown.
                engine.removeObjection(16);
                engine.resetSnooze();
                CoreLogger.logTagged("DEM", "shutdownEngine", "SNOOZE_OBJECTION cleared!!");
            }

            // stop listening for web service flag changes
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(webServiceReceiver);

            // Clearing the started-by-user flag makes the next startEngine2 request a
            // configuration fetch. The web service receiver has just been unregistered, and
            // startEngine2 registers it again.
            DataStore.setEngineStartedByUser(applicationContext, false);

            // stop the service
            engine.onDestroy();
            CoreLogger.logEntry(true, "DEM", "shutdownEngine", "DrivingEngineService stopped!!");

        } catch (Exception ex) {
            CoreLogger.logEntry(true, "DEM", "shutdownEngine", "Exception: " + ex.getLocalizedMessage());
        }
    }


    /**
     * Stops recording on ongoing trip
     */
    public void stopTripRecording() {
        try {
            CoreLogger.logEntry(true, "DEM", "stopTripRecording", "stopTripRecording has been called ");
            // Passed to the engine; failures are logged and not reported to the caller.
            engine.stopTripRecording();

        } catch (Exception ex) {
            CoreLogger.logEntry(true, "DEM", "stopTripRecording", "Exception: " + ex.getLocalizedMessage());
        }
    }


    /**
     * returns the DrivingEngineService mode
     *
     * @return engine mode
     */
    public int getEngineMode() {
        // The engine is asked for its mode twice, once for the log and once for the result. Values
        // used in this class: 2 means suspended, 3 means shut down.
        CoreLogger.logEntry(true, "DEM", "getEngineMode", "Engine mode: " + engine.getEngineMode());
        return engine.getEngineMode();
    }


    /**
     * provide notification depending on engine state
     *
     * @return NotificationProvider
     */
    NotificationProvider getNotificationProvider() {
        // Package-private; returns null until setNotificationProvider has stored a provider.
        return notificationProvider;
    }


    public interface EngineCallback {
    }


    /**
     * Tracking DrivingEngineService and the Trip events are received in
     * DrivingEventListener class.
     */
    public interface DrivingEventListener {

        /**
         * Implementations reach the engine through setEventListener, which ignores null; trip,
         * error and status callbacks then arrive on these methods.
         */
        void onTripStarted(TripSummary trip);

        /**
         * @param trip             trip
         * @param tripSyncComplete true for web sync after trip save is complete
         */
        void onTripEnded(TripSummary trip, boolean tripSyncComplete);

        /**
         * @param trip trip
         */
        void onTripFinalized(TripSummary trip);

        void onTripUpdated(TripSummary mSubTrips);

        void onError(ErrorInfo error);

        void onEngineStopped();

        void onEvent(EventDetails eventDetails);


        /**
         * Engine status updates will be received here
         *
         * @param status status
         */
        void onStatusChanged(String status);


        /**
         * Return device id
         *
         * @return device id
         */
        String getDeviceId();


        /**
         * Return session id
         *
         * @return session id
         */
        String getSessionId();
    }


    /**
     * Provides two notifications - either initial
     * notification or alternate notification.
     */
    public interface NotificationProvider {

        /**
         * initial foreground notification
         */
        Notification getNotification();


        /**
         * alternate foreground notification
         */
        Notification getAlternateNotification();
    }


    public static class ClientDetailsProvider {

        /**
         * Returns the static credentials object itself, not a copy, so changes made through it are
         * seen by checkCredentials.
         */
        public static ClientDetails getClientDetails() {

            CoreLogger.logTagged("DEM", "getClientDetails", "method invoked");
            return credentials;
        }

    }


}
