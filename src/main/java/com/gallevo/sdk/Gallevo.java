package com.gallevo.sdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;

import com.gallevo.sdk.e.AccidentDetectionSupport;
import com.gallevo.sdk.e.EventSupport;
import com.gallevo.sdk.engine.GallevoEngine;
import com.gallevo.sdk.utilities.Logger;
import com.gallevo.sdk.utilities.Validator;

import java.util.Map;

/**
 * Lint treats the code in this class as targeting API level 14, so it does not flag calls that
 * need that level.
 */
@TargetApi(14)
public abstract class Gallevo {
    /**
     * A private constructor on an abstract class means the type can be neither instantiated nor
     * subclassed from outside. Every entry point is static.
     */
    private Gallevo() {
        // To avoid instantiation
    }

    /**
     * <p>Sets up the SDK with the configuration and registers the intent service that receives
     * callbacks when specific events happen in the sdk.</p>
     *
     * @param gallevoConfiguration Configuration for this specific SDK
     * @param intentServiceClassName Class object of an IntentService, may be null
     * @param callback Is responsible for handling errors during setup
     */
    public static synchronized void setup(final Context context,
                                          GallevoConfiguration gallevoConfiguration,
                                          Class<? extends GallevoIntentService> intentServiceClassName,
                                          final GallevoOperationCallback callback) {
        // The engine takes the service as a class name string. Null means no callback service is
        // registered.
        String outputIntentServiceClassName =
                intentServiceClassName == null ? null : intentServiceClassName.getName();
        // This creates the engine on first use, so setup is the one entry point that works before
        // an engine exists. Holding the class lock stops two setups, or a setup and a teardown,
        // from interleaving.
        GallevoEngine.getOrCreate(context)
                .setup(gallevoConfiguration, outputIntentServiceClassName, callback, true);
    }

    /**
     * Call this method to run the SDK in foreground mode with the given notification. The
     * {@link #setup} method must be called before using this method.
     *
     * @param notificationId int value of notification displayed by the foreground service of Gallevo.
     *
     * @param notification The Notification to be displayed for the foreground service
     */
    public static GallevoOperationResult startForeground(int notificationId,
                                                          Notification notification) {
        // Every operation below follows this rule. A null engine instance means setup was never
        // called or teardown has run. The call then returns an SDK_NOT_SETUP error instead of
        // throwing. Having an instance does not prove setup finished; see isSDKSetup.
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startForeground before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.startForeground(notificationId, notification);
        }
    }

    /**
     * <p>
     * Call this method to stop the foreground mode of the SDK.
     * </p>
     *
     * @param removeNotification Input flag to determine whether to remove notification or not. Can be
     *                           true or false to remove the notification or not respectively.
     *
     */
    public static GallevoOperationResult stopForeground(boolean removeNotification) {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call stopForeground before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.stopForeground(removeNotification);
        }
    }

    /**
     * <p>Tears down the sdk so that no future events are received.</p>
     *
     * <p>Once Gallevo is torn down, if Gallevo needs to be running again, Gallevo has to be setup
     * again by the setup method.</p>
     *
     */
    public static synchronized void teardown(final GallevoOperationCallback callback) {
        Logger.log("Gallevo: Calling teardown");
        GallevoEngine.teardown(callback);
    }

    /**
     * <p>Allows changing the drive detection mode of the SDK at runtime.</p>
     */
    public static synchronized GallevoOperationResult setGallevoDriveDetectionMode(
            final GallevoDriveDetectionMode mode) {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call setGallevoDriveDetectionMode before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.setGallevoDriveDetectionMode(mode);
        }
    }

    /**
     * <p>This method enables manual control of a drive.</p>
     *
     * @param trackingId Input parameter that `start drive` will be tagged with
     *
     * @return Result of the operation; an SDK_NOT_SETUP error if setup was not called.
     */
    public static synchronized GallevoOperationResult startDrive(String trackingId) {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startDrive before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.startDrive(trackingId);
        }
    }

    /**
     * This ends the drive without a tracking id. The overload that takes a tracking id ends the
     * drive started with that id.
     */
    @Deprecated
    public static synchronized GallevoOperationResult stopDrive() {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call stopDrive before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.stopDrive();
        }
    }

    /**
     * <p>This method ends the drive started with the given tracking id.</p>
     *
     * @return Result of the operation; an SDK_NOT_SETUP error if setup was not called.
     */
    public static synchronized GallevoOperationResult stopDrive(String trackingId) {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call stopDrive before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.stopDrive(trackingId);
        }
    }

    /**
     * <p>This method starts a session.</p>
     *
     * @param trackingId Input parameter that `start Session` will be tagged with
     *
     * @return Result of the operation; an SDK_NOT_SETUP error if setup was not called.
     */
    public static synchronized GallevoOperationResult startSession(String trackingId) {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startSession before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.startSession(trackingId);
        }
    }

    /**
     * <p>This method ends the current session.</p>
     */
    public static synchronized GallevoOperationResult stopSession() {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call stopSession before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.stopSession();
        }
    }

    /**
     *
     * @param parameter could be a tracking Id or a GallevoConfiguration parameter
     *
     * @return True, if input is a valid parameter
     * @return False, in all other cases
     *
     */
    public static boolean isValidInputParameter(String parameter) {
        return Validator.isValidInputParameter(parameter);
    }

    /**
     *
     * @return True, if the setup is complete
     * Otherwise, returns false
     *
     */
    public static boolean isSDKSetup() {
        // This is stricter than the null checks in the other methods. An engine can exist while
        // setup is incomplete, and only isSetup() confirms that it finished.
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine != null && gallevoEngine.isSetup()) {
            return true;
        }

        return false;
    }

    /**
     * Adds feedback for a detected accident. The drive id is ignored.
     *
     * @param driveId UUID of the drive with the accident
     * @param accidentFeedback input parameter containing the feedback as to whether an accident is
     *                         true positive, false positive or unconfirmed
     *
     */
    public static GallevoOperationResult addAccidentFeedback(String driveId,
                                                              AccidentFeedback accidentFeedback) {
        return addAccidentFeedback(accidentFeedback);
    }

    /**
     * Adds feedback for a detected accident.
     *
     * @param accidentFeedback input parameter containing the feedback as to whether an accident is
     *                         true positive, false positive or unconfirmed
     *
     */
    public static GallevoOperationResult addAccidentFeedback(AccidentFeedback accidentFeedback) {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot add accident feedback as Gallevo is not setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.addAccidentFeedback(accidentFeedback);
        }
    }

    public static GallevoOperationResult triggerMockAccident(final Context context,
            final GallevoAccidentConfidence accidentConfidence) {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        GallevoOperationResult result = null;
        if (gallevoEngine == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot trigger mock accident before setup.");
            Validator.checkResult(result);
            return result;
        } else {
            return gallevoEngine.triggerMockAccident(accidentConfidence);
        }
    }

    public static String getBuildVersion() {
        String buildVersionStr = "android-3.4.1";
        return new String(buildVersionStr);
    }

    /**
     *
     * @return Gallevo Drive Detection Mode in Gallevo Configuration;
     * If Gallevo is in non-setup state, then it'll return null.
     */
    public static synchronized GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
        // Both getters lock on the class. The lock is reentrant, so the nested call to
        // getGallevoConfiguration does not block.
        if (GallevoEngine.getInstance() ==  null) {
            return null;
        }

        GallevoConfiguration gallevoConfiguration = getGallevoConfiguration();
        if (gallevoConfiguration != null) {
            return gallevoConfiguration.getGallevoDriveDetectionMode();
        } else {
            return null;
        }
    }

    /**
     *
     * @return GallevoConfiguration of the running SDK.
     * If Gallevo is in non-setup state, then it'll return null.
     */
    public static synchronized GallevoConfiguration getGallevoConfiguration() {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine == null) {
            return null;
        }

        return gallevoEngine.getGallevoConfiguration();
    }

    public static boolean isAccidentDetectionSupported(final Context context) {
        // Only the application context is passed on, so callers may pass any Context, including an
        // Activity.
        return AccidentDetectionSupport.isSupported(context.getApplicationContext());
    }

    public static Map<GallevoEventType, Boolean> getEventSupportForDevice(final Context context) {
        // The result maps each event type to whether this device supports it.
        return EventSupport.getSupport(context.getApplicationContext());
    }

    public static GallevoOperationResult uploadAllDebugDataAndLogs() {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine == null) {
            return GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call send debug report before setup.");
        }

        return gallevoEngine.uploadDebugData();
    }

    /**
     * This is the reverse of the other guards: wiping requires that no engine exists, so teardown
     * must run first. Otherwise GALLEVO_SDK_NOT_TORN_DOWN is returned and the engine's wipeOut is
     * never reached.
     */
    public static GallevoOperationResult wipeOut(final Context context) {
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine != null) {
            return GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN,
                    "Cannot wipe out while sdk is running.");
        }

        return GallevoEngine.wipeOut(context);
    }

    /**
     *
     * @return Active Drive information
     * If Gallevo is in non-setup state, then it'll return null.
     */
    public static synchronized ActiveDriveInfo getActiveDriveInfo() {
        // When the SDK is not set up this returns null rather than an error result, like the other
        // getters.
        GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine == null) {
            return null;
        }

        return gallevoEngine.getActiveDriveInfo();
    }

    /**
     *
     * @return Returns the GallevoState to express the current state of sdk if its setup
     *
     * Returns null if sdk is not setup
     */
    public static synchronized GallevoState getGallevoState() {
        final GallevoEngine gallevoEngine = GallevoEngine.getInstance();
        if (gallevoEngine == null) {
            return null;
        }

        return gallevoEngine.getGallevoState();
    }

}
