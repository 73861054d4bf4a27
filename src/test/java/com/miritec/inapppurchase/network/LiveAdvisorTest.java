package com.miritec.inapppurchase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.safety.SafetyTestSupport;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live advisor (roadside assistance) is a premium benefit: for a circle without premium (the stand-in's billing is
 * always unpaid) the advisor's number is refused, so no call is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAdvisorTest {

    @Test
    public void circleWithoutPremiumGetsNoAdvisorNumber() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);

            TestObserver<?> lookup = PremiumNetworkUtils.getLiveAdvisorPhone(RuntimeEnvironment.getApplication(),
                    server.state().circles().get(0).id).test();
            lookup.await();

            lookup.assertNoValues();
            assertTrue(lookup.errors().get(0) instanceof HttpException);
            assertEquals(403, ((HttpException) lookup.errors().get(0)).code());
        }
    }
}
