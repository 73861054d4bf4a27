package com.miritec.android.premium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;
import com.miritec.android.premium.CheckoutPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome after a driver purchase: the landing screen the billing manager opens, then the feature tour. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPostPurchaseTest {

    @Test
    public void landingLeadsToTheFeatureTour() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = PremiumPostPurchaseLandingActivity.getIntent(app).putExtra("extra_plan_type", CheckoutPremium.PlanType.MONTH);
        PremiumPostPurchaseLandingActivity landing =
                Robolectric.buildActivity(PremiumPostPurchaseLandingActivity.class, intent).setup().get();

        KokoSession.tap(landing.findViewById(R.id.action_button));

        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(PremiumPostPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());
        PremiumPostPurchaseActivity tour = Robolectric.buildActivity(PremiumPostPurchaseActivity.class, next).setup().get();
        assertEquals(4, tour.viewPager.getAdapter().getCount());
    }
}
