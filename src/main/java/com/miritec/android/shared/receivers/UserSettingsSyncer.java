/*
 * Compares the device's time zone, date format pattern and default locale with the values saved on
 * the signed-in user, then sends only the ones that differ to the server in one member update.
 * syncSettings runs the work on the shared executor and returns at once. syncSettingsAndWait runs
 * it the same way but blocks until run finishes, using the AtomicBoolean as both completion flag
 * and monitor. run sets and notifies that flag in a finally block, so a waiting caller is released
 * on every exit, including the early return when there is no user.
 */
package com.miritec.android.shared.receivers;

import android.content.Context;

import com.miritec.android.circle.FamilyMemberEditor;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.units.UnitConverter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserSettingsSyncer implements Runnable {
    public static void syncSettings(Context context) {
        Life360Application.getExecutor().execute(new UserSettingsSyncer(context, null));
    }

    /**
     * Blocks the calling thread until run completes; if interrupted it returns early, and the sync
     * may still be running.
     */
    public static void syncSettingsAndWait(Context context) {
        AtomicBoolean completionFlag = new AtomicBoolean(false);
        Life360Application.getExecutor().execute(new UserSettingsSyncer(context, completionFlag));

        synchronized (completionFlag) {
            // Checking under the lock covers a run that finished before this thread arrived;
            // waiting then would block forever, because notifyAll has already happened.
            if (!completionFlag.get()) {
                try {
                    completionFlag.wait();
                } catch (InterruptedException e) {
                    // interrupted while waiting, just return
                }
            }
        }
    }

    private final Context context;
    private final AtomicBoolean completionFlag;

    public UserSettingsSyncer(Context context, AtomicBoolean completionFlag) {
        this.context = context;
        this.completionFlag = completionFlag;
    }

    @Override
    public void run() {
        try {
            if (context != null && User.isAuthenticated(context)) {
                // Resets UnitConverter before the comparison; what that clears is defined in
                // UnitConverter.
                UnitConverter.reset();

                // Stays null until a difference is found, so a user whose values all match causes
                // no server call.
                Map<String, String> args = null;

                com.miritec.android.core.models.gson.User u = UserManager.getInstance(context).getUser2();
                // Returning here still reaches the finally block below.
                if (u == null) return;

                String savedDateFormat = u.getDateFormat();
                // compare the device time zone to that saved on the server
                Calendar cal = Calendar.getInstance();
                String timezone = cal.getTimeZone().getID();
                String savedTimezone = u.getTimeZone();
                // Example: a device zone of America/Chicago against a saved America/New_York adds
                // settings[timeZone]=America/Chicago; a null saved value also counts as different.
                if (!timezone.equals(savedTimezone)) {
                    args = new HashMap();
                    args.put("settings[timeZone]", timezone);
                }

                // test for format differences and save change to server if they exist
                String dateFormat = TimeFormatter.getDateFormatPattern(context);
                // equals is called on the device value, so a null saved format counts as a
                // difference rather than throwing.
                if (!dateFormat.equals(savedDateFormat)) {
                    if (args == null) {
                        args = new HashMap();
                    }

                    args.put("settings[dateFormat]", dateFormat);
                }

                // compare app language to that saved on the server
                String language = Locale.getDefault().toString();
                String savedLanguage = u.getLocaleSettings();

                if (!language.equals(savedLanguage)) {
                    if (args == null) {
                        args = new HashMap();
                    }

                    args.put("settings[locale]", language);
                }

                if (args != null && args.size() > 0) {
                    try {
                        FamilyMemberEditor editor = new FamilyMemberEditor(context);
                        // All differing keys go in one update; an ApiException is printed and
                        // swallowed, with no retry, and the completion flag is still released.
                        editor.updateMember(args);
                    } catch (ApiException e) {
                        // nothing to do
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // release a caller waiting in syncSettingsAndWait on every path
            if (completionFlag != null) {
                synchronized (completionFlag) {
                    // The flag is set before notifyAll and both happen under the lock, so a waiter
                    // that wakes now or checks later sees true.
                    completionFlag.set(true);
                    completionFlag.notifyAll();
                }
            }
        }
    }
}
