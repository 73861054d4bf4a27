/*
 * Scans local storage for trips left unprocessed and handles at most two of them per run as
 * background work. startJobIntent stores the two callbacks in static fields and enqueues the job.
 * onHandleWork then picks the files, putting the stored latest unprocessed trip first, and passes
 * each enabled one to processTrip, which hands the callbacks to a TripManager. Both entry points
 * skip all work while the engine mode is 1, which their log messages treat as a trip in progress.
 */
package com.selrator.coreEngine.webservices;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.NamedFile;
import com.selrator.coreEngine.storage.TripManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.TripLogWriter;
import com.selrator.kernel.core.KernelManager;
import com.selrator.callbacks.KernelDataExchangeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A {@link JobIntentService} that processes the trips stored in local storage. It loads up to
 * two trip files and does the following : <br/>
 * <ul>
 * <li>
 * A valid trip is processed.
 * </li>
 * <li>
 * An invalid trip without start and end is <b>deleted</b>.
 * </li>
 * </ul>
 */
public class ProcessUnhandledTripsJobIntentService extends JobIntentService {
    /**
     * Static so the callback given to startJobIntent is still visible to the service instance that
     * later runs the job; each new start call overwrites it for every job not yet run.
     */
    private static KernelDataExchangeReceiver tripCallback;
    private static KernelManager.EventListener tripResultCallback;

    /**
     * The callbacks are stored before enqueueWork so they are in place by the time onHandleWork
     * runs. 1111 is the job id that enqueueWork uses for this service's work. Any exception is
     * logged and not rethrown.
     */
    public static void startJobIntent(Context context,
                                      KernelDataExchangeReceiver dataExchangeCallback,
                                      KernelManager.EventListener eventCallback) {
        try {
            if (DrivingEngineManager.getInstance().getEngineMode() != 1) {
                CoreLogger.logEntry(true, "PUT_JIS", "startJobIntent",
                        "Starting ProcessUnhandledTrips JobIntentService!!!");
                tripCallback = dataExchangeCallback;
                tripResultCallback = eventCallback;
                Intent serviceIntent = new Intent(context,
                        ProcessUnhandledTripsJobIntentService.class);
                enqueueWork(context, ProcessUnhandledTripsJobIntentService.class, 1111, serviceIntent);
            } else {
                CoreLogger.logEntry(true, "PUT_JIS", "startJobIntent",
                        "Trip In progress : so skipped the Intent call");
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PUT_JIS", "startJobIntent",
                    "Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * A valid trip is finished, its files are deleted unless the settings ask to retain them, and
     * log files are written in the background. An invalid trip is deleted only when a summary
     * exists and both its terminate id and its terminate reason are -1. A null summary, or an
     * invalid one with either value set, is left on disk.
     */
    private void processTrip(NamedFile eachFile, String storagePath) {
        TripManager tripManager = new TripManager(this, eachFile.getName(),
                storagePath, tripCallback, tripResultCallback);
        TripSummary tripSummary = tripManager.getTripData();
        if (TripManager.isValidTrip(tripSummary)) {
            tripManager.finishTrip(true);
            if (!EngineUtils.shouldRetainTripFiles(this)) {
                tripManager.deleteTrip(eachFile.getName(), false);
            }
            TripLogWriter tripLogWriter = new TripLogWriter(this, tripSummary);
            tripLogWriter.createLogFilesInBackground();
        } else {
            if (tripSummary != null && tripSummary.getTripTerminateId() == -1 && tripSummary.getTripTerminateReason() == -1) {
                CoreLogger.logTagged("PUT_JIS", "processTrip", "Trip with Trip ID : "
                        + eachFile.getName() + " is invalid. Hence deleting it!!");
                tripManager.deleteTrip(eachFile.getName(), true);
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        CoreLogger.logEntry(true, "PUT_JIS", "onHandleWork",
                "Processing unhandled trips");
        try {
            if (DrivingEngineManager.getContext() != null) {
                // The mode is checked again here because it can change between enqueueing and
                // running; if a trip started in the meantime, the stored files are left untouched.
                if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
                    CoreLogger.logEntry(true, "PUT_JIS", "onHandleWork",
                            "Trip In progress : so skipped the Intent call");
                    return;
                }
                String storagePath = DataStore.getApplicationPath(this);
                // An empty storage path means nothing is loaded and the run ends without
                // processing anything.
                if (!TextUtils.isEmpty(storagePath)) {
                    Map<String, NamedFile> fileList =
                            TripManager.loadTripFiles(storagePath);
                    List<NamedFile> namedFiles = new ArrayList<>();
                    CoreLogger.logEntry(true, "PUT_JIS", "onHandleWork",
                            "Processing unhandled trips list " + fileList.size());
                    if (fileList.size() > 0) {
                        // Has files. Take the stored priority trip first
                        String beenThereFile = DataStore.getLatestUnProcessTrip(this);
                        // The priority file is removed from the map so the loop below cannot add
                        // it a second time. For example, with files A, B and C and B stored as the
                        // latest, the list becomes B plus one more key from the map.
                        if (!TextUtils.isEmpty(beenThereFile) && fileList.containsKey(beenThereFile)) {
                            NamedFile namedFile = fileList.get(beenThereFile);
                            namedFiles.add(namedFile);
                            fileList.remove(namedFile.getName());
                        }
                        // fill up to two items from the file list
                        for (String key : fileList.keySet()) {
                            NamedFile namedFile = fileList.get(key);
                            namedFiles.add(namedFile);
                            // The cap of two also counts disabled files, so a disabled entry takes
                            // one of the two slots and is then skipped below; any files left over
                            // wait for a later run.
                            if (namedFiles.size() == 2) {
                                break;
                            }
                        }
                        for (NamedFile eachFile : namedFiles) {
                            if (eachFile.isEnabled()) {
                                processTrip(eachFile, storagePath);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "PUT_JIS", "onHandleWork",
                    "Exception: " + e.getLocalizedMessage());
        }
    }
}
