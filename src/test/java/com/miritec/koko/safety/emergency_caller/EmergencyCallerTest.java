/*
 * Drives the help-alert countdown of the interactor that EmergencyCallerModule builds for
 * "tab-bar". RxJava's computation scheduler is replaced by a TestScheduler, so the countdown moves
 * only when the test advances it. If the count is left to run, the result is one SUCCESS state and
 * one "help" alert for Ann's first circle at the backend. If the countdown is cancelled partway,
 * the result is a single CANCELLED state and no alert. The states observer is subscribed before
 * onStart, so no emitted state is missed.
 */
package com.miritec.koko.safety.emergency_caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.safety.SafetyTestSupport;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help alert (SOS countdown): the tab bar's emergency caller, built by the app's own graph, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyCallerTest {

    @After
    public void resetRx() {
        // Removes the scheduler handler so later tests get real computation timers instead of a
        // clock nobody advances.
        RxJavaPlugins.reset();
    }

    @Test
    public void countdownEndSendsHelpAlertToTheCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            BackendState.Circle circle = server.state().circles().get(0);
            SafetyTestSupport.launch();
            TestScheduler clock = new TestScheduler();
            // Every computation scheduler request now returns the test clock, ignoring the
            // scheduler the handler is given.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

            EmergencyCallerInteractor interactor =
                    new EmergencyCallerModule((AppComponent) RuntimeEnvironment.getApplication(), "tab-bar").getInteractor();
            TestObserver<EmergencyCallerInteractor.HelpAlertState> states = interactor.getHelpAlertStates().test();
            interactor.onStart();
            // Waits for the circle the alert is sent to, so the clock is only moved once the
            // interactor knows it.
            SafetyTestSupport.await(() -> interactor.circleEntity != null);
            // Ten seconds is enough for the count to finish, as the SUCCESS assertion below
            // requires.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            SafetyTestSupport.await(() -> states.valueCount() > 0);

            states.assertValue(EmergencyCallerInteractor.HelpAlertState.SUCCESS);
            // The backend's first recorded alert is the one this countdown sent.
            assertEquals("help", server.state().alerts().get(0).type());
            assertEquals(circle.id, server.state().alerts().get(0).circleId());
        }
    }

    /** The help alert is cancelled while its countdown runs: nothing reaches the circle when the count would end. */
    @Test
    public void cancelledHelpAlertIsNotSentWhenTheCountdownEnds() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            SafetyTestSupport.launch();
            TestScheduler clock = new TestScheduler();
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

            EmergencyCallerInteractor interactor =
                    new EmergencyCallerModule((AppComponent) RuntimeEnvironment.getApplication(), "tab-bar").getInteractor();
            TestObserver<EmergencyCallerInteractor.HelpAlertState> states = interactor.getHelpAlertStates().test();
            interactor.onStart();
            SafetyTestSupport.await(() -> interactor.circleEntity != null);
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            // Cancelled at 3 seconds in, then 10 more seconds (13 in all) pass, which is beyond
            // the 10 that sufficed for sending in the other test.
            interactor.cancelHelpAlert();
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            // Here the wait is expected to run out its 5000 timeout, giving any late alert time to
            // reach the backend before the emptiness check.
            SafetyTestSupport.await(() -> !server.state().alerts().isEmpty(), 5000);

            assertTrue(server.state().alerts().isEmpty());
            states.assertValue(EmergencyCallerInteractor.HelpAlertState.CANCELLED);
        }
    }
}
