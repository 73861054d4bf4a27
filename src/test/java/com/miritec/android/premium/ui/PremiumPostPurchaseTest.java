package com.miritec.android.premium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;
import com.miritec.android.premium.CheckoutPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcomes after a purchase (the billing manager or a welcome push opens them): landing screens, then feature tours. */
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

        // On the last page a finger on the close icon ends the tour.
        assertTrue("the close icon left the tour open", touchCloseOnPage(tour, R.id.back_icon, 3).isFinishing());
    }

    /** Welcome to Plus (the push's screen when the circle has the native welcome): its close icon ends it. */
    @Test
    public void plusWelcomeClosesByItsCloseIcon() {
        PremiumPostPurchasePLUSActivity welcome = Robolectric.buildActivity(PremiumPostPurchasePLUSActivity.class,
                PremiumPostPurchasePLUSActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue("the close icon left the welcome open", touchCloseOnPage(welcome, R.id.dismiss_top, 0).isFinishing());
    }

    /** Welcome to Plus otherwise: the landing (no close icon) leads to the tour, which its last page's close icon ends. */
    @Test
    public void plusLandingLeadsToATourThatItsLastCloseIconEnds() {
        PremiumPlusFUELandingActivity landing = Robolectric.buildActivity(PremiumPlusFUELandingActivity.class,
                PremiumPlusFUELandingActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertFalse("the landing shows a close icon that does nothing", landing.findViewById(R.id.back_icon).isShown());
        KokoSession.tap(landing.findViewById(R.id.btn_explore));

        PremiumPlusFUEActivity tour = Robolectric.buildActivity(PremiumPlusFUEActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        assertTrue("the close icon left the tour open", touchCloseOnPage(tour, R.id.back_icon, 2).isFinishing());
    }

    /** Turns the tour's pager to the page and presses that page's close icon with a finger; returns the tour. */
    private static FragmentActivity touchCloseOnPage(FragmentActivity tour, int closeId, int page) {
        ViewPager pager = tour.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        KokoSession.idle(100);
        View close = tour.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView().findViewById(closeId);
        KokoSession.touch(tour.getWindow().getDecorView(), close);
        return tour;
    }
}
