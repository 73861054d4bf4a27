/*
 * Checks that the crash question screen copes with an address lookup that finishes after the
 * screen is gone. The SlowGeocoder shadow, installed for the whole class through @Config, blocks
 * each getFromLocation call on a latch until the test counts it down or ten seconds pass, and then
 * returns one address. The test opens the screen for a crash, taps Yes and destroys the activity.
 * Only then does it release the latch and pump the main looper, so the late result arrives with no
 * screen left.
 */
package com.miritec.android.driver_behavior.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The crash question screen (after a crash alert was cancelled): the user answers Yes or No. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashQuestionFragmentTest.SlowGeocoder.class)
public class CrashQuestionFragmentTest {

    /** A geocoder whose answer, one address, comes only when the test lets it. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Held in a static field so the test reaches it through the class; with a count of 1, a
         * single countDown releases every waiting call.
         */
        static final CountDownLatch answer = new CountDownLatch(1);
        /**
         * volatile, so a write made on another thread is seen when the test thread reads it.
         */
        static volatile boolean answered;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            // The await result is ignored, so after ten seconds the lookup answers anyway.
            answer.await(10, TimeUnit.SECONDS);
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            answered = true;
            return Collections.singletonList(address);
        }
    }

    /** The user taps Yes before the crash address arrives; the address arriving after the screen closed does no harm. */
    @Test
    public void theAddressArrivingAfterAnAnswerIsIgnoredQuietly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                    CrashQuestionFragment.createIntent(app, "crash1", "trip1", null, 37.77, -122.41,
                            System.currentTimeMillis(), 1, true, 0.9f)).setup();
            MainFragmentActivity screen = controller.get();
            // Tapping Yes must close the screen at once, while the lookup is still held on the
            // latch.
            screen.findViewById(R.id.yes_button).performClick();
            assertTrue(screen.isFinishing());
            // Runs the rest of the lifecycle to destroy before any address has been returned.
            controller.pause().stop().destroy();

            SlowGeocoder.answer.countDown();
            // Fifty rounds of 20 ms give the released lookup about a second to return, and let any
            // result it posts run on the main looper; an exception thrown there would fail the
            // test.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Proves the lookup did answer, so the loop above really delivered a late result.
            assertTrue(SlowGeocoder.answered);
        }
    }
}
