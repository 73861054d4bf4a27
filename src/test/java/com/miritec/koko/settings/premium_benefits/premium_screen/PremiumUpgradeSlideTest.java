package com.miritec.koko.settings.premium_benefits.premium_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.view.View;
import android.widget.ImageButton;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The upgrade slide: from Settings, Premium benefits, the Driver Protect plan's "Learn more" opens the premium
 * carousel (kokoPremiumCarousel), which offers Driver Protect to Ann's circle (no SKU yet) at the backend's prices.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeSlideTest {

    @Test
    public void learnMoreOnDriverProtectShowsTheUpgradeOfferWithItsPricesWhoseStartFreeTrialAsksHowToPay() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko", "kokoPremiumUpsells", "kokoPremiumCarousel");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
            View plans = plans(root);
            assertTrue(KokoSession.texts(plans).toString(), KokoSession.top(root) instanceof PremiumPrePurchaseController);
            View card = (View) KokoSession.labelled(plans, "Life360 driver protect").getParent();
            KokoSession.idle(100); // a layout pass
            assertFalse(KokoSession.overlap(card.findViewById(R.id.learn_more_text), card.findViewById(R.id.card_button)));
            KokoSession.tap(card.findViewById(R.id.learn_more_text));

            // The upgrade slide: Driver Protect, for the circle, monthly and yearly prices from the backend's catalogue.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumScreenFragment
                    && KokoSession.top(root).getView() != null
                    && KokoSession.labelled(KokoSession.top(root).getView(), "Title driver protect") != null);
            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof PremiumScreenFragment);
            List<String> seen = KokoSession.texts(KokoSession.top(root).getView());
            assertTrue(seen.toString(), seen.contains("Title driver protect"));
            assertTrue(seen.toString(), seen.contains("Includes Family"));
            assertTrue(seen.toString(), seen.contains("Feature drive reports"));
            // Driver Protect's prices, in the currency of the catalogue's price country.
            assertTrue(seen.toString(), seen.stream().anyMatch(t -> t.matches("Prem multi tier per month label: \\$7\\.99")));
            assertTrue(seen.toString(), seen.stream().anyMatch(t -> t.matches("Prem multi tier per year label: \\$79\\.99")));
            assertTrue(seen.toString(), seen.contains("16% off"));

            View slide = KokoSession.top(root).getView();
            KokoSession.idle(100); // a layout pass
            // The close icon, the pager, the month/year switch and the trial button each lie apart.
            View[] controls = {slide.findViewById(R.id.toolbar_icon), slide.findViewById(R.id.premium_offering_view_pager),
                    slide.findViewById(R.id.price_switcher), slide.findViewById(R.id.start_free_trial)};
            for (int i = 0; i < controls.length; i++) {
                for (int j = i + 1; j < controls.length; j++) {
                    assertFalse(controls[i] + " " + controls[j], KokoSession.overlap(controls[i], controls[j]));
                }
            }
            // The carousel's first page: its feature's name above its description (they lay on one spot).
            View page = (View) KokoSession.labelled(slide, "Feature drive reports").getParent();
            assertFalse(KokoSession.overlap(page.findViewById(R.id.premium_carousel_title), page.findViewById(R.id.premium_carousel_text)));
            KokoSession.tap(slide.findViewById(R.id.start_free_trial));
            // The unpaid billing stand-in sells nothing through Play, so the checkout asks how to pay.
            String question = root.getString(R.string.iap_how_to_pay);
            SafetyTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && question.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertEquals(question, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            KokoSession.tap(slide.findViewById(R.id.toolbar_icon)); // the close icon leaves the slide
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof PremiumScreenFragment), 3000);
            assertFalse(KokoSession.top(root) instanceof PremiumScreenFragment);
        }
    }

    /** The plans screen, opened from Settings, Premium benefits. */
    private static View plans(RootActivity root) {
        ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Profile").getParent()).performClick();
        SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits") != null);
        KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits"));
        // The plans screen: the Driver Protect card's "Learn more".
        SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumPrePurchaseController
                && KokoSession.labelled(KokoSession.top(root).getView(), "Life360 driver protect") != null);
        return KokoSession.top(root).getView();
    }

    @Test
    public void thePlansScreensBackButtonLeavesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko", "kokoPremiumUpsells", "kokoPremiumCarousel");
            // Location granted, so no permission prompt is up to take the first back.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
            View plans = plans(root);
            KokoSession.touch(plans, KokoSession.find(plans.findViewById(R.id.view_toolbar), ImageButton.class));
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof PremiumPrePurchaseController), 3000);
            assertFalse(KokoSession.top(root) instanceof PremiumPrePurchaseController);
        }
    }
}
