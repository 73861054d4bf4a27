package com.miritec.android.reminders;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.shared.ui.MainMapActivity;

/**
 * Intents for the screens that lie beneath the reminder screens when they are opened from outside
 * (a notification, a link): the map, which holds the circle's reminders.
 */
public final class ReminderIntentFactory {

    private ReminderIntentFactory() {
    }

    public static Intent createParentIntent(Context context) {
        return new Intent(context, MainMapActivity.class);
    }

    public static Intent createRemindersTabIntent(Context context) {
        return createParentIntent(context);
    }
}
