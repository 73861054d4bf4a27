package com.miritec.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.shared.base.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Opening the app from a notification: a tap on a place alert's action clears the alert and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void tappingHistoryOnAPlaceAlertClearsTheAlertAndOpensTheMembersHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, LauncherActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showPlaceAlert(app, open, "Bob arrived at Home", "Home", "bob-1", "circle-1", "place-1", "arrival");
        for (int i = 0; i < 250 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Notification alert = shadowOf(notifications).getNotification("bob-1:circle-1", 5001);
        Intent tap = shadowOf(alert.actions[0].actionIntent).getSavedIntent();

        Robolectric.buildActivity(NotificationBoosterActivity.class, tap).create();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HistoryLauncher.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASS"));
    }
}
