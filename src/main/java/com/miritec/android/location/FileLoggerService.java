/*
 * Background job worker that turns stored log lines into an export and either uploads it or
 * broadcasts it back to the app. Both static starters enqueue an intent that carries the subject's
 * email and phone extras. onHandleWork dispatches on the action suffix to uploadLogs or printLogs.
 * Each path builds its content through buildLogContent and, once content exists, tells the
 * driver-behavior upload about new logs when the app qualifies.
 */
package com.miritec.android.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.LogsDatabaseHelper;
import com.miritec.falx.FalxManager;

import java.net.URI;

import org.json.JSONArray;

/**
 * Service that exports and uploads the stored logs
 */
public class FileLoggerService extends JobIntentService {

    /**
     * Both starters use job id 14, so their work goes through the same JobIntentService job; a
     * null email later means the user's own logs.
     */
    public static void startPrintLogs(Context context, String famMemberEmail, String famMember) {
        Intent intent = SharedIntents.getAppIntent(context, ".ACTION_PRINT_LOGS");
        intent.putExtra("EXTRA_FAMILY_MEMBER_PHNUM", famMember);
        intent.putExtra("EXTRA_FAMILY_MEMBER_EMAIL", famMemberEmail);
        enqueueWork(context, FileLoggerService.class, 14, intent);
    }

    public static void startUploadLogs(Context context, String famMemberEmail, String famMember) {
        Intent intent = SharedIntents.getAppIntent(context, ".ACTION_UPLOAD_LOGS");
        intent.putExtra("EXTRA_FAMILY_MEMBER_PHNUM", famMember);
        intent.putExtra("EXTRA_FAMILY_MEMBER_EMAIL", famMemberEmail);
        enqueueWork(context, FileLoggerService.class, 14, intent);
    }

    /**
     * Returns null when the database yields no lines or external storage is not mounted; callers
     * treat null and empty alike through TextUtils.isEmpty.
     */
    private String buildLogContent(final LogsDatabaseHelper logsHelper, final String famMemberEmail, final String famMember) {
        final JSONArray logLines = logsHelper.readLogs();
        if (logLines != null && AndroidUtils.isExternalStorageMounted()) {
            return LocationLogExporter.exportLocationLogs(this, logLines, famMemberEmail, famMember);
        }
        return null;
    }

    private void uploadLogs(final LogsDatabaseHelper logsHelper, final String famMemberEmail, final String famMember) {
        final String logContent = buildLogContent(logsHelper, famMemberEmail, famMember);
        // With no content, nothing is uploaded and the driver-behavior notification is skipped as
        // well.
        if (TextUtils.isEmpty(logContent)) {
            // TODO: send message back to app that logs could not be read or is empty ?
            return;
        }

        // Uploads are filed under the family member's email, or under the active user's id when no
        // email is given.
        String activeUserId = famMemberEmail;
        if (TextUtils.isEmpty(famMemberEmail)) {
            // users' own logs
            activeUserId = SettingsProvider.getActiveUserId(this);
        }

        // get last uploaded falx log
        URI falxFileUri = FalxManager.getInstance(this).getLogFileUri("Android_Falx_Logs");
        boolean uploadSuccess;
        // Without a Falx log file only the exported content is sent; otherwise the Falx file path
        // is sent with the last flag true and the content with it false.
        if (falxFileUri != null) {
            // Both files are always sent; the result is false if either fails to send.
            boolean falxSuccess = LocationLogExporter.sendFile(this, falxFileUri.getPath(), activeUserId, famMember, true) &
                    LocationLogExporter.sendFile(this, logContent, activeUserId, famMember, false);
            uploadSuccess = falxSuccess;
        } else {
            uploadSuccess = LocationLogExporter.sendFile(this, logContent, activeUserId, famMember, false);
        }


        // The result is only logged; the notification below runs whether or not the upload
        // succeeded.
        LocationLogExporter.logInfo(this, "FileLoggerService", "Upload result " + uploadSuccess);

        // Notify the DB upload process that there are new logs ready
        notifyDriverBehaviorUpload();
    }

    private void notifyDriverBehaviorUpload() {
        // Notify the DB upload process that there are new logs ready
        if (Features.isDBQualifiedApp(getApplicationContext())) {
            sendBroadcast(SharedIntents.getAppIntent(this, ".DriverBehavior.UPLOAD_LOGS"));
        }
    }

    /**
     * Broadcast the exported logs to the app, or ask it to dismiss the uploading dialog if there are none
     */
    private void printLogs(final LogsDatabaseHelper logsHelper, final String famMemberEmail, final String famMember) {
        final String logContent = buildLogContent(logsHelper, famMemberEmail, famMember);

        final Intent intent;
        if (TextUtils.isEmpty(logContent)) {
            intent = SharedIntents.getAppIntent(this, "ACTION_DISMISS_DIALOG_UPLOADING_LOGS");
        } else {
            intent = SharedIntents.getAppIntent(this, "ACTION_UPLOAD_LOGS_RESULT");
        }

        // The extra is attached on both branches, so the dismiss intent carries a null or empty
        // value.
        intent.putExtra("EXTRA_UPLOAD_LOGS_RESULT", logContent);
        sendBroadcast(intent);

        notifyDriverBehaviorUpload();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        String famMember = null;
        String famMemberEmail = null;

        if (TextUtils.isEmpty(action)) {
            return;
        }

        famMemberEmail = intent.getStringExtra("EXTRA_FAMILY_MEMBER_EMAIL");
        famMember = intent.getStringExtra("EXTRA_FAMILY_MEMBER_PHNUM");
        // Actions are matched by suffix, so any prefix that getAppIntent adds still matches, and
        // other actions do nothing; missing extras arrive as null.
        if (action.endsWith(".ACTION_PRINT_LOGS")) {
            printLogs(LogsDatabaseHelper.getInstance(getApplicationContext()), famMemberEmail, famMember);
        } else if (action.endsWith(".ACTION_UPLOAD_LOGS")) {
            uploadLogs(LogsDatabaseHelper.getInstance(getApplicationContext()), famMemberEmail, famMember);
        }
    }


}
