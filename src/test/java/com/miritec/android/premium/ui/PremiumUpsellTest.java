package com.miritec.android.premium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.UnpaidBillingService;
import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.backend.PremiumOwnedStandIn;
import com.miritec.koko.KokoSession;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The premium upsells: the plans screen (PremiumUpsellFragment) and the one a marketing message opens (PremiumAppboyActivity) lead to checkout;
 * a premium circle's screen (PremiumFragment) lists its features.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpsellTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs Ann in to her circle and binds the Play billing stand-in that has no payment method. */
    private static Application signInWithUnpaidPlay(BackendStandIn server) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        BackendState.Circle circle = server.state().createCircle(me.id, "Family");
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PremiumStatus.getServiceIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new UnpaidBillingService());
        return app;
    }

    @Test
    public void upsellStartsCheckoutWhichUnpaidPlayCannotComplete() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = signInWithUnpaidPlay(server);

            Intent intent = new Intent(app, PremiumAppboyActivity.class)
                    .putExtras(PremiumAppboyActivity.createBundle(PremiumInAppBillingManager.PremiumTier.TIER_2,
                            CheckoutPremium.PlanType.MONTH));
            PremiumAppboyActivity activity = Robolectric.buildActivity(PremiumAppboyActivity.class, intent).setup().get();
            String howToPay = activity.getString(R.string.iap_how_to_pay);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && howToPay.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            assertEquals(activity.getString(R.string.credit_card), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

            // Paying by card opens the card form; a finger on its Submit, with no name typed, asks for the name.
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MainFragmentActivity form = Robolectric.buildActivity(MainFragmentActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            View submit = form.findViewById(R.id.submit_order_btn);
            KokoSession.idle(100);
            submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true); // the form scrolls to it
            KokoSession.touch(form.getWindow().getDecorView(), submit);
            assertEquals(form.getString(R.string.premium_checkout_required_name), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The upsell screen, as the drawer and roadblocks open it for a signed-in user without a purchase, with its plan pages. */
    private static MainFragmentActivity upsell(BackendStandIn server) throws InterruptedException {
        Application app = signInWithUnpaidPlay(server);
        PremiumUpsellFragment.start(Robolectric.buildActivity(Activity.class).setup().get(), false);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return activity;
    }

    /** The upsell the drawer and roadblocks open: it shows the plan pages, and a plan's try button starts checkout. */
    @Test
    public void upsellScreenShowsPlansAndTryButtonStartsCheckout() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            ViewPager pager = activity.findViewById(R.id.view_pager);
            PremiumMultiTierPagerAdapter plans = (PremiumMultiTierPagerAdapter) pager.getAdapter();
            assertEquals(2, plans.getCount()); // Plus, then Driver Protect, which it opens on
            PremiumMultiTierPagerAdapter.ViewInfo driverProtect = plans.mViewInfoList.get(pager.getCurrentItem());
            assertEquals(PremiumInAppBillingManager.PremiumTier.TIER_2, driverProtect.getPremiumTier());
            KokoSession.tap(driverProtect.getView().findViewById(R.id.button_view));

            String howToPay = activity.getString(R.string.iap_how_to_pay);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && howToPay.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            assertEquals(activity.getString(R.string.credit_card), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        }
    }

    /** On a plan page (opened on the annual plan) a finger on the monthly price chooses the plan the try button buys. */
    @Test
    public void tapOnMonthlyPriceChoosesTheMonthlyPlan() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            ViewPager pager = activity.findViewById(R.id.view_pager);
            PremiumMultiTierPagerAdapter.ViewInfo page = ((PremiumMultiTierPagerAdapter) pager.getAdapter()).mViewInfoList.get(pager.getCurrentItem());
            View monthly = page.getView().findViewById(R.id.price_selector_left);
            KokoSession.tap(monthly);
            assertTrue(KokoSession.texts(monthly).contains("Prem multi tier per month label: $7.99"));
            assertTrue(page.getIsMonthlySelected());
        }
    }

    /** On each plan page both prices can be read: the chosen one in the plan's colour, the other in grey. */
    @Test
    public void eachPlanShowsBothPricesReadably() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            ViewPager pager = activity.findViewById(R.id.view_pager);
            for (PremiumMultiTierPagerAdapter.ViewInfo plan : ((PremiumMultiTierPagerAdapter) pager.getAdapter()).mViewInfoList) {
                for (int id : new int[]{R.id.month_price, R.id.year_price}) {
                    TextView price = plan.getView().findViewById(id);
                    View ground = price;
                    while (!(ground.getBackground() instanceof ColorDrawable)) { // the window's, at the latest
                        ground = (View) ground.getParent();
                    }
                    double contrast = ColorUtils.calculateContrast(price.getCurrentTextColor(),
                            ((ColorDrawable) ground.getBackground()).getColor());
                    assertTrue(price.getText() + " contrast " + contrast, contrast >= 3);
                }
            }
        }
    }

    /** The plans screen's page arrows turn to the other plan, and its back icon closes the screen. */
    @Test
    public void arrowTurnsToThePlusPlanAndBackIconCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            ViewPager pager = activity.findViewById(R.id.view_pager);
            KokoSession.tap(activity.findViewById(R.id.arrow_left));
            assertEquals(0, pager.getCurrentItem()); // Plus
            KokoSession.tap(activity.findViewById(R.id.back_icon));
            assertTrue(activity.isFinishing());
        }
    }

    /** The details of a plan page (0 Plus, 1 Driver Protect), opened by a finger on its details button; they cover the screen. */
    private static PopupWindow details(MainFragmentActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        KokoSession.touch(activity.getWindow().getDecorView(), ((PremiumMultiTierPagerAdapter) pager.getAdapter())
                .mViewInfoList.get(page).getView().findViewById(R.id.details_button));
        KokoSession.idle(100);
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theTermsInThePlusDetailsOpenTheTerms() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            View details = details(activity, 0).getContentView();
            KokoSession.touch(details.getRootView(), details.findViewById(R.id.tos_button));
            Intent terms = shadowOf(activity).getNextStartedActivity();
            assertTrue("the terms open", terms != null && "com.miritec.webview://app-tos".equals(terms.getDataString()));
        }
    }

    @Test
    public void theDriverProtectDetailsShowTheirTextAndTheDownIconClosesThem() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainFragmentActivity activity = upsell(server);
            PopupWindow popup = details(activity, 1);
            View details = popup.getContentView();
            KokoSession.idle(100);
            assertTrue("the includes text shows", details.findViewById(R.id.driver_protect_includes).getHeight() > 0);
            KokoSession.touch(details.getRootView(), details.findViewById(R.id.down_icon));
            assertFalse(popup.isShowing());
        }
    }

    /** The screen the drawer's Premium item opens for a premium circle (DrawerManager): each feature row has its title. */
    @Test
    public void premiumScreenTitlesItsFeatureRows() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = signInWithUnpaidPlay(server);
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject()
                    .put("id", SettingsProvider.getActiveUserId(app)).put("firstName", "Ann").put("email", "ann@mail.example")));
            MainFragmentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), PremiumFragment.class, null);
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View crime = activity.findViewById(R.id.crime_section);
            assertEquals(activity.getString(R.string.prem_detail_crime_title),
                    ((TextView) crime.findViewById(butterknife.R.id.title)).getText().toString());
        }
    }

    /**
     * A circle on the older premium plan, with phone protection and the live advisor: its premium screen scrolls to
     * the phone row, which a finger opens to ask for the lost-phone email again, and to the live advisor's button.
     */
    @Test
    public void olderPremiumScreenResendsThePhoneEmailAndCallsTheAdvisor() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            String[] plan = {"skuStolenPhone", "skuLiveAdvisor"};
            for (String feature : plan) {
                server.state().setFeatureFlag(feature, null, 1); // already there for the flags' first fetch
            }
            Application app = signInWithUnpaidPlay(server);
            KokoSession.flags(server, plan);
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject()
                    .put("id", SettingsProvider.getActiveUserId(app)).put("firstName", "Ann").put("loginEmail", "ann@mail.example")));
            com.miritec.android.core.models.gson.Circle circle = CirclesManager.getInstance(app).getActiveCircle();
            circle.setSkuId("1"); // the stand-in's circles have no premium plan
            CirclesManager.getInstance(app).updateCircle(circle);
            MainFragmentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), PremiumFragment.class, null);
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View screen = activity.getWindow().getDecorView();

            KokoSession.touch(screen, scrolledTo(activity.findViewById(R.id.phone_insurance_section)));
            KokoSession.touch(screen, scrolledTo(activity.findViewById(R.id.stolen_phone_resend)));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("This circle has no premium membership", ShadowToast.getTextOfLatestToast()); // the stand-in's answer

            KokoSession.touch(screen, scrolledTo(activity.findViewById(R.id.call_live_advisor_btn)));
            assertTrue("no call dialog", activity.getSupportFragmentManager().findFragmentByTag("callDialog") != null);
        }
    }

    /** Scrolls the screen to the view, as a finger would, once it is laid out. */
    private static View scrolledTo(View view) {
        KokoSession.idle(100);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    /**
     * A circle paid monthly by card: its premium screen offers the annual plan, with the saving on
     * the badge and in the text inside the upgrade section.
     */
    @Test
    public void premiumScreenOffersMonthlyPayerTheAnnualPlan() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = signInWithUnpaidPlay(server);
            String circleId = CirclesManager.getInstance(app).getActiveCircleId();
            String userId = SettingsProvider.getActiveUserId(app);
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject()
                    .put("id", userId).put("firstName", "Ann").put("email", "ann@mail.example")));
            com.miritec.android.core.models.gson.Circle plus = CirclesManager.getInstance(app).getCircle(circleId);
            plus.setSkuTier("1"); // the stand-in's circles have no premium tier
            CirclesManager.getInstance(app).updateCircle(plus);
            PremiumOwnedStandIn.own(server, circleId, userId, "cc", "monthly");
            MainFragmentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), PremiumFragment.class, null);
            MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View section = activity.findViewById(R.id.upgrade_to_annual_section);
            waitFor(() -> section.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.upgrade_discount, 16),
                    ((TextView) section.findViewById(R.id.icon_savings)).getText().toString());
            assertEquals(activity.getString(R.string.upgrade_to_annual_desc, 16),
                    ((TextView) section.findViewById(R.id.upgrade_body)).getText().toString());
        }
    }
}
