/*
 * Uploads a log file to a fixed S3 bucket under a generated key and blocks until the transfer
 * ends. A lazily created singleton holds the application context; each upload builds the key
 * (regular or Falx form), decodes credentials, creates a TransferManager, waits on the result and
 * shuts the manager down. The key from the latest upload call stays readable through
 * getLogFileName.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.utils360.XorCipher;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;

public class S3LogUploader {
	private final String s3LogTag = "AmazonS3Sdk";
	private final String bucketName = "example-mobile-logs";
	/**
	 * Both keys are stored encoded; createCredentials decodes them with XorCipher on each upload.
	 */
	private final String encodedAccessKey = "DSHqOCKbYVitTF3fML1CXh6gUcF=";
	private final String encodedSecretKey = "KzRCJbtJg2lgMRK1QglmSTlNvmABOu7SVWU6vwntNc8rTrBwYKF3LW==";

	private TransferManager transferManager;
	private Context appContext;
	private String logFileName;

	private static S3LogUploader instance;

	/**
	 * Keeps only the application context so the singleton holds no activity.
	 */
	private S3LogUploader(Context context) {
		appContext = context.getApplicationContext();
	}

	private BasicAWSCredentials createCredentials() {
		XorCipher cipher = new XorCipher();

		String accessKey = cipher.decrypt(encodedAccessKey, "YOUR_DECRYPTION_KEY");
		String secretKey = cipher.decrypt(encodedSecretKey, "YOUR_DECRYPTION_KEY");

		return new BasicAWSCredentials(accessKey, secretKey);
	}

	// s3 bucket log file naming
	// android_log_Mode_p_ProfileId_d_DeviceId_u_UserId_Date.log
	private String buildLogFileName(String modeAbbr, String profileId) {

		// Example: mode "d" and profile "42" give
		// android_log_d_p_42_d_<deviceId>_u_<userId>_<millis>.log; empty mode and profile give
		// android_log_d_<deviceId>_u_<userId>_<millis>.log.
		StringBuilder builder = new StringBuilder();

		if (appContext == null) {
			throw new IllegalStateException();
		}

		String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		long date = System.currentTimeMillis();
		String userId = SettingsProvider.getActiveUserId(appContext);

		builder.append("android").append("_");

		builder.append("log");

		// leave out drive abbr if none is supplied.
		if (!TextUtils.isEmpty(modeAbbr)) {
			builder.append("_").append(modeAbbr);
		}

		// leave out profile id if none is supplied
		if (!TextUtils.isEmpty(profileId)) {
			builder.append("_p_").append(profileId);
		}

		builder.append("_d_").append(deviceId).append("_").append("u").append("_").append(userId).append("_").append(date).append(".log");

		return builder.toString();
	}

	/**
	 * Unlike buildLogFileName, profileId is ignored, modeAbbr is appended even when empty or null,
	 * and no timestamp is added, so uploads from one device and user with the same mode get the
	 * same key.
	 */
	public String buildFalxLogFileName(String modeAbbr, String profileId) {
		StringBuilder sb = new StringBuilder();

		sb.append("Android_Falx_Logs_").append(modeAbbr).append("_d_").append(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)).append("_u_").append(SettingsProvider.getActiveUserId(appContext))
				.append(".log");

		return sb.toString();
	}

	/**
	 * The first caller's context creates the instance; contexts passed later are ignored.
	 */
	public static S3LogUploader getInstance(Context context) {
		if (instance == null) {
			synchronized (S3LogUploader.class) {
				if (instance == null) {
					instance = new S3LogUploader(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Returns false when the file is missing, the name is empty, or the wait is interrupted or the
	 * client fails; otherwise true only when the final state is Completed. Blocks the calling
	 * thread until the transfer ends.
	 */
	public boolean upload(File file, String mode, String profileId, boolean falx) {

		// if falx, use falx log file name
		if (falx) {
			logFileName = buildFalxLogFileName(mode, profileId);
		} else {
			logFileName = buildLogFileName(mode, profileId);
		}

		// logFileName is already updated here, so getLogFileName reports it even when the upload
		// is skipped.
		if (!file.exists() || TextUtils.isEmpty(logFileName)) {
			return false;
		}

		BasicAWSCredentials credentials = createCredentials();

		// A new manager per call; the finally block shuts it down on every return path.
		transferManager = new TransferManager(credentials);

		try {
			Upload upload = transferManager.upload(bucketName, logFileName, file);

			// waitForUploadResult blocks until the transfer ends, and the loop re-checks isDone
			// afterwards.
			while (!upload.isDone()) {
				try {
					upload.waitForUploadResult();
				} catch (InterruptedException | AmazonClientException e) {
					// Reported without throwing; returning false still runs the shutdown in
					// finally.
					Life360SilentException.report(e);
					return false;
				}
			}

			String logString = "Upload done with state: " + upload.getState();
			return upload.getState() == Transfer.TransferState.Completed;
		} finally {
			transferManager.shutdownNow();
		}
	}

	/**
	 * Key from the most recent upload call, or null before any call.
	 */
	public String getLogFileName() {
		return logFileName;
	}
}
