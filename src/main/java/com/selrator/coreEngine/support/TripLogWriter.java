/*
 * Turns a finished trip into diagnostic files, a zip of its raw data folder and a broadcast
 * summary text, doing the work on background threads. The entry point spawns a thread that judges
 * the trip valid by distance and duration. When developer mode and the engine activity log are
 * both on, it either gathers the app CSV, the trip JSON, engine logs, user-friendly logs and mock
 * files into the trip's raw data folder and zips it, or, for an invalid trip, deletes the mock and
 * raw files. The summary text is built from the trip's totals and its per-event blocks.
 */
package com.selrator.coreEngine.support;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds one trip and the Android context used for telephony lookup, build number, user-friendly
 * logging and the broadcast; one instance serves one trip.
 */
public class TripLogWriter {
    /**
     * May be null; createLogFiles checks it before any other work and only logs in that case.
     */
    private final TripSummary tripData;
    private final Context context;
    /**
     * Stores both references without checks, so a null context only fails later when a
     * context-using step runs.
     */
    public TripLogWriter(Context context, TripSummary tripData) {
        this.tripData = tripData;
        this.context = context;
    }

    /**
     * Each call starts a new unmanaged thread, so calling twice for the same trip runs two
     * overlapping copy and zip passes.
     */
    public void createLogFilesInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createLogFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                    CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUploadAsync",
                            "Exception :" + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Runs the whole trip flow on the calling thread; IOExceptions from the copy helpers propagate
     * to createLogFilesInBackground, skipping the later steps and the broadcast.
     */
    private void createLogFiles() throws IOException {
        if (tripData != null) {
            boolean isValidTrip = false;
            // Both limits are inclusive: with a minimum distance of 0.5 and minimum time of 60, a
            // trip of 0.5 and 60 is valid, while 0.49 and 600 is not.
            if (tripData.getDistance() >= ConfigValidator.getActiveConfiguration().getMinTripRecordDistance()
                    && tripData.getDuration() >= ConfigValidator.getActiveConfiguration().getMinTripRecordTime()) {
                isValidTrip = true;
                CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                        "Trip is a valid trip");
            } else {
                CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                        "Trip is Invalid: mTripData.getDistanceCovered():" + tripData.getDistance() + ", mTripData.getDuration(): " + tripData.getDuration());
            }
            // File work happens only when both configuration flags are true; otherwise the code
            // goes straight to the broadcast.
            if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() && ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()) {
                // This return leaves the whole method, so on low storage neither the files nor the
                // summary broadcast are produced.
                if (EngineUtils.isStorageLow()) {
                    return;
                }
                // The order matters: every copy into the trip folder must come before zipTripData,
                // because the zip thread packs and then deletes that folder.
                if (isValidTrip) {
                    CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                            "Creating zip for upload for Trip ID : " + tripData.getTripId());
                    createAppLogFile(tripData);
                    copyTripSummaryFile(tripData.getTripId());
                    copyEngineLogs(tripData.getTripId());
                    // The summary text is built twice, here for the engine event log and again for
                    // the broadcast; each build stamps the current time, so the two texts can
                    // differ in their timestamps.
                    CoreLogger.logEvent(buildTripSummary(tripData));
                    copyUserFriendlyLogs(tripData.getTripId());
                    copyMockData(tripData.getTripId());
                    zipTripData(tripData.getTripId());
                    CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                            "Created zip for upload");
                } else {
                    // For an invalid trip the pending mock files are discarded so they are not
                    // copied into a later trip's folder.
                    deleteMockFiles();
                    deleteRawDataFiles(tripData.getTripId());
                    CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                            "No files created for upload - invalid trip!");
                }
            }
            //Broadcast the trip summary text
            EngineUtils.sendLogBroadcast(buildTripSummary(tripData), context);
        } else {
            CoreLogger.logEntry(true, "T_LGR", "createLogFilesForZipAndUpload",
                    "Trip is INVALID, mTripData null");
        }
    }

    /**
     * Writes a two-line CSV, a header and one data row with eight columns, to the
     * "<tripID>_App.txt" file inside the trip's own raw data subfolder.
     */
    private void createAppLogFile(TripSummary tripData) {
        String tripID = tripData.getTripId();

        String rawDataPath = DataPaths.getRawDataDir() + File.separator + tripID + File.separator + tripID + "_App.txt";

        //Find the values of various attributes
        String carrierName = "No Carrier";
        // Only algorithmVersion and algorithmType get values here; the other three are assigned
        // below from the build number and android.os.Build.
        String buildNumber, phoneType, deviceModel, osVersion, algorithmVersion = "1.0", algorithmType = "ALTERNATE";
        // Fixed at 1 and written as the last CSV column.
        int sampleDuration = 1;

        // Any failure getting the operator name is logged and leaves carrierName at "No Carrier",
        // so the CSV row is still written.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = manager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "T_LGR", "createAppLogFile",
                    "Exception :" + e.getLocalizedMessage());
        }
        buildNumber = DataStore.getBuildNumber(context);
        // Build.MANUFACTURER, Build.MODEL and Build.VERSION.RELEASE come from the device's system
        // properties and need no permission.
        phoneType = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        StringBuilder stringBuilder = new StringBuilder();
        // Values are joined with plain commas and no quoting, so a value that itself contains a
        // comma shifts the later columns.
        stringBuilder.append("buildNo,phoneType,deviceModel,osVersion,carrier,algorithmType,algorithmVersion,sampleDuration\n");
        stringBuilder.append(buildNumber); stringBuilder.append(",");
        stringBuilder.append(phoneType); stringBuilder.append(",");
        stringBuilder.append(deviceModel); stringBuilder.append(",");
        stringBuilder.append(osVersion); stringBuilder.append(",");
        stringBuilder.append(carrierName); stringBuilder.append(",");
        stringBuilder.append(algorithmType); stringBuilder.append(",");
        stringBuilder.append(algorithmVersion); stringBuilder.append(",");
        stringBuilder.append(sampleDuration);
        // The write is handed to AsyncFileWriter, so this method returns without waiting for the
        // file to be written.
        AsyncFileWriter.forPath(rawDataPath).writeAsync(stringBuilder.toString(), true);
    }

    /**
     * Moves every entry of the mock directory into the trip folder, giving each copy a name made
     * of the trip ID directly followed by the original file name.
     */
    private void copyMockData(String tripID) {
        CoreLogger.logTagged("T_LGR", "copyMockDataFromMockFiles", tripID);
        File initDir = new File(DataPaths.getMockDir());
        // The trip ID is appended twice: once as the folder and once as a name prefix, so a mock
        // file "x.csv" for trip "T1" becomes ".../T1/T1x.csv".
        String copyFilePath = DataPaths.getRawDataDir() + tripID + File.separator + tripID;

        // File.listFiles returns null when the directory is missing or unreadable, which the null
        // check below covers.
        File[] fileArray = initDir.listFiles();
        if (initDir.exists()) {
            if ((fileArray != null) && (fileArray.length > 0)) {
                for (File mockFile : fileArray) {
                    try {
                        // Copy and delete share one try block, so a failed copy leaves the mock
                        // file in place for a later run while the loop goes on with the next file.
                        EngineUtils.copyRecursive(mockFile, new File(copyFilePath + mockFile.getName()));
                        EngineUtils.deleteRecursive(mockFile);  //delete the mock files
                    } catch (IOException e) {
                        e.printStackTrace();
                        CoreLogger.logEntry(true, "T_LGR", "copyMockDataFromMockFiles",
                                "File copying unsuccessful. IOException :" + e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-line text block framed by begin and end markers, each line prefixed with the
     * current time and four spaces, followed by the event blocks.
     */
    private String buildTripSummary(TripSummary tripData) {
        StringBuilder tripSummary = new StringBuilder();

        // Returns an empty string instead of a partial summary when there is no trip; the
        // StringBuilder above is then simply discarded.
        if (tripData == null) {
            return "";
        }

        tripSummary.append("*** Begin Trip Summary ***" + "\n");
        // System.currentTimeMillis is read afresh for every line, so timestamps inside one summary
        // can differ by a few milliseconds.
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")).append("    "); tripSummary.append("tripID :"); tripSummary.append(tripData.getTripId()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Start Time: "); tripSummary.append(tripData.getTripStartTime()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("End Time: "); tripSummary.append(tripData.getTripEndTime()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Start Battery: "); tripSummary.append(tripData.getStartBatteryLevel()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("End Battery: "); tripSummary.append(tripData.getEndBatteryLevel()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Start Location: "); tripSummary.append(tripData.getTripStartLocation()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("End Location: "); tripSummary.append(tripData.getTripEndLocation()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Idle Time: "); tripSummary.append(tripData.getIdleTime()); tripSummary.append("\n");

        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Distance: "); tripSummary.append(tripData.getDistance()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Duration: "); tripSummary.append(tripData.getDuration()); tripSummary.append("\n");

        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Average Speed: "); tripSummary.append(tripData.getAverageSpeed()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Termination ID: "); tripSummary.append(tripData.getTripTerminateId()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Termination Type: "); tripSummary.append(tripData.getTripTerminateReason()); tripSummary.append("\n");

        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Max. Speed: "); tripSummary.append(tripData.getMaxSpeed()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("Miles Speeding: "); tripSummary.append(tripData.getMilesAtOrOverMaxSpeed()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("# Speeding Events: "); tripSummary.append(tripData.getSpeedingCount()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("# Braking Events: "); tripSummary.append(tripData.getBrakingCount()); tripSummary.append("\n");
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("# Acceleration Events: "); tripSummary.append(tripData.getAccelerationCount()); tripSummary.append("\n");
        // The ignore status and ignore time lines appear only for rejected trips; accepted trips
        // have neither.
        if (tripData.isTripRejected()) {
            tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("# Trip Ignore Status: "); tripSummary.append("Ignored"); tripSummary.append("\n");
            tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); tripSummary.append("    "); tripSummary.append("# Trip Ignore Time: "); tripSummary.append(tripData.getTripIgnoreTime()); tripSummary.append("\n");
        }
        // Event blocks are placed after the totals and before the end marker, in the list order of
        // the trip's events.
        collectEventLog(tripSummary, tripData);

        //Trip Summary end marker
        tripSummary.append(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
        tripSummary.append("*** End Trip Summary *** \n\n");

        return tripSummary.toString();
    }


    /**
     * Appends one formatted block per event; the list must be non-null, and an empty list adds
     * nothing.
     */
    private void collectEventLog(StringBuilder tripSummaryBuilder, TripSummary tripSummary) {
        List<EventDetails> eventDetails = tripSummary.getEventDetails();

        for(EventDetails eventDetail : eventDetails) {
            tripSummaryBuilder.append(formatEvent(eventDetail));
        }
    }

    /**
     * Returns a block whose first line is a label chosen from the event type code, then thirteen
     * timestamped detail lines; the block is also written to the tagged engine log.
     */
    private String formatEvent(EventDetails eventDetail) {
        StringBuilder eventLogBuilder = new StringBuilder();

        //Get Event Leading marker
        switch(eventDetail.getType()) {
            case 201:
                eventLogBuilder.append("Collision Event" + "\n");
                break;
            case 2:
                eventLogBuilder.append("Acceleration Event" + "\n");
                break;
            case 1:
                eventLogBuilder.append("Braking Event" + "\n");
                break;
            case 3:
                eventLogBuilder.append("Speeding Event" + "\n");
                break;
            case 101:
                eventLogBuilder.append("Phone Locked Event" + "\n");
                break;
            case 102:
                eventLogBuilder.append("Phone Unlocked Event" + "\n");
                break;
            case 10103:
                eventLogBuilder.append("Phone Movement Event" + "\n");
                break;
            case 103:
                eventLogBuilder.append("Phone Movement Baseline Event" + "\n");
                break;
            case 10104:
                eventLogBuilder.append("Phone Usage Event" + "\n");
                break;
            default:
                eventLogBuilder.append("Unknown Event" + "\n");
                break;
        }

        // Uses formatNow rather than formatTime, and this first line has no four-space gap before
        // its label, unlike the lines after it.
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("tripID :"); eventLogBuilder.append(eventDetail.getNote()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Event type: "); eventLogBuilder.append(eventDetail.getType()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Start Time: "); eventLogBuilder.append(eventDetail.getStartTimestamp()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("End Time: "); eventLogBuilder.append(eventDetail.getEndTimestamp()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Start Location: "); eventLogBuilder.append(eventDetail.getStartLocation()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("End Location: "); eventLogBuilder.append(eventDetail.getEndLocation()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Duration: "); eventLogBuilder.append(eventDetail.getDuration()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("GPS Strength: "); eventLogBuilder.append(eventDetail.getGpsSignalStrength()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Sensor Type: "); eventLogBuilder.append(eventDetail.getSensorDetectionMethod()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Sample Speed: "); eventLogBuilder.append(eventDetail.getSampleSpeed()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Speed Change: "); eventLogBuilder.append(eventDetail.getSpeedChange()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Sensor Start Reading: "); eventLogBuilder.append(eventDetail.getLatitude()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Sensor End Reading: "); eventLogBuilder.append(eventDetail.getLongitude()); eventLogBuilder.append("\n");
        eventLogBuilder.append(EngineUtils.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); eventLogBuilder.append("    "); eventLogBuilder.append("Miles Driven: "); eventLogBuilder.append(eventDetail.getMilesDriven()); eventLogBuilder.append("\n");

        // Logging the whole block here means a summary built twice logs every event twice.
        CoreLogger.logTagged("T_LGR", "getEventLog", " " + eventLogBuilder.toString());
        return eventLogBuilder.toString();
    }

    /**
     * Copies the engine log file to "<tripID>_CoreEngineLogs.txt" in the trip folder only when
     * both developer flags are on and the log file exists; otherwise it does nothing.
     */
    private void copyEngineLogs(final String tripID) throws IOException {
        if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() && ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()) {
            File logFile = new File(DataPaths.getCoreEngineLogFile());
            if (logFile.exists()) {
                EngineUtils.copyFile(logFile, new File(DataPaths.getRawDataDir() + tripID +
                        File.separator + tripID + "_CoreEngineLogs.txt"));
            }
        }
    }

    /**
     * Removes every entry in the mock directory; a failure on one entry is logged and the loop
     * continues with the rest.
     */
    private void deleteMockFiles() {
        File initDir = new File(DataPaths.getMockDir());

        File[] fileArray = initDir.listFiles();
        if (initDir.exists()) {
            if ((fileArray != null) && (fileArray.length > 0)) {
                for (File mockFile : fileArray) {
                    try {
                        EngineUtils.deleteRecursive(mockFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CoreLogger.logEntry(true, "T_LGR", "deleteMockFiles",
                                "File deleting unsuccessful. IOException :" + e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * The zip file sits beside the folder with ".zip" appended, so a folder ".../T1" gives
     * ".../T1.zip".
     */
    private void zipTripData(final String tripID) {
        final String tripDataPath = DataPaths.getRawDataPath(tripID);
        final String zipFilePath = tripDataPath + ".zip";

        // Zipping runs on its own thread, so createLogFiles logs "Created zip for upload" and
        // returns before the zip exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.zipFolder(tripDataPath, zipFilePath);

                    // Delete the folder after it has been zipped
                    CoreLogger.logEntry(true, "T_LGR", "zipTripDataForFTPUpload",
                            "Deleting Trip (tripId) folder after zipping " + tripID + "\n");
                    EngineUtils.logUserFriendly("Deleting TripInfo folder after zipping " + " for trip: " + tripID + "\n", context);
                    // Deletion comes after zipFolder in the same try, so if zipping throws the
                    // folder is kept and only the exception is logged.
                    EngineUtils.deleteRecursive(new File(tripDataPath));
                } catch (Exception e) {
                    CoreLogger.logEntry(true, "T_LGR", "zipTripDataForFTPUpload run()",
                            "Exception for" +
                                    "tripID :" + tripID +
                                    "Exception: " + e.getLocalizedMessage());
                }
            }
        }).start();

    }

    /**
     * Copies the trip's unencrypted JSON into the trip folder as "<tripID>.json", overwriting any
     * existing copy; a missing source is logged and no exception is raised.
     */
    private void copyTripSummaryFile(final String tripID) throws IOException {
        final String unencryptedPath = DataPaths.getUnencryptedPath(tripID);
        File oldLocation = new File(unencryptedPath);
        File newLocation = new File(DataPaths.getRawDataPath(tripID) + File.separator + tripID + ".json");
        // The copy moves data in chunks of up to 8192 bytes, so a 20000-byte file takes three
        // reads of 8192, 8192 and 3616 bytes plus a final read returning -1.
        final int BUFF_SIZE = 8192;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        if (oldLocation.exists()) {
            try {
                in = new BufferedInputStream(new FileInputStream(oldLocation));
                out = new BufferedOutputStream(new FileOutputStream(newLocation, false));

                byte[] buffer = new byte[BUFF_SIZE];
                int numRead;

                while (true) {
                    try {
                        // read returns -1 only at end of stream, which ends the loop; a short read
                        // of fewer bytes still writes exactly numRead bytes.
                        if (!((numRead = in.read(buffer, 0, buffer.length)) != -1))
                            break;

                        out.write(buffer, 0, numRead);
                    } catch (IOException e) {
                        // A read or write error is rethrown with both paths in the message; the
                        // original exception is not attached as a cause.
                        throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
                    }
                }
            } finally {
                try {
                    // The nested finally closes the input even when closing the output throws;
                    // closing the output also flushes its buffered bytes to the file.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    CoreLogger.logTagged("T_LGR", "copyTripSummaryFileToRawDataFolder",
                            "Error closing files when transferring "
                                    + oldLocation.getPath() + " to " + newLocation.getPath());
                }
            }
        } else {
            CoreLogger.logTagged("T_LGR", "copyTripSummaryFileToRawDataFolder",
                    "Old location does not exist when transferring "
                            + oldLocation.getPath() + " to " + newLocation.getPath());
        }
    }

    /**
     * Same pattern as copyEngineLogs, copying the user-friendly log to
     * "<tripID>_UserFriendlyLogs.txt" only under both developer flags and when the file exists.
     */
    private void copyUserFriendlyLogs(final String tripID) throws IOException {
        if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() && ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()) {
            File logFile = new File(DataPaths.getUserFriendlyLogFile());

            if (logFile.exists()) {
                EngineUtils.copyFile(logFile, new File(DataPaths.getRawDataDir() + tripID + File.separator + tripID + "_UserFriendlyLogs.txt"));
            }
        }
    }

    /**
     * Removes the trip's whole raw data folder, but only when its GPS CSV file exists; otherwise
     * the folder is kept and a message is logged.
     */
    private void deleteRawDataFiles(final String tripID) {
        try {
            // Only delete the raw data folder if a GPS file exists for the trip
            File gpsCsvFile = new File(DataPaths.getGpsCsvPath(tripID));
            if (gpsCsvFile.exists()) {
                EngineUtils.deleteRecursive(new File(DataPaths.getRawDataPath(tripID)));
            } else {
                CoreLogger.logTagged("T_LGR", "deleteRawDataFiles", "GPS file doesn't exist for : " + tripID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logTagged("T_LGR", "deleteRawDataFiles", "Exception :" + e.getLocalizedMessage());
        }
    }
}
