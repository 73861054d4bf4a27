/*
 * Decides which push messages this handler takes and turns them into bus events, feature syncs and
 * shown notifications. handleMessage returns false for types outside the supported list, and for
 * TYPE_MESSAGE unless its secondary type is TYPE_PANIC. Otherwise it runs a per-type step and, for
 * every type but the silent member add, subscribes to the factory's notification streams and shows
 * each notification. All those subscriptions share one CompositeDisposable, which
 * disposeSubscriptions ends either at once or after a delay.
 */
package com.miritec.koko.push;

import static com.miritec.android.core.models.PushNotificationType.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.miritec.android.core.models.PushNotificationType;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.push.PushNotificationMessage;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.utils360.L360Notification;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PushNotificationHandler {

    /**
     * Two seconds, held as 2000 milliseconds.
     */
    private static final Long DELAY = TimeUnit.SECONDS.toMillis(2);

    private final PushNotificationType[] supportedTypes = {
            TYPE_ZOOM_INTO_USER,
            TYPE_MARKETING_MESSAGE,
            TYPE_GEOFENCE_CREATED,
            TYPE_GEOFENCE_VIOLATION_IN,
            TYPE_GEOFENCE_VIOLATION_OUT,
            TYPE_DRIVER_BEHAVIOR_TRIP_SUMMARY,
            TYPE_PROMPT_UPGRADE,
            TYPE_EDIT_PLACE_ALERTS,
            TYPE_CRIME,
            TYPE_STALE_LOCATION,
            TYPE_MARKETING_ADD_PLACE,
            TYPE_MARKETING_NEW_INVITE,
            TYPE_MARKETING_CREATE_CIRCLE,
            TYPE_MARKETING_ADD_PICTURE,
            TYPE_PREMIUM_SPLASH,
            TYPE_SHARE_LOCATION_REQUEST,
            TYPE_LOCATION_SHARING_ON,
            TYPE_KICKED_FROM_CIRCLE,
            TYPE_REQUEST_CHECKIN,
            TYPE_OPEN_HISTORY_SCREEN,
            TYPE_LOCATION_SERVICES_OFF,
            TYPE_REQUEST_CHECKIN_FAILED,
            TYPE_CHECKIN,
            TYPE_PANIC,
            TYPE_EMERGENCY_CONTACT_ACCEPTED,
            TYPE_LOW_BATTERY_ALERT,
            TYPE_CRASH_RESPONSE_CONNECTION_FAILURE,
            TYPE_PLACE_ACKNOWLEDGEMENT,
            TYPE_RESUBSCRIBE_PLUS,
            TYPE_RESUBSCRIBE_DRIVER_PROTECT,
            TYPE_WELCOME_TO_PLUS,
            TYPE_WELCOME_TO_DRIVER_PROTECT,
            TYPE_DRIVER_ONE_TIME_PUSH,
            TYPE_ADD_CIRCLE_MEMBER_SILENT,
            TYPE_MESSAGE
    };
    private PushNotificationFactory notificationFactory;
    /**
     * Filled once from supportedTypes in the constructor, so lookups go by set membership and the
     * order of the array does not matter.
     */
    private Set<PushNotificationType> handledTypes = new HashSet<>();
    private io.reactivex.disposables.CompositeDisposable disposables;
    private final DriveAnalysisManager onboardingState;
    private Context context;
    private EventBus messenger;

    public PushNotificationHandler(Context context, PushNotificationFactory notificationFactory,
            EventBus messenger) {
        this.context = context;
        this.messenger = messenger;

        Collections.addAll(handledTypes, supportedTypes);
        this.notificationFactory = notificationFactory;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();

        onboardingState = new DriveAnalysisManager(context);
    }

    public boolean handleMessage(final PushNotificationMessage message) {
        final PushNotificationType type = message.getType();
        // ignore unsupported types and messages that are not panic messages
        if (!handledTypes.contains(type)
                || (type == TYPE_MESSAGE && message.getSecondaryType() != TYPE_PANIC)) {
            return false;
        }

        switch (type) {
            case TYPE_MESSAGE:
                // pass through to generic processing
                break;

            case TYPE_ADD_CIRCLE_MEMBER_SILENT:
                Bundle silentBundle = new Bundle();
                silentBundle.putString("KEY_ACTIVE_CIRCLE_ID", message.getCircleId());
                // Returns before any notification is built, so this type only emits bus event 29
                // with the circle id.
                messenger.emit(29, silentBundle);
                return true;

            case TYPE_EMERGENCY_CONTACT_ACCEPTED:
                Bundle args = new Bundle();
                args.putString("KEY_ACTIVE_CIRCLE_ID", message.getCircleId());
                messenger.emit(32, args);
                // Breaks rather than returns, so after event 32 is emitted the generic
                // notification path below still runs.
                break;

            case TYPE_WELCOME_TO_PLUS:
                // intentional fall through
            case TYPE_WELCOME_TO_DRIVER_PROTECT:
                Bundle circleBundle = new Bundle();
                circleBundle.putString("KEY_ACTIVE_CIRCLE_ID", message.getCircleId());
                messenger.emit(29, circleBundle);

                // force sync on features
                Features.update(context, true);

                List<Observable<L360Notification>> notifications = notificationFactory.buildNotifications(
                        message);
                // Observable.merge subscribes to every stream and shows each notification as it
                // arrives, in arrival order rather than list order.
                disposables.add(Observable.merge(notifications)
                        .subscribe(L360Notification::show));

                // Posted to the main looper; analysis ends up enabled for the driver protect
                // welcome and disabled for the plus welcome.
                new Handler(Looper.getMainLooper()).post(() -> updateOnboardingState(type));

                return true;
        }

        List<Observable<L360Notification>> notifications = notificationFactory.buildNotifications(message);
        // Once the composite has been disposed, anything added to it later is disposed at once, so
        // calls made after disposeSubscriptions no longer keep their subscriptions.
        disposables.add(Observable.merge(notifications)

                .subscribe(L360Notification::show));
        return true;
    }

    private void updateOnboardingState(PushNotificationType type) {
        onboardingState.setAnalysisEnabled(type == TYPE_WELCOME_TO_DRIVER_PROTECT);
    }

    public void disposeSubscriptions(boolean append) {
        if (append) {
            // new Handler() binds to the calling thread's looper, so this branch must run on a
            // thread that has one, and the disposal then happens on that thread after DELAY.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disposables.dispose();
                    // Clears any remaining posting of this runnable from the handler.
                    handler.removeCallbacks(this);
                }
            }, DELAY);
        } else {
            disposables.dispose();
        }
    }
}
