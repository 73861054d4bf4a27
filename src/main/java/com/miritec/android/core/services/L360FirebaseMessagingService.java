package com.miritec.android.core.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.push.PushMessageHandler;
import com.miritec.android.shared.push.PushNotificationMessage;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.koko.push.PushNotificationFactory;
import com.miritec.koko.push.PushNotificationHandler;

import java.util.Map;

public class L360FirebaseMessagingService extends FirebaseMessagingService {

    private PushNotificationHandler pushHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate rather than as a field initializer, because the service has no usable
        // Context until it is created.
        pushHandler = new PushNotificationHandler(
                this, new PushNotificationFactory(this), EventBus.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions taken in onCreate. pushHandler is only set there.
        pushHandler.disposeSubscriptions(true);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Nothing reads this string further down.
        String from = "Push Message From: " + message.getFrom();

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Map<String, String> data = message.getData();
            String logMessage = "Message data payload: " + message.getData();

            // HELPSHIFT PUSH MESSAGE
            // Use the presence of the 'origin' key to test if this is a Helpshift notification
            String origin = data.get("origin");
            // Helpshift messages are handed off and return early, so no push metric or log is
            // recorded for them.
            if ((origin != null) && (origin.equals("helpshift"))) {
                com.helpshift.Core.handlePush(this, data);
                return;
            }

            // Proprietary push messages
            String header = data.get("h");
            String messageText = data.get("m");

            String type = data.get("t");
            String subjectUserId = data.get("u");
            String extra = data.get("e");
            String circleId = data.get("c");
            String secondaryType = data.get("n");

            // Logged before any handling, so receipt is counted even if handling later fails.
            Metrics.logEvent("push-client-receive", "circle_id", circleId, "type", type, "message_id", message.getMessageId(),
                    "version", SupportUtils.getAppVersionName(this));

            logMessage = String.format(" header: %s, message: %s, type: %s, subjectId: %s, extra: %s, circleId: %s, secondaryType: %s messageId: %s",
                    header, messageText, type, subjectUserId, extra, circleId, secondaryType, message.getMessageId());
            LocationLogExporter.logInfo(this, "ExampleMessagingService", logMessage);

            // Arguments are passed in constructor order, which differs from the order the fields
            // are read above.
            PushNotificationMessage pushNotificationMessage = new PushNotificationMessage(
                    header, messageText, type, secondaryType, circleId, subjectUserId, extra);

            pushNotificationMessage.toString();

            // The push goes to the legacy channel when Koko is disabled
            // or when pushHandler.handleMessage returns false.
            boolean unhandledKokoPush = true;
            // With Koko disabled, unhandledKokoPush stays true and only the legacy handler runs.
            if (KokoUtils.isKokoEnabled(this)) {
                // when koko is enabled,
                // we first process the push via Koko
                unhandledKokoPush = !(pushHandler.handleMessage(pushNotificationMessage));
            }
            if (unhandledKokoPush) {
                // if the push is unhandled by Koko, then we forward the push to the
                // legacy push channel.
                PushMessageHandler.handlePush(this, pushNotificationMessage);
            }

        } else {
            // Collect errors about data-less messages
            Metrics.logEvent("push-client-receive-empty", "message_id", message.getMessageId(), "version", SupportUtils.getAppVersionName(this));
        }
    }
}
