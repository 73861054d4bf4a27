/*
 * A process-wide engine that owns the SDK's setup, session and drive state. getOrCreate builds it;
 * setup validates and saves the configuration, starts the event handler, the service and automatic
 * detection, and resumes any drive a previous process saved. Drives begin through startDrive or a
 * vehicle reading. They end through stopDrive, a non-vehicle reading, a mode change or a newer
 * startDrive. Each start, end and resume is saved under one settings key and sent to the app's
 * intent service as a tagged Intent. Instance methods are synchronized on the engine, so drive
 * changes happen one at a time. Feedback and debug reports each become their own JSON file.
 */
package com.gallevo.sdk.engine;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.gallevo.sdk.AccidentFeedback;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoState;
import com.gallevo.sdk.detection.LocationEventHandler;
import com.gallevo.sdk.detection.ServiceStarter;
import com.gallevo.sdk.feedback.GallevoFeedback;
import com.gallevo.sdk.services.GallevoService;
import com.gallevo.sdk.storage.SettingsStore;
import com.gallevo.sdk.utilities.IntentExtras;
import com.gallevo.sdk.utilities.Logger;
import com.gallevo.sdk.utilities.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's core: holds the setup, the session and the drive being recorded, sends the drive and
 * accident callbacks to the app's GallevoIntentService, and keeps the feedback and debug reports
 * that are waiting for upload under the app's files folder ("gallevo/upload").
 */
public class GallevoEngine {
    /**
     * The settings entry holding the JSON of the drive in progress. It is cleared when the drive
     * ends, when it cannot be resumed, and on teardown.
     */
    private static final String KEY_ACTIVE_DRIVE = "gallevo_active_drive";
    private static final String DATA_FOLDER = "gallevo";
    private static final String UPLOAD_FOLDER = "upload";

    private static GallevoEngine instance;
    /**
     * A single worker thread runs queued tasks one at a time, in the order they were submitted.
     * The executor is static, so it outlives teardown and re-creation of the engine.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final SettingsStore settings;
    private boolean isSetup;
    private GallevoConfiguration configuration;
    private String intentServiceClassName;
    private ActiveDriveInfo activeDrive;
    /**
     * True only for drives begun by a vehicle reading, which have a null tracking id. Only these
     * drives end on a non-vehicle reading or when the mode leaves AUTO_ON.
     */
    private boolean activeDriveIsAutomatic;

    private GallevoEngine(Context context) {
        // The application context is kept because this singleton lives as long as the process.
        this.context = context.getApplicationContext();
        this.settings = SettingsStore.getInstance(this.context);
    }

    /**
     * The engine, created on first use.
     */
    public static synchronized GallevoEngine getOrCreate(Context context) {
        if (instance == null) {
            instance = new GallevoEngine(context);
        }
        return instance;
    }

    /**
     * Behaves the same as getOrCreate, so it never returns null.
     */
    public static GallevoEngine getInstance(Context context) {
        return getOrCreate(context);
    }

    /**
     * The engine, or null before setup and after teardown.
     */
    public static synchronized GallevoEngine getInstance() {
        // Returns the current engine without creating one. It is null until getOrCreate runs, and
        // null again after teardown.
        return instance;
    }

    /**
     * Runs the task on the SDK's worker thread.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Stops detection and the service, forgets the setup and drops the engine. The drive being
     * recorded is dropped without a drive-end callback.
     */
    public static void teardown(GallevoOperationCallback callback) {
        GallevoEngine engine;
        // The instance is detached under the class lock, so getInstance() returns null from here
        // on. stop then runs under the old engine's own lock.
        synchronized (GallevoEngine.class) {
            engine = instance;
            instance = null;
        }
        if (engine != null) {
            engine.stop();
        }
        // The result is success whether or not an engine existed.
        if (callback != null) {
            callback.onCompletion(GallevoOperationResult.createSuccess());
        }
    }

    /**
     * Deletes everything the SDK saved on the device. Gallevo calls this only after teardown.
     */
    public static GallevoOperationResult wipeOut(Context context) {
        SettingsStore.getInstance(context).clear();
        // Deletes the whole gallevo folder, including every report still waiting in upload.
        deleteRecursively(new File(context.getFilesDir(), DATA_FOLDER));
        Logger.log("Gallevo data wiped out");
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Sets the SDK up with the configuration. The app's GallevoIntentService, if any, receives
     * the callbacks. GallevoService is started unless it is the caller.
     */
    public synchronized void setup(GallevoConfiguration configuration,
                                   String intentServiceClassName,
                                   GallevoOperationCallback callback,
                                   boolean startGallevoService) {
        GallevoOperationResult result;
        // Checks run in this order and the first failure wins. For example, a configuration with
        // both a bad SDK key and a bad driver id gets INVALID_SDK_KEY.
        if (configuration == null) {
            result = GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_ERROR,
                    "Configuration is null.");
        } else if (!Validator.isValidInputParameter(configuration.getSdkKey())) {
            result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_SDK_KEY,
                    "Invalid SDK key.");
        } else if (!Validator.isValidInputParameter(configuration.getDriverId())) {
            result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_DRIVER_ID,
                    "Invalid driver id.");
        } else {
            this.configuration = configuration;
            this.intentServiceClassName = intentServiceClassName;
            // The setup must be saved before ServiceStarter.start runs, because start reads the
            // setup state and the mode from SettingsStore. Without these writes it would stop
            // detection instead of starting it.
            settings.setConfiguration(configuration);
            settings.put(SettingsStore.KEY_APP_INTENT_SERVICE, intentServiceClassName);
            settings.appIntentService = intentServiceClassName;
            settings.setSetupState(SettingsStore.SETUP_STATE_DONE);
            isSetup = true;
            // The handler is registered before updates are requested, so recognition results can
            // reach this engine as soon as they arrive.
            LocationEventHandler.start(this);
            if (startGallevoService) {
                context.startService(new Intent(context, GallevoService.class));
            }
            ServiceStarter.getInstance(context).start(context);
            // This runs after intentServiceClassName is set, so the drive-resume callback has a
            // destination.
            resumeSavedDrive();
            Logger.log("Gallevo set up for driver %s", configuration.getDriverId());
            result = GallevoOperationResult.createSuccess();
        }
        // Every outcome, success or error, goes through checkResult before the callback sees it.
        Validator.checkResult(result);
        if (callback != null) {
            callback.onCompletion(result);
        }
    }

    public synchronized boolean isSetup() {
        return isSetup;
    }

    public synchronized GallevoConfiguration getGallevoConfiguration() {
        // After teardown the field still holds the old configuration, but isSetup hides it.
        return isSetup ? configuration : null;
    }

    public synchronized GallevoState getGallevoState() {
        if (!isSetup) {
            return null;
        }
        return new GallevoState(configuration.getGallevoDriveDetectionMode(),
                settings.isForegroundService, activeDrive);
    }

    public synchronized ActiveDriveInfo getActiveDriveInfo() {
        return isSetup ? activeDrive : null;
    }

    public synchronized GallevoOperationResult startForeground(int notificationId,
                                                               Notification notification) {
        if (!isSetup) {
            return notSetup("startForeground");
        }
        Intent intent = new Intent(context, GallevoService.class);
        // The notification and its id travel as extras of the intent that starts the service.
        // Success here means only that the intent was sent.
        intent.putExtra("foreground_notification", notification);
        intent.putExtra("foreground_notification_id", notificationId);
        context.startService(intent);
        return GallevoOperationResult.createSuccess();
    }

    public synchronized GallevoOperationResult stopForeground(boolean removeNotification) {
        if (!isSetup) {
            return notSetup("stopForeground");
        }
        Intent intent = new Intent(context, GallevoService.class);
        intent.putExtra("should_stop_foreground_service", true);
        intent.putExtra("should_remove_notification", removeNotification);
        context.startService(intent);
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Saves the mode and starts or stops automatic detection. Turning detection off ends an
     * automatic drive in progress.
     */
    public synchronized GallevoOperationResult setGallevoDriveDetectionMode(
            GallevoDriveDetectionMode mode) {
        if (!isSetup) {
            return notSetup("setGallevoDriveDetectionMode");
        }
        // The mode is saved before ServiceStarter.start below reads it back from settings.
        configuration.setDriveDetectionMode(mode);
        settings.setConfiguration(configuration);
        // Only an automatic drive is ended here. For example, switching to a mode other than
        // AUTO_ON while an app-started drive runs leaves that drive going.
        if (mode != GallevoDriveDetectionMode.AUTO_ON && activeDrive != null
                && activeDriveIsAutomatic) {
            endDrive(System.currentTimeMillis());
        }
        ServiceStarter.getInstance(context).start(context);
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Starts a drive tagged with the tracking id. A drive already in progress under the same id
     * goes on; any other drive in progress is ended first.
     */
    public synchronized GallevoOperationResult startDrive(String trackingId) {
        if (!isSetup) {
            return notSetup("startDrive");
        }
        if (!Validator.isValidInputParameter(trackingId)) {
            return error(GallevoErrorCode.INVALID_TRACKING_ID, "Invalid tracking id.");
        }
        long now = System.currentTimeMillis();
        // When the tracking id matches, nothing happens. Otherwise the old drive ends and the new
        // one begins, both stamped with the same now. For example, with drive "A" in progress,
        // startDrive("B") sends DRIVE_END for A, then DRIVE_START for B. An automatic drive has a
        // null tracking id, so it never matches and is always replaced.
        if (activeDrive != null) {
            if (trackingId.equals(activeDrive.trackingId)) {
                return GallevoOperationResult.createSuccess();
            }
            endDrive(now);
        }
        beginDrive(trackingId, now, false);
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Ends the drive in progress, whatever its tracking id.
     */
    public synchronized GallevoOperationResult stopDrive() {
        if (!isSetup) {
            return notSetup("stopDrive");
        }
        if (activeDrive != null) {
            endDrive(System.currentTimeMillis());
        }
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Ends the drive in progress when it was started with this tracking id.
     */
    public synchronized GallevoOperationResult stopDrive(String trackingId) {
        if (!isSetup) {
            return notSetup("stopDrive");
        }
        // A null id never matches. This means an automatic drive, whose tracking id is null,
        // cannot be ended this way, though stopDrive() without an id can end it.
        if (activeDrive == null || trackingId == null
                || !trackingId.equals(activeDrive.trackingId)) {
            return error(GallevoErrorCode.INVALID_TRACKING_ID,
                    "No drive in progress with tracking id " + trackingId);
        }
        endDrive(System.currentTimeMillis());
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Drives that start during the session carry its id. The session outlives a process restart.
     */
    public synchronized GallevoOperationResult startSession(String sessionId) {
        if (!isSetup) {
            return notSetup("startSession");
        }
        if (!Validator.isValidInputParameter(sessionId)) {
            return error(GallevoErrorCode.INVALID_SESSION_ID, "Invalid session id.");
        }
        // beginDrive reads the session id when a drive starts. A drive already in progress keeps
        // the session id it began with.
        settings.setSessionId(sessionId);
        return GallevoOperationResult.createSuccess();
    }

    public synchronized GallevoOperationResult stopSession() {
        if (!isSetup) {
            return notSetup("stopSession");
        }
        settings.setSessionId(null);
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Sends an accident with the given confidence for the drive in progress.
     */
    public synchronized GallevoOperationResult triggerMockAccident(
            GallevoAccidentConfidence confidence) {
        if (!isSetup) {
            return notSetup("triggerMockAccident");
        }
        // When both are missing, the message names the missing confidence.
        if (confidence == null || activeDrive == null) {
            return error(GallevoErrorCode.MOCK_ACCIDENT_ERROR,
                    confidence == null ? "No accident confidence given." : "No drive in progress.");
        }
        AccidentInfo accidentInfo = new AccidentInfo();
        accidentInfo.accidentId = UUID.randomUUID().toString();
        accidentInfo.driveId = activeDrive.driveId;
        accidentInfo.timestampMillis = System.currentTimeMillis();
        // The accident takes the drive's current location, which may be null.
        accidentInfo.location = activeDrive.currentLocation;
        accidentInfo.trackingId = activeDrive.trackingId;
        accidentInfo.sessionId = activeDrive.sessionId;
        accidentInfo.confidence = confidence;
        Logger.log("Mock accident %s in drive %s", accidentInfo.accidentId, activeDrive.driveId);
        sendToApp(IntentExtras.ACCIDENT, accidentInfo);
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Keeps the feedback for upload.
     */
    public synchronized GallevoOperationResult addAccidentFeedback(AccidentFeedback feedback) {
        if (!isSetup) {
            return notSetup("addAccidentFeedback");
        }
        try {
            // The feedback's JSON text is parsed back into an object. Text that fails to parse
            // becomes a GALLEVO_SDK_ERROR result.
            return saveForUpload("accident_feedback", new JSONObject(feedback.toJsonString()));
        } catch (JSONException e) {
            return error(GallevoErrorCode.GALLEVO_SDK_ERROR, e.getMessage());
        }
    }

    /**
     * Keeps the user's word on whether an event of a trip was genuine, for upload.
     */
    public synchronized void addEventOccurrence(String tripId, long timeOffset,
                                                boolean isGenuine, GallevoEventType eventType) {
        // There is no setup check here, and failures go only to the log because the method returns
        // nothing.
        try {
            JSONObject record = new JSONObject();
            record.put("tripId", tripId);
            record.put("timeOffset", timeOffset);
            record.put("eventType", eventType.name());
            record.put("isGenuine", isGenuine);
            saveForUpload("event_feedback", record);
        } catch (JSONException e) {
            Logger.error("Event feedback not saved: " + e.getMessage());
        }
    }

    /**
     * Keeps the user's transport category of a trip, for upload.
     */
    public synchronized void addDriveCategory(String tripId,
                                              GallevoFeedback.DriveCategory driveCategory) {
        try {
            JSONObject record = new JSONObject();
            record.put("tripId", tripId);
            record.put("driveCategory", driveCategory.name());
            saveForUpload("drive_category", record);
        } catch (JSONException e) {
            Logger.error("Drive category not saved: " + e.getMessage());
        }
    }

    /**
     * Writes a debug report (configuration, state and recent log lines) for upload.
     */
    public synchronized GallevoOperationResult uploadDebugData() {
        if (!isSetup) {
            return notSetup("uploadDebugData");
        }
        try {
            JSONObject report = new JSONObject();
            // With org.json, putting a null value removes the key. So a missing session or drive
            // is left out of the report rather than written as null.
            report.put("sdkVersion", Gallevo.getBuildVersion());
            report.put("configuration", configuration.toJson());
            report.put("foreground", settings.isForegroundService);
            report.put("sessionId", settings.getSessionId());
            report.put("activeDriveId", activeDrive == null ? null : activeDrive.driveId);
            report.put("logs", new JSONArray(Logger.getRecentLines()));
            return saveForUpload("debug_report", report);
        } catch (JSONException e) {
            return error(GallevoErrorCode.GALLEVO_SDK_ERROR, e.getMessage());
        }
    }

    /**
     * A confident IN_VEHICLE reading: starts an automatic drive when none is in progress.
     */
    public synchronized void onVehicleActivity(long timestamp) {
        // Vehicle readings count only when the SDK is set up and the saved mode is AUTO_ON.
        if (!isSetup
                || configuration.getGallevoDriveDetectionMode() != GallevoDriveDetectionMode.AUTO_ON) {
            return;
        }
        if (activeDrive == null) {
            beginDrive(null, timestamp, true);
        } else {
            // When a drive is already in progress, whether automatic or app-started, the reading
            // only refreshes the saved last-seen time. That time is where a later resume's gap
            // begins.
            saveActiveDrive(timestamp);
        }
    }

    /**
     * A confident reading of not being in a vehicle: ends an automatic drive.
     */
    public synchronized void onNonVehicleActivity(long timestamp) {
        if (isSetup && activeDrive != null && activeDriveIsAutomatic) {
            // The end time is kept no earlier than the start. For example, a reading at 1000 for a
            // drive that began at 1500 ends it at 1500, and endDrive then marks it invalid.
            endDrive(Math.max(timestamp, activeDrive.startTimeMillis));
        }
    }

    /**
     * This method is not synchronized. It reapplies the saved setup through ServiceStarter, as
     * setup does.
     */
    public void restartDetection() {
        ServiceStarter.getInstance(context).start(context);
    }

    private void beginDrive(String trackingId, long startTime, boolean automatic) {
        activeDrive = new ActiveDriveInfo();
        activeDrive.driveId = UUID.randomUUID().toString();
        activeDrive.startTimeMillis = startTime;
        activeDrive.trackingId = trackingId;
        activeDrive.sessionId = settings.getSessionId();
        activeDriveIsAutomatic = automatic;
        // The drive is saved before the app is told, so the saved copy exists even if delivery
        // fails.
        saveActiveDrive(startTime);
        Logger.log("Drive %s started", activeDrive.driveId);

        DriveStartInfo driveStartInfo = new DriveStartInfo();
        driveStartInfo.driveId = activeDrive.driveId;
        driveStartInfo.startTimeMillis = startTime;
        driveStartInfo.startLocation = activeDrive.currentLocation;
        driveStartInfo.trackingId = trackingId;
        driveStartInfo.sessionId = activeDrive.sessionId;
        sendToApp(IntentExtras.DRIVE_START, driveStartInfo);
    }

    /**
     * The caller must ensure a drive is in progress; every caller checks activeDrive first. A
     * drive counts as valid only if it lasts longer than zero. For example, start 1000 and end
     * 1000 gives isValid false.
     */
    private void endDrive(long endTime) {
        DriveInfo driveInfo = new DriveInfo();
        driveInfo.driveId = activeDrive.driveId;
        driveInfo.startTimeMillis = activeDrive.startTimeMillis;
        driveInfo.endTimeMillis = endTime;
        driveInfo.distanceMeters = activeDrive.distanceMeters;
        driveInfo.isValid = endTime > activeDrive.startTimeMillis;
        if (activeDrive.currentLocation != null) {
            // The waypoints hold at most one point, the last known location.
            driveInfo.waypoints.add(activeDrive.currentLocation);
        }
        driveInfo.trackingId = activeDrive.trackingId;
        driveInfo.sessionId = activeDrive.sessionId;
        Logger.log("Drive %s ended", activeDrive.driveId);
        // Memory and the saved entry are cleared before the callback is sent, so a failed delivery
        // still leaves no drive in progress.
        activeDrive = null;
        activeDriveIsAutomatic = false;
        settings.put(KEY_ACTIVE_DRIVE, null);
        sendToApp(IntentExtras.DRIVE_END, driveInfo);
    }

    /**
     * Saves the drive in progress, with the time it was last known to go on, so that a restarted
     * process can resume it.
     */
    private void saveActiveDrive(long lastSeenMillis) {
        try {
            JSONObject json = new JSONObject();
            json.put("driveId", activeDrive.driveId);
            json.put("startTimeMillis", activeDrive.startTimeMillis);
            json.put("trackingId", activeDrive.trackingId);
            json.put("sessionId", activeDrive.sessionId);
            json.put("automatic", activeDriveIsAutomatic);
            json.put("lastSeenMillis", lastSeenMillis);
            settings.put(KEY_ACTIVE_DRIVE, json.toString());
        } catch (JSONException e) {
            Logger.error("Active drive not saved: " + e.getMessage());
        }
    }

    /**
     * A drive saved by an earlier process goes on: the app gets a drive-resume callback for the
     * gap.
     */
    private void resumeSavedDrive() {
        String saved = settings.get(KEY_ACTIVE_DRIVE);
        // A drive already in memory wins over the saved one. No saved entry means nothing to
        // resume.
        if (activeDrive != null || saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            activeDrive = new ActiveDriveInfo();
            activeDrive.driveId = json.getString("driveId");
            activeDrive.startTimeMillis = json.getLong("startTimeMillis");
            activeDrive.trackingId = json.optString("trackingId", null);
            activeDrive.sessionId = json.optString("sessionId", null);
            activeDriveIsAutomatic = json.getBoolean("automatic");
            // The gap runs from the last saved sighting to now. For example, lastSeenMillis 50000
            // and now 80000 give a gap from 50000 to 80000. The saved last-seen time then moves to
            // 80000.
            long now = System.currentTimeMillis();

            DriveResumeInfo driveResumeInfo = new DriveResumeInfo();
            driveResumeInfo.driveId = activeDrive.driveId;
            driveResumeInfo.startTimeMillis = activeDrive.startTimeMillis;
            driveResumeInfo.trackingId = activeDrive.trackingId;
            driveResumeInfo.sessionId = activeDrive.sessionId;
            driveResumeInfo.driveGapStartTimestampMillis = json.getLong("lastSeenMillis");
            driveResumeInfo.driveGapEndTimestampMillis = now;
            saveActiveDrive(now);
            Logger.log("Drive %s resumed", activeDrive.driveId);
            sendToApp(IntentExtras.DRIVE_RESUME, driveResumeInfo);
        } catch (JSONException e) {
            // A saved entry missing a required field, or one that fails to parse, is discarded.
            // That way the next setup does not try it again.
            Logger.error("Saved drive cannot be resumed: " + e.getMessage());
            activeDrive = null;
            settings.put(KEY_ACTIVE_DRIVE, null);
        }
    }

    private void sendToApp(String kind, Parcelable data) {
        // Without an intent service class name, callbacks are dropped silently.
        if (intentServiceClassName == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, intentServiceClassName);
        // IntentExtras.mark tags the intent with the kind of callback. The Parcelable payload goes
        // under the DATA extra.
        IntentExtras.mark(intent, kind);
        intent.putExtra(IntentExtras.DATA, data);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Logger.error("Cannot deliver " + kind + " to " + intentServiceClassName + ": " + e);
        }
    }

    private GallevoOperationResult saveForUpload(String kind, JSONObject record) {
        // The upload folder is created on first use.
        File folder = new File(new File(context.getFilesDir(), DATA_FOLDER), UPLOAD_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return error(GallevoErrorCode.GALLEVO_SDK_ERROR, "Cannot create " + folder);
        }
        // A random UUID in each name makes every record its own file, so records never overwrite
        // each other.
        File file = new File(folder, kind + "-" + UUID.randomUUID() + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return error(GallevoErrorCode.GALLEVO_SDK_ERROR, e.getMessage());
        }
        Logger.log("Saved %s for upload", file.getName());
        return GallevoOperationResult.createSuccess();
    }

    /**
     * Runs under the engine lock. It drops the drive without a DRIVE_END callback, clears the
     * session and the saved drive, and marks setup as none, which ServiceStarter reads.
     */
    private synchronized void stop() {
        isSetup = false;
        activeDrive = null;
        LocationEventHandler.stop();
        ServiceStarter.getInstance(context).stop(context);
        settings.setSetupState(SettingsStore.SETUP_STATE_NONE);
        settings.put(KEY_ACTIVE_DRIVE, null);
        settings.setSessionId(null);
        context.stopService(new Intent(context, GallevoService.class));
        settings.isForegroundService = false;
        Logger.log("Gallevo torn down");
    }

    private static GallevoOperationResult notSetup(String operation) {
        return error(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call " + operation + " before setup.");
    }

    private static GallevoOperationResult error(GallevoErrorCode code, String message) {
        GallevoOperationResult result = GallevoOperationResult.createError(code, message);
        // Error results pass through the same checkResult that setup applies.
        Validator.checkResult(result);
        return result;
    }

    /**
     * Deletes depth-first, because a folder can only be removed once it is empty. listFiles
     * returns null for a plain file or a missing path, so recursion stops there. Results of delete
     * are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Task for {@link GallevoFeedback#addEventOccurrence}.
     */
    public static final class AddEventOccurrenceTask implements Runnable {
        private final GallevoEngine engine;
        private final String tripId;
        private final long timeOffset;
        private final boolean isGenuine;
        private final GallevoEventType eventType;

        public AddEventOccurrenceTask(GallevoEngine engine, String tripId, long timeOffset,
                                      boolean isGenuine, GallevoEventType eventType) {
            this.engine = engine;
            this.tripId = tripId;
            this.timeOffset = timeOffset;
            this.isGenuine = isGenuine;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            engine.addEventOccurrence(tripId, timeOffset, isGenuine, eventType);
        }
    }

    /**
     * Task for {@link GallevoFeedback#addDriveCategory}.
     */
    public static final class AddDriveCategoryTask implements Runnable {
        private final GallevoEngine engine;
        private final String tripId;
        private final GallevoFeedback.DriveCategory driveCategory;

        public AddDriveCategoryTask(GallevoEngine engine, String tripId,
                                    GallevoFeedback.DriveCategory driveCategory) {
            this.engine = engine;
            this.tripId = tripId;
            this.driveCategory = driveCategory;
        }

        @Override
        public void run() {
            engine.addDriveCategory(tripId, driveCategory);
        }
    }
}
