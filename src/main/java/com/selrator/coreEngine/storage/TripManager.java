/*
 * Keeps one driving trip's record on disk and in memory, and prepares it for upload.
 * updateTripData takes a TripSample, location points, driving events and battery readings and
 * folds them into a lazily loaded TripUpload. It also appends trail and battery lines to separate
 * encrypted CSV files. saveTrip and finishTrip serialize that object to an encrypted JSON file
 * through commit2, and finishing also filters late events, thins the GPS trail and may send the
 * payload to a data exchange receiver before the side files are deleted. The static side scans
 * stored trip files and, for those without a trails file, re-reads, normalizes and rewrites each
 * one before starting TripUploadJobIntentService. Each instance owns one trip's paths, cipher and
 * cached object, and clearTripInfo retires it.
 */
package com.selrator.coreEngine.storage;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.collision.CollisionManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.PermissionHelper;
import com.selrator.coreEngine.driving.TripSample;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.BatteryInfo;
import com.selrator.coreEngine.model2.ClientDetails;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.GpsPoint;
import com.selrator.coreEngine.model2.ProgramInfo;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.model2.TripUploadRequest;
import com.selrator.coreEngine.support.AsyncFileWriter;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ExecutorRegistry;
import com.selrator.coreEngine.support.JsonUtils;
import com.selrator.coreEngine.upload.ResearchItem;
import com.selrator.coreEngine.upload.TripUpload;
import com.selrator.coreEngine.upload2.TripUploadHelper;
import com.selrator.coreEngine.webservices.TripUploadJobIntentService;
import com.selrator.kernel.core.KernelManager;
import com.selrator.callbacks.KernelDataExchangeReceiver;
import com.selrator.kernel.core.model.MessageHeader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to save, edit & fetch Trip Information
 */
public class TripManager {

    private final Context context;
    /**
     * Spacing in milliseconds between GPS points kept in a finished trip's trail. commit2
     * overwrites it with the configured trail frequency times 1000 before thinning, so the initial
     * 15000 only holds until then.
     */
    private long gpsTrailIntervalMs = 15000;//Made it 15 secs as the default values
    private String tripId;//This file Name will be used to collect the Trip Files
    private String tripFilePath;//Encrypted Json File which contains the Trip details
    /**
     * Cached trip object filled by getTripData. Every update and commit works on this single
     * instance, and clearTripInfo drops it.
     */
    private TripUpload tripData; //In-memory Trip object for the current trip
    private String gpsTrailsFilePath;// CSV Path
    private String unencryptedTripFilePath;//Unencrypted copy of the trip Json
    /**
     * Encrypts and decrypts the trip JSON, trails CSV and battery file. The trip JSON is read
     * through openFixedKeyInput and both CSV files through openInputWithStoredIv, while all three
     * are written through openOutput.
     */
    private SecureFileCipher cipher;
    /**
     * Pending asynchronous write of the data exchange file. While it is non-null a further
     * exchange write is skipped, and the listener held in fileTaskCallback resets it to null when
     * the write reports back.
     */
    private AsyncFileWriter fileTask = null;
    private AsyncFileWriter.WriteListener fileTaskCallback = null;
    /**
     * Preferred time zone id from DataStore, loaded on demand. When it equals the device default
     * zone the plain formatter is used; otherwise times are formatted in this zone.
     */
    private String timeZoneId;

    /**
     * Receivers for the finished-trip payload and the onSampleStart notice. They stay null when
     * the manager is built from a NamedFile, so commit2 only logs in that case.
     */
    private KernelDataExchangeReceiver kernelDataExchangeListener;
    private KernelManager.EventListener eventListener;

    /**
     * Creates a manager for an existing trip file
     *
     * @param context Context
     */
    public TripManager(Context context, NamedFile tripInfo) {
        // Derives every path from the stored file: its key becomes tripId and its absolute path
        // the encrypted JSON path, with the trails and unencrypted paths taken from DataPaths for
        // the same NamedFile. No listeners are set, so this form suits re-reading and uploading
        // saved trips.
        this.context = context;
        tripId = tripInfo.getName();
        tripFilePath = tripInfo.getFile().getAbsolutePath();
        gpsTrailsFilePath = DataPaths.getTripTrailsFile(tripInfo);
        unencryptedTripFilePath = DataPaths.getUnencryptedTripJson(tripInfo);
        cipher = new SecureFileCipher();
        CoreLogger.logTagged("TM", "TripManager constructor", "TripFile : " + tripInfo);
    }

    /**
     * Trip Manager constructor
     *
     * @param context
     * @param tripId
     * @param appPath
     * @param receiver
     * @param mEventListener
     */
    public TripManager(Context context, String tripId, String appPath, KernelDataExchangeReceiver receiver, KernelManager.EventListener mEventListener) {
        // Builds all paths from tripId, with the trails CSV placed under appPath. loadTripFiles
        // checks the same getTrailsCsvPath(tripId, appPath) to decide whether a trip is enabled,
        // so both must be given the same appPath.
        this.context = context;
        this.tripId = tripId;
        tripFilePath = DataPaths.getEncryptedJsonPath(tripId);
        gpsTrailsFilePath = DataPaths.getTrailsCsvPath(tripId, appPath); //This is encrypted location
        unencryptedTripFilePath = DataPaths.getUnencryptedPath(tripId);
        cipher = new SecureFileCipher();
        if (receiver != null) {
            kernelDataExchangeListener = receiver;
        }

        if (mEventListener != null) {
            eventListener = mEventListener;
        }

        CoreLogger.logTagged("TM", "TripManager constructor", "TripID : " + tripId + ",App path : " + appPath + ", mKernelDataExchangeListener:" + kernelDataExchangeListener);
    }

    /**
     * Scans the environment directory for non-hidden files ending in .json, compared
     * case-insensitively, and keys each by DataPaths.extractFileKey of its name; if two files give
     * the same key, the later one in listing order wins. A missing directory or a failed listing
     * gives an empty map.
     */
    public static Map<String, NamedFile> loadTripFiles(String appPath) {
        CoreLogger.logTagged("TM", "getTripFiles", "getTripFiles has been called");
        Map<String, NamedFile> tripFiles = new HashMap<>();
        File tripsDirectory = new File(DataPaths.getEnvironmentDir());
        if (tripsDirectory.exists()) {
            File[] files = tripsDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".json"));
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isHidden()) {
                        String fileName = DataPaths.extractFileKey(file.getName());
                        NamedFile namedFile = new NamedFile(file, fileName);
                        // Enabled means the trip still has its trails CSV, which initTrails
                        // creates and finishTrip deletes; uploadUnSubmittedTrips skips enabled
                        // trips.
                        boolean enabled = (new File(DataPaths.getTrailsCsvPath(namedFile.getName(), appPath)).exists());
                        namedFile.setEnabled(enabled);
                        tripFiles.put(fileName, namedFile);
                    }
                }
            }
        }
        return tripFiles;
    }

    /**
     * Uploads the trip data to the server
     *
     * @param context    App Context
     * @param tripManager TripManager
     */
    public synchronized static void uploadTrip2(Context context, TripManager tripManager, boolean isTripStopFlow) {
        // Nothing happens when enforcePermission(false) returns true, which fetchTripData treats
        // as denied, or when the web service is off. The method is static synchronized, so uploads
        // run one at a time; uploadTripFile already holds the same class lock and re-enters it.
        if (!PermissionHelper.enforcePermission(false) && EngineUtils.isWebServiceEnabled(context)) {
            // Reads a fresh copy from the encrypted file rather than the cached tripData, so this
            // also works for managers built from a NamedFile.
            TripUpload tripData = tripManager.fetchTripData(true);

            if (tripData != null) {
                try {
                    CoreLogger.logEntry(true, "TM", "uploadTrip", "tripInfo.getTerminationId() : tripInfo.getTerminationType() : " + tripData.getTripTerminateId() + ", " + tripData.getTripTerminateReason());
                    // Skips a trip whose terminate id and reason are both -1 and whose end time is
                    // less than 5 minutes ago, compared in whole epoch minutes. A trip that ended
                    // 3 minutes ago returns here; one that ended 6 minutes ago goes on. The
                    // skipped trip file is left untouched on disk.
                    if (tripData.getTripTerminateId() == -1 && tripData.getTripTerminateReason() == -1 && (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toMinutes(EngineUtils.parseTime(tripData.getTripEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"))) < 5) {
                        CoreLogger.logEntry(true, "TM", "uploadTrip", "Trip can't be uploaded. Since, it is eligible for trip recovery!!! :" + tripData.getTripId());
                        return;
                    }

                    // don't upload trip that does not have any gps trails
                    if (tripData.getGeoPoints() == null || tripData.getGeoPoints().isEmpty()) {
                        // deleteTrip removes the trip's JSON, trails, battery and unencrypted
                        // files, but removes the side files only when the JSON exists, so the trip
                        // does not come up again in the scan.
                        tripManager.deleteTrip(tripData.getTripId(), true);
                        CoreLogger.logEntry(true, "TM", "uploadTrip", "Deleting the trip, returning and not uploading, as Gps Trails are missing for Trip :" + tripData.getTripId());
                        return;
                    }

                    // don't upload trip that is invalid
                    if (isTripInvalid(tripData)) {
                        // isTripInvalid applies the same minimum distance and duration from the
                        // active configuration as isValidTrip.
                        tripManager.deleteTrip(tripManager.getTripId(), true);
                        CoreLogger.logEntry(true, "TM", "uploadTrip", "Deleting invalid trip, returning and not uploading, :" + tripData.getTripId());
                        return;
                    }

                    // Passes each speed and distance total with 2 places to EngineUtils.roundTo.
                    // It then stamps the current app, device, OS and upload time, with underscores
                    // removed from the three text values.
                    tripData.setMilesAtOrOverMaxSpeed(EngineUtils.roundTo(tripData.getMilesAtOrOverMaxSpeed(), 2));
                    tripData.setDistance(EngineUtils.roundTo(tripData.getDistance(), 2));
                    tripData.setAverageSpeed((float) EngineUtils.roundTo(tripData.getAverageSpeed(), 2));
                    tripData.setMaxSpeed((float) EngineUtils.roundTo(tripData.getMaxSpeed(), 2));
                    tripData.setMobileAppVersion(EngineUtils.removeUnderscores(EngineUtils.getAppVersionName(context)));
                    tripData.setMobileAppDevice(EngineUtils.removeUnderscores(EngineUtils.getDeviceModel()));
                    tripData.setMobileOsVersion(EngineUtils.removeUnderscores(EngineUtils.getOsVersion()));
                    tripData.setTripUploadTs(EngineUtils.currentTimestampW3C());

                    // Fills an empty member device id from the client details access token, as
                    // commit2 and finishTrip also do.
                    if (tripData.getMemberDeviceId() == null || tripData.getMemberDeviceId().length() == 0) {
                        tripData.setMemberDeviceId(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getAccessToken());
                        CoreLogger.logTagged("TM", "uploadTrip", "Fetching blank or null, picking saved ReferenceData from DataStore : " + tripData.getMemberDeviceId());
                    }

                    // Replaces any stored program list with a single ProgramInfo(1).
                    List<ProgramInfo> programInfoList = new ArrayList<>();
                    programInfoList.add(new ProgramInfo(1));

                    tripData.setDeviceProgram(programInfoList);

                    // Total trip miles are copied from the distance after rounding, so both fields
                    // hold the same value.
                    tripData.setTotalTripMiles(tripData.getDistance());

                    tripData.setOverrideType("");

                    // The event count is the sum of six per-type counters. For example, 2 brakes,
                    // 1 acceleration, 0 speeding, 3 locks, 3 unlocks and 0 collisions give 9;
                    // event types without a counter are not included.
                    tripData.setEventCount(tripData.getBrakingCount()
                            + tripData.getAccelerationCount()
                            + tripData.getSpeedingCount()
                            + tripData.getPhoneLockCount()
                            + tripData.getPhoneUnlockCount()
                            + tripData.getCollisionCount());
                    //Set event speeds to 2 decimal points
                    for (int index = 0; index < tripData.getEventDetails().size(); index++) {
                        // Rounds each event's sample speed in place on the same EventDetails
                        // objects that the request serializes.
                        double speed = tripData.getEventDetails().get(index).getSampleSpeed();
                        tripData.getEventDetails().get(index).setSampleSpeed((float) EngineUtils.roundTo(speed, 2));
                    }

                    // Built with the SkipField annotation for the exclusion strategy, whereas
                    // commit2 builds its Gson with KeepField.
                    Gson gson = new GsonBuilder().setExclusionStrategies
                            (new JsonUtils.ConfigurableExclusionStrategy(null, JsonUtils.SkipField.class)).create();

                    String tripJsonNormal = gson.toJson(new TripUploadRequest(tripData));

                    CoreLogger.logTagged("TM", "uploadTrip()", "Info-InfoEx from uploadTrip");
                    // Overwrites the encrypted trip file with the normalized request JSON after
                    // EngineUtils.convertEventToEventEx2 with false. The upload service is then
                    // started with only the trip id.
                    tripManager.writeTripDataToFile(EngineUtils.convertEventToEventEx2(tripJsonNormal, false));

                    TripUploadJobIntentService.startTripUpload(context, tripData.getTripId(), isTripStopFlow);
                } catch (Exception e) {
                    // Any failure during preparation is logged, and the upload service is not
                    // started for that trip.
                    CoreLogger.logEntry(true, "TM", "uploadTrip", "Exception: " + e.getLocalizedMessage());
                }
            } else {
                if (tripManager != null) {
                    CoreLogger.logEntry(true, "TM", "uploadTrip", "tripInfo null - not uploading tripId:" + tripManager.getTripId());
                } else {
                    CoreLogger.logEntry(true, "TM", "uploadTrip", "tripInfo null - not uploading, mgr also null");
                }
            }
        }
    }

    /**
     * Runs only when no upload is in progress, the web service is enabled and the engine mode is
     * not 1. The scan and the uploads then run on a new background thread, so the caller returns
     * at once.
     */
    public static void uploadUnSubmittedTrips(Context context, String appPath) {
        CoreLogger.logEntry(true, "TM", "uploadUnSubmittedTripsAsync", "");
        if (!TripUploadJobIntentService.uploadInProgress
                && EngineUtils.isWebServiceEnabled(context)
                && DrivingEngineManager.getInstance().getEngineMode() != 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CoreLogger.logTagged("TM", "uploadUnSubmittedTripsAsync", "");
                    Map<String, NamedFile> unSubmittedTrips = loadTripFiles(appPath);
                    for (NamedFile tripFile : unSubmittedTrips.values()) {
                        // Trips still holding a trails file are skipped. When shouldDeferUpload
                        // returns true the file is uploaded at once; otherwise it is uploaded only
                        // when hasTripElapsed reports true for that trip key.
                        if (!tripFile.isEnabled()) {
                            if (TripUploadHelper.shouldDeferUpload(context)) {
                                CoreLogger.logEntry(true, "TM", "uploadUnSubmittedTripsSync", "Normal upload");
                                uploadTripFile(context, tripFile);
                            } else {
                                if (TripUploadHelper.hasTripElapsed(context, tripFile.getName())) {
                                    uploadTripFile(context, tripFile);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Appends the given lines to the trip's encrypted battery file, opening the cipher stream in
     * append mode so earlier batches are kept. Closing the PrintWriter also closes the cipher
     * stream. Errors are logged and the lines are lost.
     */
    private void appendToBatteryInfoFile(Context context, String batteryLines, String currentTripIdFile) {
        CoreLogger.logTagged("TM", "appendToBatteryInfoFile", "Method is called");
        File batteryEventsFile = new File(DataPaths.getBatteryEventFile(context, currentTripIdFile));
        CipherOutputStream cout = null;
        try {
            cout = cipher.openOutput(batteryEventsFile, true);
            PrintWriter pw = new PrintWriter(cout);
            pw.print(batteryLines);
            pw.close();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "appendToBatteryInfoFile", "Exception while encrypting battery info : " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (cout != null) {
                try {
                    cout.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "appendToBatteryInfoFile", "IOException handling CipherOutputStream : " + ex.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * Prepares a string which represents a transition in the battery information
     *
     * @param context
     * @param batteryInfoList
     */
    private void addBatteryEventInfo(Context context, List<BatteryInfo> batteryInfoList, String tripId) {
        CoreLogger.logEntry(true, "TM", "addBatteryEventInfo", "Method has been called");
        // Each reading becomes one line of location, level, charging and timestamp.
        // getBatteryEventsFromFile splits on commas and rejoins the first two fields as the
        // location, so the location must hold exactly one comma and the timestamp lands in the
        // fifth field. An empty or null list writes nothing.
        if (batteryInfoList != null && batteryInfoList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (BatteryInfo batteryInfo : batteryInfoList) {
                stringBuilder.append(batteryInfo.getBatteryEventLocation());
                stringBuilder.append(",");
                stringBuilder.append(batteryInfo.getBatteryLevel());
                stringBuilder.append(",");
                stringBuilder.append(batteryInfo.isBatteryChargingStatus());
                stringBuilder.append(",");
                stringBuilder.append(batteryInfo.getTimeStamp());
                stringBuilder.append("\n");
            }
            if (stringBuilder.length() > 0) {
                appendToBatteryInfoFile(context, stringBuilder.toString(), tripId);
            }
        }
    }

    /**
     * Picks a bucket one unit wide from the absolute value of event.getMaxSpeed: below 1 goes to
     * bucket 0, 1 up to 2 to bucket 1, and so on, with 10 or more in bucket 10, so the histogram
     * needs 11 slots. Values under 0.1 also end in bucket 0 because i starts there. For a value of
     * -3.4 and a distance of 1234, bucket 3 grows by roundTo(1.234, 1).
     */
    private void updateBrakeHistogram(TripSummary tripData, DrivingEvent event) {
        CoreLogger.logEntry(true, "TM", "updateBrakeHistogram", "");

        int i = 0;
        float brakeValue = Math.abs(event.getMaxSpeed());

        if (brakeValue >= 0.1 && brakeValue < 1) {
            i = 0;
        } else if (brakeValue >= 1 && brakeValue < 2) {
            i = 1;
        } else if (brakeValue >= 2 && brakeValue < 3) {
            i = 2;
        } else if (brakeValue >= 3 && brakeValue < 4) {
            i = 3;
        } else if (brakeValue >= 4 && brakeValue < 5) {
            i = 4;
        } else if (brakeValue >= 5 && brakeValue < 6) {
            i = 5;
        } else if (brakeValue >= 6 && brakeValue < 7) {
            i = 6;
        } else if (brakeValue >= 7 && brakeValue < 8) {
            i = 7;
        } else if (brakeValue >= 8 && brakeValue < 9) {
            i = 8;
        } else if (brakeValue >= 9 && brakeValue < 10) {
            i = 9;
        } else if (brakeValue >= 10) {
            i = 10;
        }
        tripData.getBrakeHistogram()[i] += (float) EngineUtils.roundTo(event.getDistance() / 1000.0, 1);
    }

    /**
     * Copies the sample's running totals onto the cached trip, replacing earlier values rather
     * than adding to them, so each call reflects the latest sample. A null trip aborts with only a
     * log entry.
     */
    private void updateTripFromSample(TripSample tripSample) {
        TripSummary tripData = getTripData();
        if (tripData == null) {
            CoreLogger.logEntry(true, "TM", "updateTripData", "Returning without saving,tripData being null");
            return;
        }
        if (timeZoneId == null) {
            timeZoneId = DataStore.getPrefTimeZone(context);
        }
        CoreLogger.logEntry(true, "TM", "updateTripData", "Updating trip object");
        tripData.setMemberDeviceId(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getAccessToken());
        tripData.setTripStartLocation(tripSample.getSensorName());
        tripData.setTripEndLocation(tripSample.getSessionId());

        // The end time is formatted from getDuration and the start time from getEndTime. The
        // device zone is used when it matches the preferred zone; otherwise the preferred zone is
        // used.
        if (TimeZone.getDefault().getID().equalsIgnoreCase(timeZoneId)) {
            tripData.setTripEndTime(EngineUtils.formatTime(tripSample.getDuration(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            tripData.setTripStartTime(EngineUtils.formatTime(tripSample.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        } else {
            tripData.setTripEndTime(EngineUtils.formatTimeInZone(tripSample.getDuration(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", timeZoneId));
            tripData.setTripStartTime(EngineUtils.formatTimeInZone(tripSample.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", timeZoneId));
        }

        tripData.setIdleTime(tripSample.getStartTime());
        tripData.setStopCount(tripSample.getStopCount());
        tripData.setDistance(tripSample.getPeakSpeed());
        // Duration is the difference of those same two sample values; for example, 1,000,600,000
        // minus 1,000,000,000 gives 600,000.
        tripData.setDuration(tripSample.getDuration() - tripSample.getEndTime());
        tripData.setAverageSpeed(tripSample.getSpeedVariance());
        tripData.setMaxSpeed(tripSample.getStartAltitude());
        tripData.setSpeedingDistance(tripSample.getSpeedingDistance());
        tripData.setNightDistance(tripSample.getNightDistance());
        tripData.setHighwayDistance(tripSample.getHighwayDistance());
        tripData.setStartBatteryLevel(tripSample.getEndAltitude());
        tripData.setEndBatteryLevel(tripSample.getAltitudeGain());
        CoreLogger.logTagged("TM", "updateTripData", "startBatteryLevel set to : " + tripSample.getEndAltitude() + "endBatteryLevel set to : " + tripSample.getAltitudeGain());
        tripData.setMobileUsageDuration(tripSample.getMobileUsageDuration());
        tripData.setGpsSampleCount(tripSample.getGpsSampleCount());
        // Rounds each spectrum value with one place inside the array returned by the sample, and
        // stores that same array as the speed histogram.
        double[] speedSamples = tripSample.getSpectrum();
        for (int i = 0; i < speedSamples.length; i++) speedSamples[i] = EngineUtils.roundTo(speedSamples[i], 1);
        tripData.setSpeedHistogram(speedSamples);
    }

    /**
     * Writes the data exchange payload of the trip to its exchange file, unless that file already exists
     *
     * @param data
     * @param tripId
     */
    private void writeDataAndSendDataExchangeCallback(String data, String tripId) {
        // Writes the data only when the exchange file does not exist yet and no earlier write is
        // pending; otherwise the data is dropped. The write runs on the shared data exchange
        // executor.
        CoreLogger.logTagged("TM", "writeDataAndSendDataExchangeCallback", "trip ID :" + tripId);
        try {
            String tripExchangeFilePath = DataPaths.getTripSummaryExchangeFile(tripId);
            fileTaskCallback = success -> {
                // When the write reports back, the listener detaches itself and clears fileTask,
                // which lets a later exchange write start.
                fileTask.removeListener(fileTaskCallback);
                fileTask = null;
            };

            if (!new File(tripExchangeFilePath).exists()) {
                if (fileTask == null) {
                    fileTask = AsyncFileWriter.getWriter(tripExchangeFilePath, ExecutorRegistry.getDataExchangeExecutor());
                    fileTask.addListener(fileTaskCallback);
                    fileTask.writeAsync(data, false);
                }
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "writeDataAndSendDataExchangeCallback", "Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Adds information about trip trails to the trailsFile which is used for trip recovery later
     *
     * @param tripTrails
     */
    private void addTripTrials(List<LocationPoint> tripTrails) {
        // Walks the points in order. A run of points with flag 8 is dropped, and the first
        // unflagged point after it takes the time of the run's first point: flagged points at 100
        // and 110 followed by an unflagged one at 120 give that point time 100. Only unflagged
        // points with speed 2.75 or more are written to the trails CSV and added to the trip's geo
        // points.
        List<LocationPoint> gpsTrialsList = new ArrayList<>();
        CoreLogger.logTagged("TM", "addTripTrials", "addTripTrials has been called");
        StringBuilder stringBuilder = new StringBuilder();
        LocationPoint filteredTrip = null;
        for (LocationPoint point : tripTrails) {
            if (point.hasFlag(8)) {
                if (null == filteredTrip) {
                    filteredTrip = point;
                }
            } else {
                if (null != filteredTrip) {
                    point.setTime(filteredTrip.getTime());
                    filteredTrip = null;
                }
                if (point.getSpeed() >= 2.75F) {
                    Location location = point.getLocation();
                    // The column order time, lat, lon, speed, accuracy, altitude, bearing must
                    // match the indexes parsed in getGpsTrailsFromFile.
                    stringBuilder.append(location.getTime());
                    stringBuilder.append(",");
                    stringBuilder.append(location.getLatitude());
                    stringBuilder.append(",");
                    stringBuilder.append(location.getLongitude());
                    stringBuilder.append(",");
                    stringBuilder.append(point.getSpeed());
                    stringBuilder.append(",");
                    stringBuilder.append(location.getAccuracy());
                    stringBuilder.append(",");
                    stringBuilder.append(location.getAltitude());
                    stringBuilder.append(",");
                    stringBuilder.append(location.getBearing());
                    stringBuilder.append("\n");

                    gpsTrialsList.add(point);
                }
            }
        }
        // Nothing is written when no point passed the filter; otherwise the whole batch goes out
        // in one encrypted append.
        if (stringBuilder.length() > 0) {
            appendToGpsTrialsFile(stringBuilder.toString());
        }

        CoreLogger.logTagged("TM", "addTripTrials", "Setting Location Details to DEMTripInfo Object");
        TripSummary tripData = getTripData();

        // The same filtered points are added to the in-memory geo point list, so the list and the
        // CSV grow together during a trip.
        if (tripData != null) {
            List<GpsPoint> gpsPoints = tripData.getGeoPoints();
            if (timeZoneId == null) {
                timeZoneId = DataStore.getPrefTimeZone(context);
            }
            for (LocationPoint tripTrial : gpsTrialsList) {
                GpsPoint gpsPoint = new GpsPoint();
                Location location = tripTrial.getLocation();
                if (timeZoneId.equalsIgnoreCase(null)) {
                    timeZoneId = DataStore.getPrefTimeZone(context);
                }

                if (TimeZone.getDefault().getID().equalsIgnoreCase(timeZoneId)) {
                    gpsPoint.setTime(EngineUtils.formatTime(location.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                } else {
                    gpsPoint.setTime(EngineUtils.formatTimeInZone(location.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", timeZoneId));
                }

                // Both the formatted string and the raw epoch milliseconds are kept, because
                // commit2 thins the trail by the raw timestamp.
                gpsPoint.setTimestamp(location.getTime());

                gpsPoint.setPosition(location.getLatitude() + "," + location.getLongitude());

                gpsPoint.setLatitude(location.getLatitude());
                gpsPoint.setLongitude(location.getLongitude());
                gpsPoint.setSpeed(tripTrial.getSpeed());
                gpsPoint.setAccuracy((int) location.getAccuracy());
                gpsPoint.setAltitude(location.getAltitude());
                gpsPoint.setBearing(location.getBearing());

                gpsPoints.add(gpsPoint);
            }
        }
    }

    /**
     * Persists the in-memory Tripdata
     *
     * @param isTripFinishing
     */
    private void commit2(boolean isTripFinishing, boolean isTripStopFlow) {
        // Serializes the cached trip and overwrites the encrypted trip file. With isTripFinishing
        // it also filters late events and battery readings, thins the GPS trail, and adds research
        // data and device details. With isTripStopFlow on a valid trip it sends the payload to the
        // data exchange receiver. If building the richer JSON throws, the plain serialization is
        // still written.
        CoreLogger.logEntry(true, "TM", "commit", "isFinishing: " + isTripFinishing);
        if (tripData != null) {

            if (isTripFinishing) {
                String appVersionName = EngineUtils.getVersionName();
                tripData.setDemVersion(appVersionName);
                CoreLogger.logEntry(true, "TM", "commit", "DE_V : " + appVersionName);
            }

            List<EventDetails> eventDetailsList = tripData.getEventDetails();

            // Drops the listed event types that happened after the trip end time
            if (isTripFinishing && eventDetailsList != null && eventDetailsList.size() > 0) {
                List<EventDetails> list = new ArrayList<>();
                list.addAll(eventDetailsList);
                long terminationTime = EngineUtils.parseTime(tripData.getTripEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                for (EventDetails details : eventDetailsList) {
                    if (details.getType() == 101 || details.getType() == 102 || details.getType() == 10104
                            || details.getType() == 10103 || details.getType() == 103) {
                        if (EngineUtils.parseTime(details.getStartTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > terminationTime) {

                            if (details.getType() == 101) {
                                tripData.setPhoneLockCount(tripData.getPhoneLockCount() - 1);
                            }

                            if (details.getType() == 102) {
                                tripData.setPhoneUnlockCount(tripData.getPhoneUnlockCount() - 1);
                            }

                            list.remove(details);
                        }
                    }
                }
                tripData.setEventDetails(list);
            }

            // This Gson, configured with the KeepField strategy, is reused below for the upload
            // request and the message header.
            Gson gson = new GsonBuilder().setExclusionStrategies
                    (new JsonUtils.ConfigurableExclusionStrategy(null, JsonUtils.KeepField.class)).create();

            String tripJsonNormal = gson.toJson(tripData);

            String tripJsonWithoutGpsTrailsIfWhenTripFinishing = tripJsonNormal;

            List<GpsPoint> gpsPointList = tripData.getGeoPoints();
            JSONArray array = null;
            if (isTripFinishing && gpsPointList != null && gpsPointList.size() > 0) {
                CoreLogger.logTagged("TM", "commit", "Adding the GPS trials here");
                array = new JSONArray();
                try {

                    Gson gsonForGpsTrail = new Gson();
                    String previousTripJson = "";
                    //Building GPS Trail in given Interval
                    gpsTrailIntervalMs = InternalConfigurationManager.getInternalConfiguration(context).getGpsTrailFrequency() * 1000;
                    long diff = 0;
                    if (gpsTrailIntervalMs > 0) {
                        for (GpsPoint point :
                                gpsPointList) {
                            long pointTime = point.getTimestamp();
                            if (pointTime - diff >= gpsTrailIntervalMs) {
                                previousTripJson = gsonForGpsTrail.toJson(point);
                                array.put(new JSONObject(previousTripJson));
                                diff = pointTime;
                            }
                        }
                        String lastJson = gsonForGpsTrail.toJson(gpsPointList.get(gpsPointList.size() - 1));
                        if (!previousTripJson.equalsIgnoreCase(lastJson)) {
                            array.put(new JSONObject(lastJson));
                        }
                    } else {
                        for (GpsPoint point :
                                gpsPointList) {
                            array.put(new JSONObject(gsonForGpsTrail.toJson(point)));
                        }
                    }

                    // The thinned array replaces the geoPoint field before the JSON is read back
                    // into a separate TripUpload copy.
                    JSONObject gsonJsonObject = new JSONObject(tripJsonNormal);
                    gsonJsonObject.put("geoPoint", array);
                    tripJsonWithoutGpsTrailsIfWhenTripFinishing = gsonJsonObject.toString();
                    CoreLogger.logTagged("TM", "commit", "isFinishing: " + isTripFinishing + ", trip data found");
                } catch (JSONException e) {
                    e.printStackTrace();
                    CoreLogger.logTagged("TM", "commit", "JSONException :" + e.getLocalizedMessage());
                }
            }
            // Default payload when anything below throws: the plain serialization without the
            // finishing-only additions.
            String finalJsonToUpload = tripJsonNormal;
            try {
                TripUpload tripInfoEx = JsonUtils.fromJson(TripUpload.class, tripJsonWithoutGpsTrailsIfWhenTripFinishing);

                CoreLogger.logTagged("TM", "commit", "Creating DEMTripInfoEx object");

                if (isTripFinishing) {
                    // Battery readings are read from the encrypted battery file here, before
                    // finishTrip deletes it. Readings stamped after the trip end are dropped with
                    // the same copy-and-remove pattern used for events, and an empty result leaves
                    // the copy's battery list unchanged.
                    List<BatteryInfo> batteryInfoList = getBatteryEventsFromFile(context);

                    //Filtering battery events for battery list greater than end time
                    if (batteryInfoList != null && batteryInfoList.size() > 0) {
                        List<BatteryInfo> list = new ArrayList<>();
                        list.addAll(batteryInfoList);
                        long terminationTime = EngineUtils.parseTime(tripData.getTripEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                        for (BatteryInfo batteryInfo :
                                batteryInfoList) {
                            if (EngineUtils.parseTime(batteryInfo.getTimeStamp(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > terminationTime) {
                                list.remove(batteryInfo);
                            }
                        }

                        tripInfoEx.setBatteryEventInfo(list);
                    }

                    tripInfoEx.setMobileAppVersion(EngineUtils.getAppVersionName(context));
                    tripInfoEx.setMobileAppDevice(EngineUtils.getDeviceModel());
                    tripInfoEx.setMobileOsVersion(EngineUtils.getOsVersion());
                    // The terminate reason is taken from DataStore at finish time, replacing any
                    // value the trip held.
                    tripInfoEx.setTripTerminateReason(DataStore.getTerminationType(context));
                    if (tripInfoEx.getMemberDeviceId() == null || tripInfoEx.getMemberDeviceId().length() == 0) {
                        tripInfoEx.setMemberDeviceId(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getAccessToken());
                        CoreLogger.logTagged("TM", "commit", "Fetching blank or null, picking saved ReferenceData from DataStore : " + tripInfoEx.getMemberDeviceId());
                    }

                    List<ProgramInfo> programInfoList = new ArrayList<>();
                    programInfoList.add(new ProgramInfo(1));
                    tripInfoEx.setDeviceProgram(programInfoList);
                    tripInfoEx.setOverrideType("");
                }

                // Runs on every commit, finishing or not. Total miles mirror the distance, and the
                // event count sums the six counters of the cached trip, which already include the
                // late-event decrements above.
                tripInfoEx.setTotalTripMiles(tripInfoEx.getDistance());
                tripInfoEx.setEventCount(tripData.getBrakingCount()
                        + tripData.getAccelerationCount()
                        + tripData.getSpeedingCount()
                        + tripData.getPhoneLockCount()
                        + tripData.getPhoneUnlockCount()
                        + tripData.getCollisionCount());

                // Collision events from CollisionManager are appended to the copy's event list
                // only; the cached trip is left unchanged.
                if (InternalConfigurationManager.getInternalConfiguration(context).isCollisionDetectionEnabled()) {
                    List mCollisionEventDetailsList = CollisionManager.getInstance().getCollisionEventExList();
                    if (mCollisionEventDetailsList != null && mCollisionEventDetailsList.size() > 0) {
                        CoreLogger.logTagged("TM", "commit() - Add Collision", "Collision Event List Size  : " + mCollisionEventDetailsList.size());
                        tripInfoEx.getEventExDetails().addAll(mCollisionEventDetailsList);
                    }
                } else {
                    CoreLogger.logTagged("TM", "commit() - Add Collision", " Collision: Collision Detection is disabled");
                }

                // A valid trip carries the stored research items and clears them from DataStore.
                // An invalid trip instead files its current ids into the invalid list through
                // storeLastTripIndex, to be reported with the next valid trip.
                if (isTripFinishing && context != null) {
                    if (isValidTrip((TripSummary) tripData)) {
                        tripInfoEx.setResearchData(buildUnprocessedTripList(context));
                    } else {
                        storeLastTripIndex(context);
                    }
                }

                //To add / update GPS Trails
                try {
                    // When finishing, convertEventToEventEx2 with true reshapes the request JSON,
                    // and the thinned trail is put back under tripSummaryUpload.geoPoint so the
                    // written file holds it. If that key is missing, getJSONObject throws and
                    // finalJsonToUpload keeps its last assigned value.
                    String jsonWithEventDetails = gson.toJson(new TripUploadRequest(tripInfoEx));
                    finalJsonToUpload = jsonWithEventDetails;

                    if (isTripFinishing) {
                        finalJsonToUpload = EngineUtils.convertEventToEventEx2(jsonWithEventDetails, true);
                    }

                    if (array != null) {
                        JSONObject jsonObject = new JSONObject(finalJsonToUpload);
                        JSONObject tripJson = jsonObject.getJSONObject("tripSummaryUpload");
                        tripJson.put("geoPoint", array);
                        finalJsonToUpload = jsonObject.toString();
                    }
                } catch (Exception e) {
                    CoreLogger.logEntry(true, "TM", "commit", "Exception while preparing the finalJsonToUpload, Exception :" + e.getLocalizedMessage());
                }

                // Only a stop-flow commit of a valid trip builds the exchange payload.
                if (isTripStopFlow && isValidTrip((TripSummary) tripData)) {
                    CoreLogger.logTagged("TM", "commit", "mKernelDataExchangeListener != null, sending the onReceiveDataExchange callback");

                    String headerWithComp;

                    //getting access token
                    ClientDetails mClientDetails = DrivingEngineManager.ClientDetailsProvider.getClientDetails();

                    if (mClientDetails != null) {
                        // A missing client gives empty user and device ids in the header.
                        MessageHeader mMessageHeader = new MessageHeader(mClientDetails.getUserId(), mClientDetails.getDeviceId(), String.valueOf(System.currentTimeMillis()), "MB-DE-MSG0002");
                        headerWithComp = gson.toJson(mMessageHeader);
                    } else {
                        MessageHeader mMessageHeader = new MessageHeader("", "", String.valueOf(System.currentTimeMillis()), "MB-DE-MSG0002");
                        headerWithComp = gson.toJson(mMessageHeader);
                    }

                    // Strips the outer braces so the trip payload can be merged with the header
                    StringBuilder builder = new StringBuilder(finalJsonToUpload);
                    builder.deleteCharAt(0);
                    builder.deleteCharAt(builder.length() - 1);

                    // The result is finalJsonToUpload with a tripSummaryMetaData member placed
                    // first: {"tripSummaryUpload":{...}} becomes
                    // {"tripSummaryMetaData":{header},"tripSummaryUpload":{...}}. This relies on
                    // finalJsonToUpload being a single JSON object.
                    StringBuilder callBackResponse = new StringBuilder();
                    callBackResponse.append("{");
                    callBackResponse.append("\"");
                    callBackResponse.append("tripSummaryMetaData");
                    callBackResponse.append("\"");
                    callBackResponse.append(":");
                    callBackResponse.append(headerWithComp);
                    callBackResponse.append(",");
                    callBackResponse.append(builder);
                    callBackResponse.append("}");
                    // Both the receiver callback and the raw file copy require data exchange to be
                    // enabled; the raw copy also needs developer mode and raw data collection.
                    if (InternalConfigurationManager.getInternalConfiguration(context).isDataExchangeEnabled()) {
                        if (kernelDataExchangeListener != null) {
                            kernelDataExchangeListener.onData(new JSONObject(callBackResponse.toString()), tripId, 1, -1.0F);
                        } else {
                            CoreLogger.logTagged("TM", "commit", "isTripStopFlow: " + isTripStopFlow + ", mKernelDataExchangeListener:" + kernelDataExchangeListener + ", isDataExchangeEnabled:" + InternalConfigurationManager.getInternalConfiguration(context).isDataExchangeEnabled());
                        }

                        if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() &&
                                ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                            writeDataAndSendDataExchangeCallback(callBackResponse.toString(), tripData.getTripId());
                        }
                    }

                    CoreLogger.logTagged("TM", "commit", "isTripStopFlow: " + isTripStopFlow + ", " + "DataStore.getLatestUnProcessTripId(mContext)" + DataStore.getLatestUnProcessTrip(context) + ", mTripData.getTripID() :" + tripData.getTripId() + ", " + "mEventListener :" + eventListener);
                    // onSampleStart fires only when this trip is the stored latest unprocessed
                    // trip and receives a copy of the trip. Clearing that marker afterwards makes
                    // it fire once per trip.
                    if (tripData.getTripId().equals(DataStore.getLatestUnProcessTrip(context))
                            && eventListener != null) {
                        eventListener.onSampleStart(EngineUtils.copyTripInfo(tripData));
                        DataStore.setLatestUnProcessTrip(context, "");
                    }
                } else {
                    CoreLogger.logTagged("TM", "commit", "isTripStopFlow: " + isTripStopFlow + ", " + "mKernelDataExchangeListener:" + kernelDataExchangeListener);
                }
            } catch (Exception e) {
                CoreLogger.logTagged("TM", "commit", "Exception :" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            CoreLogger.logTagged("TM", "commit", "Writing the Trip JSON to the encrypted file");

            // Overwrites the encrypted trip file on every commit, so the file always holds the
            // latest full state.
            writeTripDataToFile(finalJsonToUpload);

            if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() &&
                    ConfigValidator.getActiveConfiguration().isEnableRawDataCollection()) {
                CoreLogger.logTagged("TM", "commit", "Writing the Trip JSON to the unencrypted file");
                // The readable copy is written only in developer mode with raw data collection
                // enabled.
                writeTripDataToFileWithoutEncryption(unencryptedTripFilePath, finalJsonToUpload);
            }
        } else {
            CoreLogger.logEntry(true, "TM", "commit", "isFinishing: " + isTripFinishing + "trip data found to be null");
        }
    }

    /**
     * To Check a trip is valid or not
     *
     * @param tripInfo
     * @return
     */
    public static boolean isValidTrip(TripSummary tripInfo) {
        // A trip is valid unless it is null or its distance or duration falls below the active
        // configuration's minimums. With minimums of 0.5 and 60, a trip of 2.0 and 45 is invalid
        // because of its duration.
        boolean isValid = true;
        if (tripInfo != null) {
            if (tripInfo.getDistance() < ConfigValidator.getActiveConfiguration().getMinTripRecordDistance()
                    || tripInfo.getDuration() < ConfigValidator.getActiveConfiguration().getMinTripRecordTime()) {
                isValid = false;
                CoreLogger.logTagged("TM", "isValidTrip", "Trip is VALID: " + isValid
                        + ",  getDistanceCovered():" + tripInfo.getDistance()
                        + ", getDuration(): " + tripInfo.getDuration());
            }
        } else {
            isValid = false;
            CoreLogger.logEntry(true, "TM", "isValidTrip", "Trip is INVALID, mTripData null");
        }
        return isValid;
    }

    private static boolean isTripInvalid(TripUpload tripInfo) {
        // Uses the same thresholds as isValidTrip, but a null trip counts as not invalid, so
        // callers must check for null themselves, as uploadTrip2 does.
        boolean isInvalid = false;
        if (tripInfo != null) {
            if (tripInfo.getDistance() < ConfigValidator.getActiveConfiguration().getMinTripRecordDistance()
                    || tripInfo.getDuration() < ConfigValidator.getActiveConfiguration().getMinTripRecordTime()) {
                isInvalid = true;
            }
        }
        CoreLogger.logTagged("TM", "isTripInvalid", "Trip is Invalid: " + isInvalid);
        return isInvalid;
    }

    /**
     * Stores the last trip id together with the last discontinued trip ids and resets both
     *
     * @param context
     */
    private void storeLastTripIndex(Context context) {
        // Joins the current drive detection info with the stop reason, using -1,-1 when no reason
        // is stored, so T1 becomes T1,-1,-1. It adds that to the invalid list and then clears both
        // values, so buildUnprocessedTripList later reports it as invalid.
        String unProcessedTripIds = DataStore.getCurrentDriveDetectionInfo(context);
        String discontinuedTripIds = DataStore.getTripStopReason(context);
        if (TextUtils.isEmpty(discontinuedTripIds)) {
            discontinuedTripIds = "-1,-1";
        }
        unProcessedTripIds = unProcessedTripIds + "," + discontinuedTripIds;
        DataStore.addInvalidTripInfo(context, unProcessedTripIds);
        DataStore.clearCurrentDriveDetectionInfo(context);
        DataStore.setTripStopReason(context, "");
    }

    /**
     * Collects the stored trip ids as research items and clears them from the store
     *
     * @param context
     * @return
     */
    private List<ResearchItem> buildUnprocessedTripList(Context context) {

        // Reads three stored sets in order, tags each entry with a TripPointStatus ordinal, and
        // clears each set right after reading, so every entry is reported once. Reordering that
        // enum changes the type numbers that are sent.
        List<ResearchItem> researchTripsList = new ArrayList<>();
        //Unprocessed Shallow Trips
        Set<String> tmpRestListData = DataStore.getFalseDriveDetectionInfoList(context);

        for (String data : tmpRestListData) {
            ResearchItem item = new ResearchItem();
            item.setType(ApiConfig.TripPointStatus.tp_false.ordinal());
            item.setValue(data);
            researchTripsList.add(item);
        }

        DataStore.clearFalseDriveDetectionInfoList(context);

        //Trips which are invalid
        Set<String> invalidTripIds = DataStore.getInvalidTripInfoList(context);

        for (String data : invalidTripIds) {
            ResearchItem item = new ResearchItem();
            item.setType(ApiConfig.TripPointStatus.tp_inval.ordinal());
            item.setValue(data);
            researchTripsList.add(item);
        }

        DataStore.clearInvalidTripInfoList(context);

        //Unprocessed trips
        Set<String> unprocessedTripIds = DataStore.getUnprocessedTripInfoList(context);
        for (String data : unprocessedTripIds) {
            ResearchItem item = new ResearchItem();
            item.setType(ApiConfig.TripPointStatus.tp_unprocessed.ordinal());
            item.setValue(data);
            researchTripsList.add(item);
        }

        DataStore.clearUnprocessedTripInfoList(context);

        //Latest trip and discontinued trip info
        String lastTripId = DataStore.getCurrentDriveDetectionInfo(context);
        String lastDiscontinuedTripId = DataStore.getTripStopReason(context);

        // The latest trip entry is added only when both the id and the stop reason are non-empty,
        // but both are cleared either way.
        if (!TextUtils.isEmpty(lastTripId) && !TextUtils.isEmpty(lastDiscontinuedTripId)) {
            ResearchItem item = new ResearchItem();
            item.setType(ApiConfig.TripPointStatus.tp_val.ordinal());
            item.setValue(lastTripId + "," + lastDiscontinuedTripId);
            researchTripsList.add(item);
        }

        //Resetting the latest discontinued and unprocessed trip info after adding into the list
        DataStore.clearCurrentDriveDetectionInfo(context);
        DataStore.setTripStopReason(context, "");


        return researchTripsList;
    }

    private static synchronized void uploadTripFile(Context context, NamedFile tripFile) {
        // Builds a manager for a stored file and uploads it outside the stop flow, while holding
        // the class lock that uploadTrip2 re-enters.
        TripManager mTripManager = new TripManager(context, tripFile);
        uploadTrip2(context, mTripManager, false);
    }

    private void updateBrakeEventsHistogram(TripSummary tripData, DrivingEvent event) {
        CoreLogger.logEntry(true, "TM", "updateBrakeEventsHistogram", "");
        // Counts events from 6 upward in six buckets: 6 to 7 stays in bucket 0, 7 to 8 goes to 1,
        // 8 to 9 to 2, 9 to 10 to 3, 10 to 17 to 4, and 17 or more to 5. A value of 12 increments
        // bucket 4, while 5.9 is not counted.
        float brakeValue = Math.abs(event.getMaxSpeed());

        int i = 0;
        if (brakeValue >= 7 && brakeValue < 8) {
            i = 1;
        } else if (brakeValue >= 8 && brakeValue < 9) {
            i = 2;
        } else if (brakeValue >= 9 && brakeValue < 10) {
            i = 3;
        } else if (brakeValue >= 10 && brakeValue < 17) {
            i = 4;
        } else if (brakeValue >= 17) {
            i = 5;
        }
        if (brakeValue >= 6) {
            tripData.getBrakeEventsHistogram()[i]++;
        }
    }

    /**
     * Writes the trip json to a file without encryption
     *
     * @param filePath file path in which the trip is written
     * @param data     trip json
     */
    private void writeTripDataToFileWithoutEncryption(String filePath, String data) {
        // Creates the parent folders and the file as needed, then truncates any existing content
        // and writes the bytes in the platform default charset.
        File tripDataFile = new File(filePath);
        FileOutputStream outputStream = null;
        try {
            if (!tripDataFile.getParentFile().exists()) {
                tripDataFile.getParentFile().mkdirs();
            }

            if (!tripDataFile.exists()) {
                tripDataFile.createNewFile();
            }
            outputStream = new FileOutputStream(tripDataFile);
            outputStream.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "TM", "writeTripDataToFileWithoutEncryption", "IOException :" + e.getLocalizedMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "writeTripDataToFileWithoutEncryption", "IOException handling FileOutputStream:" + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Handles new driving events that are detected during the trip
     *
     * @param drivingEvents
     */
    private void addEvents(List<DrivingEvent> drivingEvents) {
        // Adds each event to the cached trip's event list, formatted in the preferred zone. Type 2
        // events also update both brake histograms and type 4 events both acceleration histograms;
        // calculateEventCount then adds the counters for the whole batch.
        if (drivingEvents != null && drivingEvents.size() > 0) {
            TripSummary tripData = getTripData();
            CoreLogger.logTagged("TM", "addEvents", "Adding Event Details to DEMTripInfo object");
            List<EventDetails> eventsList = tripData.getEventDetails();
            if (timeZoneId == null) {
                timeZoneId = DataStore.getPrefTimeZone(context);
            }
            for (DrivingEvent event : drivingEvents) {
                eventsList.add(EngineUtils.fromPhoneEventInZone(event, timeZoneId));
                if (event.getEventType() == 2) {
                    updateBrakeHistogram(tripData, event);
                    updateBrakeEventsHistogram(tripData, event);
                } else if (event.getEventType() == 4) {
                    updateAccelerationHistogram(tripData, event);
                    updateAccelerationEventsHistogram(tripData, event);
                }
            }
            calculateEventCount(drivingEvents);
        } else {
            CoreLogger.logEntry(true, "TM", "addEvents", "events object is null or empty!!!");
        }
    }

    private void updateAccelerationEventsHistogram(TripSummary tripData, DrivingEvent event) {
        CoreLogger.logEntry(true, "TM", "updateAccelerationEventsHistogram", "");
        // Uses the same buckets as updateBrakeEventsHistogram on the acceleration events
        // histogram: 8.2 increments bucket 2, and values below 6 are ignored.
        float accValue = Math.abs(event.getMaxSpeed());
        int i = 0;
        if (accValue >= 7 && accValue < 8) {
            i = 1;
        } else if (accValue >= 8 && accValue < 9) {
            i = 2;
        } else if (accValue >= 9 && accValue < 10) {
            i = 3;
        } else if (accValue >= 10 && accValue < 17) {
            i = 4;
        } else if (accValue >= 17) {
            i = 5;
        }
        if (accValue >= 6) {
            tripData.getAccelerationEventsHistogram()[i]++;
        }
    }

    private void calculateEventCount(List<DrivingEvent> drivingEvents) {
        // Tallies the batch by type and adds to the trip's counters rather than replacing them.
        // Type 4 goes to acceleration, 1 to speeding, 2 to braking, 101 to lock, 102 to unlock and
        // 201 to collision; other types are ignored. For types 4, 1, 1 and 99 with speeding
        // averages 3.5 and 2.0, acceleration grows by 1, speeding by 2 and milesAtOrOverMaxSpeed
        // by 5.5.
        int numOfHardAcc = 0;
        int numOfSpeedings = 0;
        int numOfhardBrake = 0;
        int numOfPhoneUsages = 0;
        int numofPhoneUnlock = 0;
        float totalSpeeding = 0;
        int numofCollisions = 0;
        for (DrivingEvent event : drivingEvents) {
            int eventType = event.getEventType();
            if (eventType == 4) {
                numOfHardAcc++;
                continue;
            }

            if (eventType == 1) {
                numOfSpeedings++;
                totalSpeeding += event.getAverageSpeed();
                continue;
            }

            if (eventType == 2) {
                numOfhardBrake++;
                continue;
            }

            if (eventType == 101) {
                numOfPhoneUsages++;
                continue;
            }

            if (eventType == 102) {
                numofPhoneUnlock++;
                continue;
            }

            if (eventType == 201) {
                numofCollisions++;
            }
        }

        TripUpload tripData = getTripData();

        if (tripData != null) {
            tripData.setSpeedingCount(tripData.getSpeedingCount() + numOfSpeedings);
            tripData.setBrakingCount(tripData.getBrakingCount() + numOfhardBrake);
            tripData.setAccelerationCount(tripData.getAccelerationCount() + numOfHardAcc);
            tripData.setPhoneLockCount(tripData.getPhoneLockCount() + numOfPhoneUsages);
            tripData.setPhoneUnlockCount(tripData.getPhoneUnlockCount() + numofPhoneUnlock);
            tripData.setMilesAtOrOverMaxSpeed(tripData.getMilesAtOrOverMaxSpeed() + totalSpeeding);
            tripData.setCollisionCount(tripData.getCollisionCount() + numofCollisions);
        } else {
            CoreLogger.logEntry(true, "TM", "calculateEventCount", "Unable to update,tripData being null");
        }
    }

    private void updateAccelerationHistogram(TripSummary tripData, DrivingEvent event) {
        CoreLogger.logEntry(true, "TM", "updateAccelerationHistogram", "");
        // Uses the same eleven one-unit buckets as updateBrakeHistogram. It adds the event
        // distance divided by 1000 and passed to roundTo with one place, so 2500 adds roundTo(2.5,
        // 1) to the bucket chosen by the event's value.
        int i = 0;
        float accValue = Math.abs(event.getMaxSpeed());

        if (accValue >= 0.1 && accValue < 1) {
            i = 0;
        } else if (accValue >= 1 && accValue < 2) {
            i = 1;
        } else if (accValue >= 2 && accValue < 3) {
            i = 2;
        } else if (accValue >= 3 && accValue < 4) {
            i = 3;
        } else if (accValue >= 4 && accValue < 5) {
            i = 4;
        } else if (accValue >= 5 && accValue < 6) {
            i = 5;
        } else if (accValue >= 6 && accValue < 7) {
            i = 6;
        } else if (accValue >= 7 && accValue < 8) {
            i = 7;
        } else if (accValue >= 8 && accValue < 9) {
            i = 8;
        } else if (accValue >= 9 && accValue < 10) {
            i = 9;
        } else if (accValue >= 10) {
            i = 10;
        }
        tripData.getAccelerationHistogram()[i] = tripData.getAccelerationHistogram()[i] + (float) (EngineUtils.roundTo(event.getDistance() / 1000.0, 1));
    }

    /**
     * Write a trip info json to File
     *
     * @param data
     */
    private void writeTripDataToFile(String data) {
        // Opens the cipher stream in overwrite mode, so each call replaces the whole encrypted
        // file after creating its folders and file if needed. Failures are only logged, so callers
        // get no signal.
        File tripDataFile = new File(tripFilePath);
        CipherOutputStream cout = null;
        try {
            if (!tripDataFile.getParentFile().exists()) {
                tripDataFile.getParentFile().mkdirs();
            }

            if (!tripDataFile.exists()) {
                tripDataFile.createNewFile();
            }
            cout = cipher.openOutput(tripDataFile, false);
            cout.write(data.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "TM", "writeTripDataToFile", "Exception :" + e.getLocalizedMessage());

        } finally {
            if (cout != null) {
                try {
                    cout.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "writeTripDataToFile", "IOException :" + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Adds information about trip trails to the trailsFile which is used for trip recovery later
     *
     * @param trailLines
     */
    private void appendToGpsTrialsFile(String trailLines) {
        // Appends lines in the column order written by addTripTrials, with the cipher stream in
        // append mode. Errors are logged and the lines are lost.
        File tripTrialsFile = new File(gpsTrailsFilePath);
        CipherOutputStream cout = null;
        try {

            cout = cipher.openOutput(tripTrialsFile, true);
            PrintWriter pw = new PrintWriter(cout);
            pw.print(trailLines);
            pw.close();

        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "appendToGpsTrialsFile", "Exception :" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (cout != null) {
                try {
                    cout.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "appendToGpsTrialsFile", "IOException handling CipherOutputStream : " + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Loads trails information from the trailsFile
     *
     * @return
     */
    private List<GpsPoint> getGpsTrailsFromFile() {
        // Decrypts the trails CSV line by line, skipping empty lines, and rebuilds a GpsPoint from
        // columns 0 to 6. Accuracy is parsed as a float and cast to int, so 12.9 becomes 12. A
        // missing file gives an empty list, and an I/O or cipher failure returns the points read
        // so far.
        CoreLogger.logTagged("TM", "getGpsTrailsFromFile", "");
        List<GpsPoint> gpsPointList = new ArrayList<>();
        String configTimeZoneId = DataStore.getPrefTimeZone(context);
        File tripTrailsFile = new File(gpsTrailsFilePath);
        BufferedReader br = null;
        CipherInputStream cin = null;
        try {
            if (!tripTrailsFile.exists()) {
                CoreLogger.logEntry(true, "TM", "getGpsTrailsFromFile", "trial file doesn't exist");
                return gpsPointList;
            }

            cin = cipher.openInputWithStoredIv(tripTrailsFile);
            if (cin != null) {

                br = new BufferedReader(new InputStreamReader(cin));
                String line;
                while ((line = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        String[] separated = line.split(",");
                        GpsPoint gpsPoint = new GpsPoint();
                        long time = Long.parseLong(separated[0]);
                        if (TimeZone.getDefault().getID().equalsIgnoreCase(configTimeZoneId)) {
                            gpsPoint.setTime(EngineUtils.formatTime(time, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                        } else {
                            gpsPoint.setTime(EngineUtils.formatTimeInZone(time, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", configTimeZoneId));
                        }

                        gpsPoint.setTimestamp(time);
                        double latVal = Double.parseDouble(separated[1]);
                        double longVal = Double.parseDouble(separated[2]);

                        gpsPoint.setPosition(latVal + "," + longVal);

                        gpsPoint.setLatitude(latVal);
                        gpsPoint.setLongitude(longVal);
                        gpsPoint.setSpeed(Float.parseFloat(separated[3]));
                        gpsPoint.setAccuracy((int) Float.parseFloat(separated[4]));
                        gpsPoint.setAltitude(Double.parseDouble(separated[5]));
                        gpsPoint.setBearing(Double.parseDouble(separated[6]));

                        gpsPointList.add(gpsPoint);
                    }
                }
            }
        } catch (IOException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeySpecException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "TM", "getGpsTrailsFromFile", "Exception while decrypting the gpsTrails : " + e.getLocalizedMessage());
        } finally {
            if (cin != null) {
                try {
                    cin.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "getGpsTrailsFromFile", "IOException handling CipherInputStream : " + ex.getLocalizedMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "getGpsTrailsFromFile", "IOException handling BufferedReader : " + ex.getLocalizedMessage());
                }
            }
        }
        return gpsPointList;
    }

    /**
     * Creates and initializes the basic structure of the tripData
     *
     * @return
     */
    private TripUpload createTripData() {
        // Writes the new bare object's JSON at once, so the trip file exists for later fetches.
        // fetchTripData accepts this unwrapped form as well as the tripSummaryUpload wrapper
        // written by commit2.
        CoreLogger.logEntry(true, "TM", "createTripData", "createTripData has been called, with tripId:" + tripId);
        TripUpload newTripData = new TripUpload();
        newTripData.setTripId(tripId);
        writeTripDataToFile(JsonUtils.toJson(newTripData));
        return newTripData;
    }

    /**
     * Handles trip closure operations
     */
    public TripSummary finishTrip(boolean isTripStopFlow) {
        // The order matters. The trails file is merged into the geo points first, then commit2
        // writes the final JSON and reads the battery file, and only after that are the trails and
        // battery files deleted. Returns the cached trip, or null when it can't be loaded.
        CoreLogger.logEntry(true, "TM", "finishTrip", " finishTrip has been called");
        TripSummary tripData = getTripData();
        if (tripData == null) {
            CoreLogger.logEntry(true, "TM", "finishTrip", "Unable to finishTrip, tripData being null");
            return null;
        }
        if (tripData.getMemberDeviceId() == null || tripData.getMemberDeviceId().length() == 0) {
            tripData.setMemberDeviceId(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getAccessToken());
            CoreLogger.logTagged("TM", "finishTrip", "Fetching blank or null, picking saved ReferenceData from DataStore : " + tripData.getMemberDeviceId());
        }
        try {
            List<GpsPoint> gpsTrailList = tripData.getGeoPoints();
            // A non-empty list is kept as it is, so points already held in memory are not added
            // twice; the surrounding catch covers any failure while reading the file.
            if (gpsTrailList.size() == 0 && (gpsTrailsFilePath != null && gpsTrailsFilePath.length() > 0)) {
                CoreLogger.logTagged("TM", "finishTrip", "gpsTrailList has values, so adding. TripTrailPath is:" + gpsTrailsFilePath);
                gpsTrailList.addAll(getGpsTrailsFromFile());
            } else {
                CoreLogger.logEntry(true, "TM", "finishTrip", "gpsTrailList");
            }

        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "TM", "finishTrip", "Exception :" + e.getLocalizedMessage());
        }
        commit2(true, isTripStopFlow);
        try {
            if (gpsTrailsFilePath != null && gpsTrailsFilePath.length() > 0) {
                // Removing the trails CSV after commit2 means loadTripFiles will no longer mark
                // this trip enabled, so the background scan may upload it. If delete fails,
                // deleteOnExit marks the file instead.
                File file = new File(gpsTrailsFilePath);
                if (file.exists()) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                        CoreLogger.logEntry(true, "TM", "finishTrip", "Deleted the trials file after processing");
                    }
                } else {
                    CoreLogger.logEntry(true, "TM", "finishTrip", "trial file doesn't exist");
                }
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "TM", "finishTrip", " Exception : " + ex.getLocalizedMessage());
        }

        //Deleting the battery events file once the Trip file is written
        try {
            // The battery file is deleted only after commit2 has read it into the payload.
            File batteryEventsFile = new File(DataPaths.getBatteryEventFile(context, tripId));
            if (batteryEventsFile.exists()) {
                CoreLogger.logEntry(true, "TM", "finishTrip", "Deleting the battery events file  after processing - " + tripId);
                if (!batteryEventsFile.delete()) {
                    batteryEventsFile.deleteOnExit();
                }
            } else {
                CoreLogger.logEntry(true, "TM", "finishTrip", "battery events file doesn't exist " + tripId);
            }
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "TM", "finishTrip + " + tripId, " Exception : " + ex.getLocalizedMessage());
        }

        CoreLogger.logTagged("TM", "finishTrip", " Trip trail path : " + gpsTrailsFilePath);
        return tripData;
    }

    /**
     * Get the cached Trip data structure (fetches/creates the trip details as needed)
     *
     * @return
     */
    public TripUpload getTripData() {
        // Lazily loads the trip from its encrypted file. When that yields null and no trip file
        // exists yet, a new trip holding only tripId is created and written to tripFilePath. An
        // existing file that can't be read is left untouched and null is returned.
        if (tripData == null) {
            TripUpload fetchedTrip = fetchTripData(true);
            CoreLogger.logEntry(true, "TM", "fetchOrCreateTripData", "fetchOrCreateTripData has been called, returning existing object");
            tripData = fetchedTrip;
            if (tripData == null && !new File(tripFilePath).exists()) {
                CoreLogger.logEntry(true, "TM", "fetchOrCreateTripData", "fetchOrCreateTripData has been called, returning newly created object");
                tripData = createTripData();
            }
        }
        return tripData;
    }

    public List<BatteryInfo> getBatteryEventsFromFile(Context context) {
        // Decrypts the trip's battery file and parses each non-empty line into a BatteryInfo,
        // rejoining the first two comma fields as the location. A missing file, or any exception,
        // returns the entries parsed so far, possibly none.
        List<BatteryInfo> batteryEvents = new ArrayList<>();
        CipherInputStream cin = null;
        BufferedReader br = null;
        try {
            File fBattery = new File(DataPaths.getBatteryEventFile(context, tripId));
            if (!fBattery.exists()) {
                CoreLogger.logEntry(true, "TM", "getBatteryEventsFromFile", "File does not exist");
            } else {
                cin = cipher.openInputWithStoredIv(fBattery);
                br = new BufferedReader(new InputStreamReader(cin));
                String line;
                while ((line = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        String[] separated = line.split(",");
                        BatteryInfo batteryInfo = new BatteryInfo();
                        batteryInfo.setBatteryEventLocation(separated[0] + "," + separated[1]);
                        batteryInfo.setBatteryLevel(Float.parseFloat(separated[2]));
                        batteryInfo.setBatteryChargingStatus(Boolean.parseBoolean(separated[3]));
                        batteryInfo.setTimeStamp(separated[4]);

                        batteryEvents.add(batteryInfo);
                    }
                }
            }

        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "getBatteryEventsFromFile", "Exception while decrypting the battery event file :" + e.getLocalizedMessage());
        } finally {
            if (cin != null) {
                try {
                    cin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "getBatteryEventsFromFile", "IOException handling CipherInputStream : " + e.getLocalizedMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    CoreLogger.logEntry(true, "TM", "getBatteryEventsFromFile", "IOException handling BufferedReader : " + e.getLocalizedMessage());
                }
            }
        }
        CoreLogger.logTagged("TM", "getBatteryEventsFromFile", "Event List : " + batteryEvents);
        return batteryEvents;
    }

    /**
     * Handles some of the updates for trip, essentially are called when new information is encountered
     *
     * @param context       Required for reading/transforming Batteryinfo
     * @param tripSample    Trip metrics collected so far
     * @param tripTrials    Information about current trip trials
     * @param list          Driving events found so far
     * @param batteryEvents
     */
    public void updateTripData(Context context, TripSample tripSample, List<LocationPoint> tripTrials, List<DrivingEvent> list, List<BatteryInfo> batteryEvents) {
        // Refreshes the preferred time zone, then folds in the sample totals, the trail points,
        // the events and the battery readings in that order, and saves with a non-finishing
        // commit. An exception in any step skips the later steps, including the save, and is only
        // logged.
        CoreLogger.logEntry(true, "TM", "updateTripData", "updateTripData has been called");
        try {
            timeZoneId = DataStore.getPrefTimeZone(this.context);
            updateTripFromSample(tripSample);
            addTripTrials(tripTrials);
            addEvents(list);
            addBatteryEventInfo(context, batteryEvents, getTripId());
            saveTrip();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "updateTripData", "Exception :" + e.getLocalizedMessage());
        }
    }

    public void deleteTrip(String tripId, boolean deleteUnencrypted) {
        // The trails, battery and unencrypted files are removed only when the encrypted trip JSON
        // exists. The JSON and trails paths come from this manager's fields, while the battery and
        // unencrypted paths are built from the tripId argument.
        File tripPathFile = new File(tripFilePath);
        CoreLogger.logTagged("TM", "deleteTrip", "" + tripFilePath);
        if (tripPathFile.exists()) {
            if (!tripPathFile.delete()) {
                tripPathFile.deleteOnExit();
            }
            File tripTrailFile = new File(gpsTrailsFilePath);
            if (tripTrailFile.exists()) {
                if (!tripTrailFile.delete()) {
                    tripTrailFile.deleteOnExit();
                }
            }

            File batteryFile = new File(DataPaths.getBatteryEventFile(context, tripId));
            if (batteryFile.exists()) {
                if (!batteryFile.delete()) {
                    batteryFile.deleteOnExit();
                }
            } else {
                CoreLogger.logEntry(true, "TM", "deleteTrip", "battery events file doesn't exist " + tripId);
            }

            if (deleteUnencrypted) {
                File filteredTripPathFile = new File(DataPaths.getUnencryptedPath(tripId));
                if (filteredTripPathFile.exists() && !filteredTripPathFile.delete()) {
                    filteredTripPathFile.deleteOnExit();
                }
            }
        }
    }

    public TripUpload fetchTripData(boolean withTrails) {
        // Returns null when permission is denied, when the file is missing or can't be decrypted,
        // or when withTrails is false, because parsing happens only for true.
        if (PermissionHelper.enforcePermission(false)) {
            CoreLogger.logTagged("TM", "fetchTripData", "Returning null DemTripInfo, permissions denied");
            return null;
        }
        TripUpload tripUpload = null;
        String tripdataStr = null;
        File tripFile = new File(tripFilePath);
        CoreLogger.logTagged("TM", "fetchTripData ", "isExtended :" + withTrails);
        if (tripFile.exists()) {
            CipherInputStream cin = null;
            ByteArrayOutputStream out = null;
            try {
                cin = cipher.openFixedKeyInput(tripFile);
                out = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int len;
                // Reads the decrypted stream into memory in 1024-byte chunks, then decodes it as
                // UTF-8 and trims it.
                while ((len = cin.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                byte[] decrypted = out.toByteArray();
                tripdataStr = new String(decrypted, "UTF-8").trim();
            } catch (Exception e) {
                e.printStackTrace();
                CoreLogger.logEntry(true, "TM", "fetchTripData", "Exception while decrypting tripFile " + e.getLocalizedMessage());
            } finally {
                if (cin != null) {
                    try {
                        cin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CoreLogger.logEntry(true, "TM", "fetchTripData", "IOException handling CipherInputStream :" + e.getLocalizedMessage());
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CoreLogger.logEntry(true, "TM", "fetchTripData", "IOException handling ByteArrayOutputStream :" + e.getLocalizedMessage());
                    }
                }
            }
        } else {
            CoreLogger.logEntry(true, "TM", "fetchTripData", "Unable to find tripData file, returning null tripData");
        }

        if (tripdataStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(tripdataStr);
                // Unwraps the tripSummaryUpload object written by commit2 and uploadTrip2, so both
                // stored shapes parse to the same TripUpload.
                if (jsonObject.has("tripSummaryUpload")) {
                    JSONObject tripJson = jsonObject.getJSONObject("tripSummaryUpload");
                    tripdataStr = tripJson.toString();
                }
                if (withTrails) {
                    tripUpload = JsonUtils.fromJson(TripUpload.class, tripdataStr);
                }
            } catch (Exception e) {
                CoreLogger.logEntry(true, "TM", "fetchTripData", "Exception" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return tripUpload;
    }

    public void clearTripInfo() {
        // Drops the cached trip and its lists, then nulls the id, every path and the cipher, so
        // the instance can no longer do file work. It also clears the static AsyncFileWriter
        // registry, which all writers share.
        try {
            CoreLogger.logEntry(true, "TM", "clearTripInfo", "clearTripInfo has been called");
            if (tripData != null) {
                //Setting all the array and list to null
                tripData.setGeoPoints(null);
                tripData.setEventDetails(null);
            }
            tripData = null;

            timeZoneId = null;
            tripId = null;
            tripFilePath = null;
            gpsTrailsFilePath = null;
            unencryptedTripFilePath = null;
            cipher = null;
            if (AsyncFileWriter.instances != null) {
                AsyncFileWriter.instances.clear();
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "clearTripInfo", "Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void setMetadataInManager(String metadatinfo) {
        // Sets the value on the cached trip only and logs when no trip is cached; it reaches disk
        // only through a later commit.
        if (tripData != null) {
            tripData.setSdkData(metadatinfo);
            CoreLogger.logTagged("TM", "setMetadataInManager", "" + metadatinfo);
        } else {
            CoreLogger.logTagged("TM", "setMetadataInManager", " Unable to set as tripData is null : " + metadatinfo);
        }
    }

    public void initTrails() {
        // Creates an empty trails file with its folders. Its presence makes loadTripFiles mark the
        // trip enabled, so the background scan does not upload it.
        try {
            CoreLogger.logTagged("TM", "initTrails", "Creating GPS Trails Data File in the required format");
            File gpsTrails = new File(gpsTrailsFilePath);
            if (!gpsTrails.getParentFile().exists()) {
                gpsTrails.getParentFile().mkdirs();
            }
            if (!gpsTrails.exists()) {
                gpsTrails.createNewFile();
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "TM", "initTrails", "Exception: " + e.getLocalizedMessage());
        }

    }

    public String getTripId() {
        return tripId;
    }

    public void saveTrip() {
        // Non-finishing commit: writes the current state without the finishing-only filtering,
        // thinning, research data or exchange callback.
        commit2(false, false);
    }

    public void restoreGpsTrails() {
        // Appends every point from the trails file to the cached geo points without checking for
        // duplicates, so calling it twice adds them twice. It does nothing when no trip is cached
        // and does not load one.
        if (tripData != null) {
            List<GpsPoint> gpsPointList = tripData.getGeoPoints();
            List<GpsPoint> trails = getGpsTrailsFromFile();
            if (trails != null && trails.size() > 0) {
                gpsPointList.addAll(trails);
            }
            CoreLogger.logEntry(true, "TM", "getTripInfoUpdatedWithGPSTrail", "For trip recovery gpsTrailList size after fetching it from file : " + gpsPointList.size());
            tripData.setGeoPoints(gpsPointList);
        }
    }
}
