/*
 * Builds the two drive-related notifications returned to callers as Notification objects: one
 * while a drive is in progress and one while a drive is being detected. Both share a launch intent
 * that opens either RootActivity or MainMapActivity, and neither is marked ongoing.
 */
package com.miritec.android.driver_behavior;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.root.RootActivity;
import com.miritec.utils360.L360Notification;

public class DriveNotifications
{
    public static Notification buildInDriveNotification(Context context)
    {
        PendingIntent contentIntent = createLaunchIntent(context);
        // The title switches to the premium text when the skuCrashDetection feature is on for any
        // circle.
        boolean isUla = Features.isEnabledForAnyCircle(context, "skuCrashDetection");
        int resId = isUla ? R.string.in_drive_copy_premium : R.string.in_drive_copy;
        L360Notification notification = new FamilyAvatarNotification(context,
                "Location updates")
                .withSmallIcon(3000)
                .withContentIntent(contentIntent)
                .withOngoing(false)
                .withContentTitle(context.getString(resId));
        notification.setColor(Color.WHITE);
        return notification.build();
    }

    public static Notification buildPreDriveNotification(Context context, boolean arity)
    {
        PendingIntent contentIntent = createLaunchIntent(context);

        // The shown-event metric is tracked only for beta builds or when the
        // dvbTrackDetectionBanner feature is on, and records whether the arity flag was set.
        if (AppConfig.isBetaBuild(context) || Features.isEnabledForAnyCircle(context, "dvbTrackDetectionBanner")) {
            Object[] paramsArray = new Object[]{ "arity", arity };
            MetricsApi.trackEvent(context, "detecting-drive-notification-shown", paramsArray);
        }
        // The arity flag picks between the two pre-drive strings.
        String preDriveCopy = context.getString(arity ? R.string.pre_drive_copy_arity: R.string.pre_drive_copy);

        L360Notification notification = new FamilyAvatarNotification(context,
                "Location updates")
                .withSmallIcon(2999)
                .withContentIntent(contentIntent)
                .withOngoing(false)
                .withContentTitle(preDriveCopy);
        notification.setColor(-2);
        return notification.build();
    }

    private static PendingIntent createLaunchIntent(Context context) {
        Intent activityIntent;
        // Which screen opens depends on whether Koko is enabled; both get SINGLE_TOP so an
        // existing top instance is reused.
        if (KokoUtils.isKokoEnabled(context)) {
            activityIntent = new Intent(context, RootActivity.class);
        } else {
            activityIntent = MainMapActivity.createIntent(context);
        }
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT means each call replaces the previous matching
        // pending intent.
        return PendingIntent.getActivity(context, 0, activityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
