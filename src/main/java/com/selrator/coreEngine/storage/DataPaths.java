/*
 * Builds path strings for the engine's files, mostly under one base directory on the app's
 * external files storage, and creates the base folder tree when initialize is called. Most getters
 * build on getDebugDir, getReleaseDir or getExchangeDataDir, so changing a parent getter moves
 * every child path with it. The getters only return strings and create nothing. baseDir is
 * computed once when the class loads, so DrivingEngineManager.getContext() must already return a
 * context by then.
 */
package com.selrator.coreEngine.storage;

import android.content.Context;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.io.File;

/**
 * Builds the file and folder paths used by the DataManager for its File IO
 * and creates the base folders.
 */
public class DataPaths {
    public static boolean debugEnabled = false;
    /**
     * Ends with a separator, so each getter appends folder or file names directly, giving paths
     * such as <external files>/CoreEngine_<app label>/Debug/.
     */
    public static String baseDir = DrivingEngineManager.getContext().getExternalFilesDir(null) + File.separator + "CoreEngine" + "_" + EngineUtils.getAppLabel(DrivingEngineManager.getContext()) + File.separator;

    /**
     * Creates the base folder structure.
     */
    private static void createBaseFolders() {
        // Any exception here is logged and swallowed, so initialize returns normally even if some
        // folders were not made.
        try {
            CoreLogger.logTagged("DataManager", "createBaseFolders", "initializing folder creation");

            // mkdirs also creates missing parents, so this first call creates baseDir as well.
            File debugFolder = new File(getDebugDir());
            if (!debugFolder.exists()) {
                debugFolder.mkdirs();
            }

            File tripsFolder = new File(getTripsDir());
            if (!tripsFolder.exists()) {
                tripsFolder.mkdirs();
            }

            File logsFolder = new File(getLogsDir());
            if (!logsFolder.exists()) {
                logsFolder.mkdirs();
            }

            File rawDataFolder = new File(getRawDataDir());
            if (!rawDataFolder.exists()) {
                rawDataFolder.mkdirs();
            }

            // MockFiles sits directly under the external files directory, outside baseDir.
            File mockFilesFolder = new File(getMockFilesDir());
            if (!mockFilesFolder.exists()) {
                mockFilesFolder.mkdirs();
            }

            File mockFolder = new File(getMockDir());
            // No exists check is needed; mkdirs just returns false when the folder is already
            // there.
            mockFolder.mkdirs();

            File releaseFolder = new File(getReleaseDir());
            if (!releaseFolder.exists()) {
                boolean releaseFolderCreated = releaseFolder.mkdirs();
                // Staging and Production are made only when Release itself was created in this
                // call; if Release already exists without them, they are not recreated here.
                if (releaseFolderCreated) {
                    (new File(getReleaseDir() + "Staging" + File.separator)).mkdirs();
                    (new File(getReleaseDir() + "Production" + File.separator)).mkdirs();
                }
            }

            CoreLogger.logTagged("DataManager", "createBaseFolders", "Completed folder creation");
        } catch (Exception e) {
            CoreLogger.logTagged("DataManager", "createBaseFolders", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Only the null check uses context; appKey and isDebug are ignored, and folders come from
     * baseDir.
     */
    public static void initialize(Context context, String appKey, boolean isDebug) {
        if (context == null) {
            CoreLogger.logTagged("DataManager", "init", "Context is null ");
            return;
        }

        // base directory
        createBaseFolders();
    }

    /** data storage patterns **/
    // Debug directory
    public static String getDebugDir() {
        return baseDir + "Debug" + File.separator;
    }

    public static String getExchangeDataDir() {
        return baseDir + "ExchangeData" + File.separator;
    }

    // Mock log sub-directory
    public static String getMockDir() {
        return getRawDataDir() + "Mock" + File.separator;
    }

    public static String getUserFriendlyLogFile() {
        return getLogsDir() + "UserFriendlyLogs.txt";
    }

    // Raw data sub-directory with files
    public static String getRawDataDir() {
        return getDebugDir() + "RawData" + File.separator;
    }

    public static String getEncryptedJsonPath(String fileKey) {
        // Example: key "abc" in developer mode gives baseDir/Release/Staging/abc_encrypted.json.
        return getEnvironmentDir() + fileKey + "_encrypted.json";
    }

    public static String getUnencryptedTripJson(NamedFile file) {
        return getTripsDir() + file.getName() + "_unencrypted.json";
    }

    public static String getRawDataPath(String filePrefix) {
        return getRawDataDir() + filePrefix;
    }

    public static String getCollisionFile(String collisionId, String tripId) {
        // ExchangeData and its Collision and Trips subfolders are not among the folders
        // createBaseFolders makes.
        return getExchangeDataDir() + "Collision" + File.separator + "collision_" + collisionId + "_" + tripId + ".json";
    }

    public static String getEnvironmentDir() {
        // staging or production
        boolean isStaging = ConfigValidator.getActiveConfiguration().isEnableDeveloperMode();
        // The mode is read on every call, so switching developer mode changes where later files
        // go.
        if (isStaging) return getReleaseDir() + "Staging" + File.separator;
        // else
        return getReleaseDir() + "Production" + File.separator;
    }

    public static String getUnencryptedPath(String tripId) {
        return getTripsDir() + tripId + "_unencrypted.json";
    }


    public static String getProductionLogDir() {
        // Unlike the directory getters, this path has no trailing separator.
        return getReleaseDir() + "Production" + File.separator + "DrivingEngineLog";
    }

    /**
     * Example: "trip_2_data.json" loses its last extension to give "trip_2_data", then the text
     * before the first underscore, "trip", is returned; a name with no underscore returns its
     * whole stem.
     */
    public static String extractFileKey(String fileName) {
        // fetch just the start of filename alone, that too before the first _underscore
        return fileName.replaceFirst(
                "[.][^.]+$", ""
        ).split("_")[0];
    }

    public static String getTripSummaryExchangeFile(String tripId) {
        return getExchangeDataDir() + "Trips" + File.separator + tripId + "_tripsummaryexchange.json";
    }

    public static String getCoreEngineLogFile() {
        return getLogsDir() + "CoreEngineLogs.txt";
    }

    // Log sub-directory with text file
    public static String getLogsDir() {
        return getDebugDir() + "Logs" + File.separator;
    }

    public static String getDrivingEngineLogFile() {
        // This file lives directly in baseDir, not in the Logs folder.
        return baseDir + "DrivingengineLog.txt";
    }

    public static String getMockFilesDir() {
        return DrivingEngineManager.getContext().getExternalFilesDir(null) + File.separator + "MockFiles" + File.separator;
    }

    // Trip sub-directory with file
    public static String getTripsDir() {
        return getDebugDir() + "Trips" + File.separator;
    }

    // release data sub-directory with file
    public static String getReleaseDir() {
        return baseDir + "Release" + File.separator;
    }

    public static String getTripTrailsFile(NamedFile file) {
        // The leading dot makes the name a hidden file on Unix-style file systems, placed directly
        // in baseDir.
        return baseDir + "." + file.getName() + "_trails.csv";
    }

    public static String getTrailsCsvPath(String fileName, String directory) {
        // directory is joined without a separator, so it must already end with one.
        return directory + "." + fileName + "_trails.csv";
    }

    public static String getFilteredGpsCsvPath(String fileName) {
        // getRawDataPath(fileName) acts as a per-file folder: "t1" gives
        // RawData/t1/t1_FilteredGPS.csv.
        return getRawDataPath(fileName) + File.separator +
                fileName + "_FilteredGPS.csv";
    }

    public static String getGpsCsvPath(String fileName) {
        return getRawDataPath(fileName) + File.separator +
                fileName + "_GPS.csv";
    }

    public static String getBatteryEventFile(Context context, String tripId) {
        // This path comes from DataStore's application path rather than baseDir.
        return DataStore.getApplicationPath(context) + "." + tripId + "_batteryEventInfo.txt";
    }

    /**
     * MOCK FILE GETTERS
     */
    public static String getMotionFile() {
        // Mock input files share the Mock folder and are told apart only by their suffix.
        return getMockDir() + "_Motion.txt";
    }

    public static String getTransitionFile() {
        return getMockDir() + "_Transition.txt";
    }

    public static String getLocationFile() {
        return getMockDir() + "_Location.txt";
    }

    public static String getAccelerometerFile() {
        return getMockDir() + "_Accelerometer.csv";
    }

    public static String getGravityFile() {
        return getMockDir() + "_Gravity.txt";
    }
}
