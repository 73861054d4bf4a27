/*
 * Uploads driving-engine log files to an S3 bucket through the AWS TransferUtility, which is built
 * once per uploader together with its S3 client. Each upload gets an object key from the Android
 * device id, the current user's id and the current time. A file is skipped if either id is
 * missing, and completion or failure is written to the file log.
 */
package com.miritec.android.driver_behavior.arity;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.utils360.XorCipher;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;

public class ArityLogUploader {

    private TransferUtility transferUtility;
    private Context context;

    private final String accessKey = "";
    private final String secretKey = "";

    public ArityLogUploader(Context context) {
        XorCipher xorCipher = new XorCipher();
        this.context = context;
        // The S3 client's credentials are built from the two key fields passed through XorCipher
        // when the uploader is constructed.
        transferUtility = TransferUtility.builder()
                .context(this.context)
                .s3Client(new AmazonS3Client(new BasicAWSCredentials(xorCipher.decrypt(accessKey, ""), xorCipher.decrypt(secretKey, ""))))
                .build();

    }

    public void uploadLog(final File file) {
        String key = buildS3Key();
        // With no key, nothing is uploaded and only the file name is logged.
        if (TextUtils.isEmpty(key)) {
            FileLoggerApi.logMessage(context, "ArityDrivingEngineLogUploader", "cannot generate S3 key for current user; ArityDriveEngine log not uploaded:" + file.getName());
            return;
        }
        FileLoggerApi.logMessage(context, "ArityDrivingEngineLogUploader", "Uploading ArityDrivingEngine log " + file.getName() + " saving to:" + key + ",size=" + file.length());
        TransferObserver observer = transferUtility.upload("exampleapp-dvb-logs-key", key, file);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only completion is logged; other states are ignored.
                if (TransferState.COMPLETED == state) {
                    FileLoggerApi.logMessage(context, "ArityDrivingEngineLogUploader", "ArityDrivingEngine log upload complete:" + file.getName());
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                FileLoggerApi.logMessage(context, "ArityDrivingEngineLogUploader", "ArityDrivingEngine log upload failed:" + file.getName() + "," + ex.getMessage());
                Life360SilentException.report(ex);
            }
        });
        // Checks the state once right after the listener is attached, so a transfer that is
        // already complete is also logged.
        if (TransferState.COMPLETED == observer.getState()) {
            FileLoggerApi.logMessage(context, "ArityDrivingEngineLogUploader", "ArityDrivingEngine log upload complete:" + file.getName());
        }
    }

    private String buildS3Key() {
        User user = UserManager.getInstance(context).getUser2();
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String userId = user != null ? user.getId() : null;
        // Returns null if the device id or user id is empty or there is no user. The 1, 2 and 3 in
        // the format are minimum widths, not argument indexes, so the values go in order: device
        // "abc", user "u1" and time 12345 give "android_arity_d_abc_u_u1_12345.log".
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(userId) ?
                String.format("android_arity_d_%1s_u_%2s_%3s.log", deviceId, userId, System.currentTimeMillis()) : null;
    }
}
