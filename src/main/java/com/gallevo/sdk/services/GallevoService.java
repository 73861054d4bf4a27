/*
 * Android service that, on each start command, first turns foreground mode on or off according to
 * the intent extras and records the result in SettingsStore. It then sets up the SDK from the
 * stored configuration, but only when the stored setup state is 2 and Gallevo reports the SDK is
 * not yet set up. When GallevoEngine setup succeeds, a stored session id is resumed through
 * Gallevo.startSession. The service returns START_STICKY, so Android may recreate it after it is
 * killed.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.storage.SettingsStore;
import com.gallevo.sdk.engine.GallevoEngine;
import com.gallevo.sdk.utilities.Logger;

public class GallevoService extends Service {
  public static final String kStartSdkCommand = "com.gallevo.sdk.StartSdk";

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is refused; the service is driven only by start intents.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.log("Gallevo Service started.");

    // Android delivers a null intent when it restarts a sticky service, so extras are read only
    // when an intent was delivered.
    if (intent != null) {
      Notification notification = intent.getParcelableExtra("foreground_notification");
      // A notification extra takes precedence: the stop flag is checked only when no notification
      // was sent.
      if (notification != null) {
        int notificationId = intent.getIntExtra("foreground_notification_id", 0);

        Logger.log("Making foreground service");
        startForeground(notificationId, notification);
        SettingsStore.getInstance(this).isForegroundService = true;
      } else if (intent.getBooleanExtra("should_stop_foreground_service", false)) {
        // The notification is removed unless should_remove_notification is explicitly false.
        final boolean shouldRemoveNotification =
            intent.getBooleanExtra("should_remove_notification", true);
        Logger.log("Stopping foreground service");
        stopForeground(shouldRemoveNotification);
        SettingsStore.getInstance(this).isForegroundService = false;
      }
    }

    final SettingsStore settings = SettingsStore.getInstance(getApplicationContext());
    int setupState = settings.getSetupState();
    if (setupState == 2) {
      GallevoConfiguration configuration = settings.getConfiguration();

      // The app intent service name is loaded from the store once and cached on the shared
      // SettingsStore for later start commands.
      if (settings.appIntentService == null) {
        settings.appIntentService = settings.get("gallevo_app_intent_service");
      }
      final String appIntentService = settings.appIntentService;
      // Both a stored configuration and an SDK that is not set up are required, so a start command
      // that arrives after setup is done does not run setup again.
      if (configuration != null && !Gallevo.isSDKSetup()) {
        Logger.log(
            "Gallevo Service setting up SDK. driver_id: %s",
                configuration.getDriverId());
        GallevoEngine.getInstance(getApplicationContext())
            .setup(
                configuration,
                appIntentService,
                new GallevoOperationCallback() {
                  @Override
                  public void onCompletion(GallevoOperationResult result) {
                    // The session id is read when setup completes, not when the command arrived; a
                    // null id means no session is started.
                    if (result.isSuccess()) {
                      // start session if necessary
                      final String sessionId = settings.getSessionId();
                      if (sessionId != null) {
                        Gallevo.startSession(sessionId);
                      }
                    } else {
                      Logger.log(
                          "Gallevo setup by GallevoService failed. "
                              + result.getErrorCode().toString());
                    }
                  }
                },
                false);
      }
    }

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Logger.log("Gallevo Service destroyed.");
    super.onDestroy();
  }
}
