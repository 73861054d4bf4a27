/*
 * Robolectric tests that check what SwrveManager passes on to the Swrve SDK by reading the lines
 * logged under the tag Swrve. Before each test the SDK instance is created and the log is cleared,
 * so swrveLog returns only lines from the test's own calls. One test follows a user update from
 * its broadcast to SwrveReceiver and then polls the log; the other checks which events get
 * through.
 */
package com.miritec.android.swrve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 110: engagement events and user properties reach the Swrve SDK (a stand-in that logs what it is given).
 * Only the older generation's launcher creates the SDK instance; these tests create it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class SwrveManagerTest {

    private Application app;

    @Before
    public void createSdk() {
        app = RuntimeEnvironment.getApplication();
        com.swrve.sdk.al.a().a(app, 0, "SWRVE_API_KEY_PLACEHOLDER", com.swrve.sdk.b.a_2.a("sender"));
        // Cleared after the SDK is created, so lines logged during creation are not read as test
        // output.
        ShadowLog.clear();
    }

    @Test
    public void userUpdateBroadcastSendsTheUsersPropertiesToSwrve() throws Exception {
        SwrveManager.sendSwrveUserUpdate(app);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken as the one sendSwrveUserUpdate just sent.
        Intent intent = sent.get(sent.size() - 1);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must route this broadcast to exactly one receiver, SwrveReceiver, which is
        // then called directly with the same intent.
        assertEquals(1, receivers.size());
        assertEquals(SwrveManager.SwrveReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new SwrveManager.SwrveReceiver().onReceive(app, intent);

        String update = null;
        // Polls up to 100 times 50 ms, about 5 s, until a line starting with userUpdate appears.
        for (int i = 0; i < 100 && update == null; i++) {
            for (String message : swrveLog()) {
                if (message.startsWith("userUpdate")) {
                    update = message;
                }
            }
            Thread.sleep(50);
        }
        // The app is signed out and is not the main app, so both properties must be false; the
        // line found is printed on failure.
        assertTrue(String.valueOf(update), update != null && update.contains("isLoggedIn=false") && update.contains("isMainApp=false"));
    }

    @Test
    public void eventsWithATwoDigitNumberAreDropped() {
        // The number 12 in this event name is why it must not reach the SDK; only the
        // marketing-ready event is logged, as event ready-for-marketing.
        SwrveManager.sendEvent("invite-12-sent");
        SwrveManager.sendMarketingReadyEvent();

        assertEquals(List.of("event ready-for-marketing"), swrveLog());
    }

    private static List<String> swrveLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Swrve")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
