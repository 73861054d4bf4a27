/*
 * Uploads one finished trip to the sensor data endpoint and, on success, can start uploading the
 * remaining unsubmitted trips. startTripUpload enqueues the work with the trip id and a bulk flag,
 * but only when the network is available. onHandleWork checks the client credentials required by
 * the active mode, builds the JSON body from the trip's stored data, adds mode-specific headers
 * and sends the request synchronously. On a 200, 201 or 202 status it passes the bulk flag to the
 * UploadResultReceiver created in onCreate. The static uploadInProgress flag is true only while
 * onHandleWork runs.
 */
package com.selrator.coreEngine.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ClientDetails;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.model2.TripUploadRequest;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.TripManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.JsonUtils;
import com.selrator.coreEngine.support.TripUploader;
import com.selrator.coreEngine.upload.TripUpload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

/**
 * A JobIntentService responsible for uploading the trip end details.
 */
public class TripUploadJobIntentService extends JobIntentService {
    /**
     * Static, so it reflects this service across instances. Set at the start of onHandleWork and
     * cleared whenever onHandleWork finishes.
     */
    public static boolean uploadInProgress = false;
    /**
     * Created in onCreate, which runs before any onHandleWork call, so it is already set whenever
     * a result is sent.
     */
    UploadResultReceiver resultReceiver;

    /**
     * This method is used to start the TripUploadJobIntentService.
     */
    public static void startTripUpload(Context context, String tripId, boolean triggerBulkUpload) {
        // A null context does nothing. Without a network connection the trip is not queued; an
        // error with code 40001 is published instead, so a caller has to start the upload again
        // later.
        if (context != null) {
            if (EngineUtils.isNetworkAvailable(context)) {
                CoreLogger.logEntry(true, "TUJIS", "tripUploadService", "Starting Trip Upload "
                        + "IntentService " + "TripID= " + tripId);
                Intent intent = new Intent(context, TripUploadJobIntentService.class);
                intent.putExtra("TriggerBulkUpload", triggerBulkUpload);
                intent.putExtra("TripId", tripId);
                // 2222 is the job id for this service's work queue.
                enqueueWork(context, TripUploadJobIntentService.class, 2222, intent);
            } else {
                CoreLogger.logEntry(true, "TUJIS", "tripUploadService", "ErrorNetworkOperation");
                ErrorInfo errorInfo = new ErrorInfo("ErrorNetworkOperation",
                        40001, "No working internet connection");
                ErrorManager.getInstance().publishError(errorInfo);
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String storagePath;
        try {
            if (DrivingEngineManager.getContext() != null) {
                // Every early return below, and any exception, still reaches the finally block,
                // which clears this flag.
                uploadInProgress = true;
                // The Gson instance uses JsonUtils' configurable exclusion strategy, set up with
                // the SkipField class, for serialising the request.
                Gson gson = new GsonBuilder().setExclusionStrategies(new JsonUtils.
                        ConfigurableExclusionStrategy(null, JsonUtils.SkipField.class)).
                        create();
                String tripId = intent.getStringExtra("TripId");
                ClientDetails clientDetails =
                        DrivingEngineManager.ClientDetailsProvider.getClientDetails();

                // The suitcase setting decides which credentials are required, which URL is used
                // and which headers are sent.
                boolean suitcaseEnabled = DataStore.isSuitcaseEnabled(this);
                if (clientDetails == null) {
                    CoreLogger.logTagged("TUJIS", "onHandleIntent", "DEMClientDetails is NULL." +
                            " Hence, Upload request can't be made!!!");
                    return;
                }
                if (suitcaseEnabled) {
                    if (TextUtils.isEmpty(clientDetails.getScopeToken())) {
                        CoreLogger.logTagged("TUJIS", "onHandleIntent", "ScopeToken is Empty or NULL." +
                                "Hence, Upload request can't be made!!!");
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(clientDetails.getAccessToken()) ||
                            TextUtils.isEmpty(clientDetails.getGroupId()) ||
                            TextUtils.isEmpty(clientDetails.getSensorId())) {
                        CoreLogger.logTagged("TUJIS", "onHandleIntent", "AccessToken/GroupID/SensorID is " +
                                "Empty or NULL." + "Hence, Upload request can't be made!!!");
                        return;
                    }
                }

                // The encrypted trip JSON for this id must still exist. If it is gone, the request
                // is logged as a duplicate and nothing is uploaded.
                File tripEnd = new File(DataPaths.getEncryptedJsonPath(tripId));
                if (tripEnd.exists()) {
                    storagePath = DataStore.getApplicationPath(this);
                    TripManager tripManager = new TripManager(this,
                            tripId, storagePath, null, null);
                    TripUpload upload = tripManager.fetchTripData(true);
                    // The upload data is wrapped in a TripUploadRequest, serialised, and passed
                    // through convertEventToEventEx2 before it becomes the request body.
                    String tripJson = EngineUtils.convertEventToEventEx2(gson.toJson(new TripUploadRequest(upload)), true);
                    TripUploader.UploadRequest uploadRequest;
                    if (suitcaseEnabled) {
                        uploadRequest = new TripUploader.UploadRequest(
                                ApiConfig.getSensorDataUrl(this, true),
                                1, tripJson);
                    } else {
                        // In this mode the URL is a format template: the group id fills its first
                        // placeholder and the sensor id its second.
                        uploadRequest = new TripUploader.UploadRequest(
                                String.format(ApiConfig.getSensorDataUrl(this, false), clientDetails.getGroupId(),
                                        clientDetails.getSensorId()), 1, tripJson);
                    }

                    // Set tokens
                    if (suitcaseEnabled) {
                        // Suitcase mode sends user, device and scope headers plus a Bearer scope
                        // token. Otherwise a single Token authorization header carrying the access
                        // token is sent.
                        uploadRequest.addHeader("userId", clientDetails.getUserId());
                        uploadRequest.addHeader("deviceId", clientDetails.getDeviceId());
                        uploadRequest.addHeader("scope", "mobile");
                        uploadRequest.addHeader("Authorization", "Bearer " + clientDetails.getScopeToken());
                    } else {
                        uploadRequest.addHeader("Authorization", "Token " +
                                clientDetails.getAccessToken());
                    }


                    TripUploader requestTask = new TripUploader(this, uploadRequest,
                            tripId);
                    // execute returns the response directly, so the upload runs on this service's
                    // background work thread.
                    TripUploader.UploadResponse uploadResponse = requestTask.execute();
                    CoreLogger.logTagged("TUJIS", "onHandleIntent", "TRIP UPLOAD " +
                            " successful ?" + uploadResponse.isSuccess() + " Response " +
                            uploadResponse.message + " \n Status " + uploadResponse.statusCode);

                    // Only these three success codes notify the receiver; any other status is just
                    // logged.
                    if (uploadResponse.statusCode == 200
                            || uploadResponse.statusCode == 202
                            || uploadResponse.statusCode == 201) {

                        Bundle response = new Bundle();
                        // The bulk flag from the starting intent defaults to false when it is
                        // absent, and in that case the receiver does nothing.
                        response.putBoolean("TriggerBulkUpload",
                                intent.getBooleanExtra("TriggerBulkUpload", false));

                        resultReceiver.send(uploadResponse.statusCode, response);
                    }
                    uploadInProgress = false;
                } else {
                    CoreLogger.logTagged("TUJIS", "onHandleIntent", "Returning from a duplicate " +
                            "request : " + tripId);
                    uploadInProgress = false;
                }
            }
        } catch (Exception e) {
            CoreLogger.logTagged("TUJIS", "onHandleIntent",
                    "Exception: " + e.getLocalizedMessage());
        } finally {
            uploadInProgress = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler uses the main looper, so onReceiveResult runs on the main thread rather than
        // on the work thread.
        resultReceiver = new UploadResultReceiver(new Handler(Looper.getMainLooper()), this);
    }

}
