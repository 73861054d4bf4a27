/*
 * Runs the premium billing managers against a local BackendStandIn and UnpaidBillingService.
 * signIn creates an account and circle and stores credentials. It then routes the billing intent
 * to UnpaidBillingService and builds a resumed plain activity. billingManager wires a
 * PremiumInAppBillingManager to that activity and circle and collects every status update into a
 * list. The status and Play checkout tests wait for the first update before acting. The credit
 * card tests use CreditCardBillingManager: one card reaches the server and is refused there, the
 * other is stopped by the card-number check.
 */
package com.miritec.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.UnpaidBillingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Premium purchases and status (koko generation): the billing managers on an activity, as RootActivity and the credit
 * card screen hand them one, against the backend stand-in and the unpaid Play billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    private BackendStandIn server;
    private Application app;
    private BackendState.Account user;
    private BackendState.Circle circle;
    /**
     * The activity every manager is handed; dialogs, toasts, started activities and the cached
     * status are read from it.
     */
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(user.id, "Family");
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The device's Play billing service is the unpaid stand-in: it owns nothing and sells nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PremiumStatus.getServiceIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new UnpaidBillingService());
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    /** The manager as LoggedInModule builds it (the user id is the payload), with the activity RootActivity gives it. */
    private PremiumInAppBillingManager billingManager(List<PremiumStatus> statuses) {
        PremiumInAppBillingManager manager = new PremiumInAppBillingManager(user.id);
        manager.setActivity(activity);
        manager.setCircle(new CircleEntity(circle.id));
        // Only status updates are recorded; the tests check toasts, dialogs and started activities
        // instead of the other callbacks.
        manager.setIABListener(new PremiumInAppBillingManager.IABListener() {
            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatus) {
                statuses.add(premiumStatus);
            }

            @Override
            public void purchaseCancelled() {
            }

            @Override
            public void purchaseCompleted() {
            }

            @Override
            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo info) {
            }
        });
        return manager;
    }

    /**
     * Polls up to 200 times with a main-looper idle and a 25 ms sleep, about 5 seconds, then
     * fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void premiumStatusComesFromTheBackendAndIsCached() throws Exception {
        List<PremiumStatus> statuses = new ArrayList<>();
        // The first update the listener receives after init is the one read below.
        billingManager(statuses).init();
        await(() -> !statuses.isEmpty());

        PremiumStatus status = statuses.get(0);
        // Play knows no product, so the plans keep the backend's prices.
        assertEquals("4.99", status.getPrice(status.getMonthlyProductId(PremiumTier.TIER_1)));
        // The yearly tier-2 price, 79.99, also comes through, so both tiers and both periods are
        // covered.
        assertEquals("79.99", status.getPrice(status.getYearlyProductId(PremiumTier.TIER_2)));
        // Mode 0 is Context.MODE_PRIVATE; the raw response is kept under PREMIUM_RESPONSE_KEY.
        String cached = activity.getSharedPreferences(PremiumInAppBillingManager.FILE_PREMIUM_STATUS_RESPONSE, 0)
                .getString(PremiumInAppBillingManager.PREMIUM_RESPONSE_KEY, null);
        assertNotNull(cached);
        // The cached text holds a plan name from the backend's response, showing that the response
        // was written.
        assertTrue(cached.contains("Driver Protect"));
    }

    @Test
    public void googlePlayCheckoutWithUnpaidBillingOffersAnotherWayToPay() throws Exception {
        List<PremiumStatus> statuses = new ArrayList<>();
        PremiumInAppBillingManager manager = billingManager(statuses);
        // Chooses the tier-1 monthly plan before init and checkout.
        manager.setPremiumTier(PremiumTier.TIER_1);
        manager.setPlanType(CheckoutPremium.PlanType.MONTH);
        manager.init();
        await(() -> !statuses.isEmpty());

        // Play owns and sells nothing here, so checkout shows a how-to-pay dialog instead of
        // starting an activity.
        manager.startCheckout();
        // Runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.iap_how_to_pay), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void creditCardPurchaseReachesTheBackendWhichRefusesIt() throws Exception {
        CreditCardBillingManager manager = new CreditCardBillingManager();
        manager.setActivity(activity);
        manager.setCreditCardPurchaseInfo(new CheckoutPremium.CreditCardPurchaseInfo(CheckoutPremium.PlanType.MONTH, "2",
                "4.99", "49.99", PremiumTier.TIER_1, 0, 0, "US"));
        manager.setActiveCircleId(circle.id);
        manager.init();

        // This card number is sent, and the refusal comes back from the server as a toast after
        // the wait.
        manager.purchasePremium("Ann Lee", "12", "2030", "4242424242424242", true);
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditCardWithABadNumberIsNotSent() throws Exception {
        CreditCardBillingManager manager = new CreditCardBillingManager();
        manager.setActivity(activity);
        manager.setCreditCardPurchaseInfo(new CheckoutPremium.CreditCardPurchaseInfo(CheckoutPremium.PlanType.MONTH, "2",
                "4.99", "49.99", PremiumTier.TIER_1, 0, 0, "US"));
        manager.setActiveCircleId(circle.id);
        manager.init();

        // Differs from the sent number only in its last digit and is refused on the device.
        manager.purchasePremium("Ann Lee", "12", "2030", "4242424242424241", true);

        // The toast is read right after the call with no polling, so this refusal happens before
        // purchasePremium returns.
        assertEquals(activity.getString(R.string.premium_checkout_required_valid_card_number),
                ShadowToast.getTextOfLatestToast());
    }
}
