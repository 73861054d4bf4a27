package com.miritec.android.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.L360FirebaseInstanceIDService;
import com.miritec.android.core.services.UserService;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;

import java.io.IOException;
import java.util.Map;

import lombok.NonNull;

import retrofit2.Response;

public class FcmTokenRegistrar {

    /**
     * Register FCM token with Life360.
     * @param context Context instance to use to register FCM token.
     * @param event Event originating FCM token registration.
     */
    public static void registerFcmToken(@NonNull Context context, String event) {
        // Get FCM token from FCM service.
        String fcmToken = L360FirebaseInstanceIDService.getCurrentToken();

        FileLoggerApi.logMessage(context, "UserUtils", "registerDevice source= " + event + " fcmToken= " + fcmToken);

        // Register the above token with AppBoy as well.
        FileLoggerApi.logMessage(context, "UserUtils", "Register Appboy push messages with latest fcmToken.");
        com.appboy.Appboy.getInstance(context).e(fcmToken);

        // Register the above token with Helpshift as well
        try {
            FileLoggerApi.logMessage(context, "UserUtils", "Register Helpshift push messages with latest fcmToken.");
            com.helpshift.Core.registerDeviceToken(context, fcmToken);
        } catch (ExceptionInInitializerError e){
            L360Log.logError("UserUtils", e.getMessage(), e);
        }

        boolean tokenChanged = FcmTokenRegistrar.hasTokenChanged(context, fcmToken);

        // Can't register if user is not authenticated to begin with
        if (!User.isAuthenticated(context)) {
            FileLoggerApi.logMessage(context, "UserUtils", "User not authenticated, no need to register fcmToken");
            Metrics.logEvent(
                "user-device-registration-failure",
                "source", event,
                "error", "user-no-auth",
                "token-changed", tokenChanged
            );
            return;
        }

        // Registration with server happens regardless if we have FCM token or not.
        String message = "Register device, fcmToken= " + fcmToken;
        if (!TextUtils.isEmpty(fcmToken)){
            FileLoggerApi.logMessage(context, "UserUtils", "Sending fcmToken= " + fcmToken);
        }else{
            FileLoggerApi.logMessage(context, "UserUtils", "No fcmToken available from Firebase at this moment.");
        }

        // Report token state to metrics.
        Metrics.logEvent("user-device-registration",
                "source"        , event,
                "token-changed" , tokenChanged);
        String errorType = null;
        String errorMessage = null;
        int statusCode = 0;
        boolean hasError = false;
        Map<String, String> deviceDeviceParams = LocationInfoCollector.getDeviceParams(context);
        try{
            Response response = Life360Platform.getInterface(context).registerDeviceToUser(deviceDeviceParams).execute();
            if (response.isSuccessful()){
                FileLoggerApi.logMessage(context, "UserUtils", "register device success fcmToken= " + fcmToken + " params= " + deviceDeviceParams);

                // Save new FCM token to settings since registration was a success.
                if (!TextUtils.isEmpty(fcmToken)){
                    SettingsProvider.setStrings(context, new String[]{"fcm_token", fcmToken});
                    SettingsProvider.setLong(context, "lastRegisterTime", System.currentTimeMillis());
                }

                Metrics.logEvent(
                    "use-device-registration-success",
                    "source",       event,
                    "retry-count",  SettingsProvider.getInt(context, "device_register_retry_count", 0),
                    "token-changed", tokenChanged
                );
                SettingsProvider.setInt(context, "device_register_retry_count", 0);

                // No need to retry since we successfully sent device params.
                cancelRetry(context);
            }else{
                FileLoggerApi.logMessage(context, "UserUtils", "Failed to register device with fcmToken error= " + Life360Platform.getErrorMessage(context, response));
                hasError = true;
                errorType = "bad-response";
                statusCode = response.code();
                errorMessage = Life360Platform.getErrorMessage(context, response);
            }
        }catch(IOException ex){
            FileLoggerApi.logMessage(context, "UserUtils", "Failed to register device with fcmToken exception= " + ex.toString());
            hasError = true;
            errorType = "";
            errorMessage = ex.toString();
        }

        // If registration failed, setup retry using exponential backoff.
        if (hasError){
            // Setup alarm to reattempt to register FCM token again in the future.
            int retryCount = SettingsProvider.getInt(context, "device_register_retry_count", 0);
            // Report error to metrics.
            Metrics.logEvent("user-device-registration-failure",
                             "source",       event,
                             "error",        errorType,
                             "retry-count",  retryCount,
                             "token-changed", tokenChanged
            );
            // Also report error as an Answers event.
            MetricsApi.trackAnswersEvent(
                context,
                "user-device-registration-failure",
                new String[]{
                    "token",          Boolean.toString(fcmToken != null),
                    "error",          errorType,
                    "response-code",  Integer.toString(statusCode),
                    "error",          errorMessage,
                    "retry-count",    Integer.toString(retryCount),
                    "source",         event,
                    "token-changed",  Boolean.toString(tokenChanged)
                }
            );

            if (retryCount < 16){
                long retryDelay = retryDelayMillis(retryCount);
                // Cap the retry delay at 12 hours.
                if (retryDelay > 1000L * 60 * 60 * 12){
                    retryDelay = 1000L * 60 * 60 * 12;
                }
                long nextRetry = System.currentTimeMillis() + retryDelay;
                FileLoggerApi.logMessage(context, "UserUtils", "Setup retry register device with fcmToken, retryCount= " + retryCount + " nextRetry= " + nextRetry);
                scheduleRetry(context, nextRetry);
                SettingsProvider.setInt(context, "device_register_retry_count", retryCount + 1);
            } else {
                FileLoggerApi.logMessage(context, "UserUtils", "Max retry count reached to register device with fcmToken.");
            }
        }
    }

    /**
     * Check if the stored FCM token differs from the given one.
     * @param context Context to use to check for change in FCM token.
     * @param fcmToken New FCM token to check with.
     * @return True if FCM token has changed, otherwise false.
     */
    protected static boolean hasTokenChanged(@NonNull Context context, String fcmToken) {
        String oldToken = SettingsProvider.getString(context, "fcm_token", null);

        boolean isDifferentFromCurrentFCMToken = !AppUtils.equalsNullSafe(fcmToken, oldToken);

        return isDifferentFromCurrentFCMToken;
    }

    /**
     * Calculate delay for the next retry: 15 minutes, doubled for every previous retry.
     * @param retryCount Retry count.
     * @return Next retry delay in milliseconds.
     */
    protected static long retryDelayMillis(int retryCount){
        return (long)Math.pow(2, retryCount) * 1000L * 60 * 15;
    }

    /**
     * Setup next retry alarm.
     * @param context Context instance.
     * @param nextRetry Wall-clock time of next retry.
     */
    private static void scheduleRetry(Context context, long nextRetry){
        // Reattempt to register an FCM token in the future.
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, nextRetry, PendingIntent.getService(
                context,
                0,
                UserService.createRegisterDeviceIntent(context),
                PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Cancel all pending retries for registering device.
     */
    private static void cancelRetry(Context context){
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(
                context,
                0,
                UserService.createRegisterDeviceIntent(context),
                PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Update user information tied to Crashlytics.
     */
    public static void updateCrashlyticsUser(Context context){
        // Support using Crashlytics to track which user causes a problem.
        User user = UserManager.getInstance(context).getUser2();
        if (user == null || TextUtils.isEmpty(user.getId())) {
            return;
        }
        com.crashlytics.android.Crashlytics.setUserIdentifier(user.getId());
        com.crashlytics.android.Crashlytics.setBool("",  Features.isEnabledForAnyCircle(context, ""));
    }

    /**
     * Check for changes in FCM tokens on Android OTA upgrade.
     * @param context Context instance.
     */
    public static void checkTokenOnAppUpdate(Context context){
        String fcmToken = L360FirebaseInstanceIDService.getCurrentToken();

        FileLoggerApi.logMessage(context, "UserUtils", "Checking Firebase Token on App Update: fcmToken= " + fcmToken);

        boolean tokenChanged = true;
        // Always update FCM token on Android OTA upgrade unless the kill switch is on.
        if (Features.isEnabledForAnyCircle(context, "disableAlwaysUpdateFcmTokenOnAppUpgrade")) {
            tokenChanged = FcmTokenRegistrar.hasTokenChanged(context, fcmToken);
            FileLoggerApi.logMessage(context, "UserUtils", "fcmToken update kill switch= disableAlwaysUpdateFcmTokenOnAppUpgrade is ON");
        }

        if (tokenChanged) {
            // Report if lack a token
            boolean isTokenEmpty = TextUtils.isEmpty(fcmToken);
            Metrics.logEvent("push-token-changed",
                    "is-null", isTokenEmpty,
                    "source",  "app_update");
            if (!isTokenEmpty) {
                new WakeLockWrapper(context, "Life360_FCM_REG").acquireTimed(2500L);
                // Update token and send device params.
                UserService.enqueueRegisterDevice(context, "app_update");
            } else {
                FileLoggerApi.logMessage(context, "UserUtils", "fcmToken was empty");
            }
        } else {
            FileLoggerApi.logMessage(context, "UserUtils", "Checking fcmToken on Update: no change");
        }
    }
}
