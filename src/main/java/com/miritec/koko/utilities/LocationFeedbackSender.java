/*
 * Uploads diagnostic logs for a member and reports the outcome. uploadLogsForMember shows a
 * full-screen progress state through the event bus, then posts an AsyncTask. The task requests
 * driver behavior logs, uploads the recent falx file if there is one and then the given zip, using
 * the member's login email and phone. Back on the main thread, the result shows a toast and, on
 * success, logs analytics and, when enabled, passes location-file metadata and tags to the support
 * library. The dialog is then dismissed and the progress state cleared.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.S3LogUploader;
import com.miritec.falx.FalxManager;
import com.miritec.koko.R;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

public class LocationFeedbackSender
{
    private static final String TAG = "o";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this sender, so
     * that thread must have one.
     */
    private Handler handler = new Handler();

    private BaseActivity activity;
    private EventBus eventTracker;
    private Context context;
    private AnalyticsTracker analyticsLogger;
    private boolean helpshiftEnabled;

    public LocationFeedbackSender(BaseActivity activity, EventBus eventTracker, AnalyticsTracker analyticsLogger)
    {
        this(activity, eventTracker, analyticsLogger, true);
    }

    public LocationFeedbackSender(BaseActivity activity, EventBus eventTracker, AnalyticsTracker analyticsLogger, boolean helpshiftEnabled)
    {
        this.activity = activity;
        this.eventTracker = eventTracker;
        // The application context serves preferences, toasts and broadcasts, while activity serves
        // dismissDialog and the support library call.
        this.context = activity.getApplicationContext();
        this.analyticsLogger = analyticsLogger;
        this.helpshiftEnabled = helpshiftEnabled;
    }

    public void uploadLogsForMember(final String zipLocation, final MemberEntity member)
    {
        // Progress is shown before the task is posted, and onUploadResult clears it after both
        // success and failure.
        setUploadInProgress(true);

        // Hand off the uploading to the handler so the task is started on the handler's thread
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The array order is fixed as path, email, phone, because uploadLogsAndFile reads
                // it by index.
                new LogUploadTask().execute(new String[] {zipLocation, member.getLoginEmail(), member.getLoginPhone()});
            }
        });
    }

    private void sendUploadLogsBroadcast()
    {
        // Apps not qualified for driver behavior skip only this broadcast; the other uploads still
        // run.
        if (!Features.isDBQualifiedApp(context))
        {
            return;
        }

        // Broadcast to the driver behavior component to upload logs
        Intent intent = SharedIntents.getAppIntent(context, ".DriverBehavior.UPLOAD_LOGS");
        context.sendBroadcast(intent);
    }

    private void onUploadResult(boolean success)
    {
        if (success)
        {
            if (helpshiftEnabled)
            {
                HashMap<String, Object> dataMap = new HashMap<>();
                // The uploader's log file name is attached only when it is non-empty.
                String location = S3LogUploader.getInstance(context).getLogFileName();
                if (!TextUtils.isEmpty(location))
                {
                    dataMap.put("Location File", location);
                }

                String tag = "location_feedback";

                String appNameTag = context.getString(R.string.app_name).toLowerCase();

                String appVersionTag;
                try
                {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    appVersionTag = pInfo.versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Life360SilentException.report(e);
                    appVersionTag = "";
                }

                String topicTag = "";
                // The empty topic tag is still sent as a tag entry, and the version tag is also an
                // empty string when the package lookup fails.
                dataMap.put("hs-tags", new String[] {tag, topicTag, appNameTag, appVersionTag});

                HashMap<String, Object> mCustomData = new HashMap<>();
                mCustomData.put("hs-custom-metadata", dataMap);
                com.helpshift.support.k.a(activity, mCustomData);
                activity.overridePendingTransition(0, 0);
            }
            Toast.makeText(context, R.string.successful_upload, Toast.LENGTH_LONG).show();
            analyticsLogger.logEvent("settings-account-accessed", "action", "location-feedback-sent");
        }
        else
        {
            Toast.makeText(context, R.string.unsuccessful_upload, Toast.LENGTH_LONG).show();
        }
        // Runs for both outcomes, so the progress state never stays on after a result.
        activity.dismissDialog();
        setUploadInProgress(false);
    }

    /**
     * Upload the specified file with the provided email/phone information.
     *
     * @param fullFilePath The path of the file to upload
     * @param userEmail The email of the user who initiated the upload
     * @param userPhone The phone number of the user who initiated the upload
     * @param useFALXBucket Whether the upload is a falx upload
     * @return Whether the upload was successful
     */
    public boolean uploadFile(String fullFilePath, String userEmail, String userPhone, boolean useFALXBucket)
    {
        // Do some basic sanity checking before we start uploading
        if (TextUtils.isEmpty(fullFilePath))
        {
            return false;
        }

        // A null or empty path, or a path with no file on disk, returns false without calling the
        // uploader; otherwise the result is whatever the uploader returns.
        File fullFileLocation = new File(fullFilePath);
        if (!fullFileLocation.exists())
        {
            return false;
        }

        if (S3LogUploader.getInstance(context).upload(fullFileLocation, userEmail, userPhone, useFALXBucket))
        {
            return true;
        }

        return false;
    }

    private void setUploadInProgress(boolean uploading)
    {
        // Starting and ending an upload both build args with the same TAG and differ only in the
        // uploading flag.
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(uploading, TAG, false);
        eventTracker.emit(18, args);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which is where
     * the toasts and dialog work of onUploadResult run.
     */
    private class LogUploadTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] locations)
        {
            return uploadLogsAndFile((String[]) locations);
        }

        @Override
        protected void onPostExecute(Object success)
        {
            // The value is never null, because uploadLogsAndFile returns a boxed boolean
            // expression.
            handleResult((Boolean) success);
        }

        // Upload all logs including recent files and the specified file
        protected Boolean uploadLogsAndFile(String[] params)
        {
            // First ask the driver behavior component to upload its device logs.
            sendUploadLogsBroadcast();

            // A null URI means there is no recent falx file, so only the given zip is uploaded.
            URI recentFalxFileLocation = FalxManager.getInstance(context).getFileUri("Android_Falx_Logs");

            // && short-circuits, so a failed falx upload skips the zip upload and the result is
            // false; a successful falx upload with a failed zip upload also gives false.
            if (recentFalxFileLocation != null)
            {
                // Upload the falx file first, then the specified file
                return uploadFile(recentFalxFileLocation.getPath(), params[1], params[2], true) &&
                        uploadFile(params[0], params[1], params[2], false);
            }

            return uploadFile(params[0], params[1], params[2], false);
        }

        protected void handleResult(Boolean result)
        {
            onUploadResult(result);
        }
    }
}
