package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.premium.credit_card.PremiumCreditCardFragment;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying premium by card from Settings: Premium benefits, a plan's free-trial button, "Credit card" when Play cannot
 * sell, then the card form. The backend stand-in cannot verify the purchase, so the app shows its refusal and the
 * circle stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumCreditCardCheckoutTest {

    @Test
    public void cardCheckoutSendsThePurchaseAndShowsTheBackendsRefusal() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko", "kokoPremiumUpsells");
            RootActivity root = KokoSession.launch();

            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Profile").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits") != null);
            View row = KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits");
            KokoSession.tap(row);

            // The plans screen: the Plus card's free-trial button.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumPrePurchaseController
                    && KokoSession.labelled(KokoSession.top(root).getView(), "Life360 plus") != null);
            View plans = KokoSession.top(root).getView();
            assertTrue(KokoSession.texts(plans).toString(), KokoSession.top(root) instanceof PremiumPrePurchaseController);
            ((View) KokoSession.labelled(plans, "Life360 plus").getParent()).findViewById(R.id.card_button).performClick();

            // Play sells nothing here, so the app asks how to pay; Ann picks the card.
            String question = root.getString(R.string.iap_how_to_pay);
            SafetyTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && question.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            AlertDialog howToPay = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(question, shadowOf(howToPay).getMessage().toString());
            assertEquals("Credit card", howToPay.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            howToPay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumCreditCardFragment
                    && KokoSession.top(root).getView() != null);
            KokoSession.idle(500); // the form reads the active circle, which the purchase goes to
            View form = KokoSession.top(root).getView();
            // Both plan prices fit their halves of the price switcher.
            for (int id : new int[] {R.id.price_left, R.id.price_right}) {
                TextView price = form.findViewById(id);
                assertTrue(price.getText() + " in " + price.getWidth() + " px", price.getPaint().measureText(price.getText().toString()) <= price.getWidth());
            }
            KokoSession.touch(form, form.findViewById(R.id.cc_name)); // a finger on the name field focuses it
            assertTrue(form.findViewById(R.id.cc_name).hasFocus());
            ((EditText) form.findViewById(R.id.cc_name)).setText("Ann Lee");
            ((EditText) form.findViewById(R.id.expire)).setText("12/30");
            ((EditText) form.findViewById(R.id.card_number)).setText("4242424242424242");
            form.findViewById(R.id.submit_order_btn).performClick();

            // POST circles/{id}/premium/purchase: the stand-in cannot verify it and says so; the app shows that.
            SafetyTestSupport.await(() -> "The purchase could not be verified".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    "The purchase could not be verified", ShadowToast.getTextOfLatestToast());
            assertTrue(KokoSession.top(root) instanceof PremiumCreditCardFragment);

            // The form's terms link opens the terms of service.
            KokoSession.tap(form.findViewById(R.id.tos_link));
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() != null && KokoSession.find(KokoSession.top(root).getView(), WebView.class) != null);
            assertEquals("https://www.vendor.example/app-tos/", shadowOf(KokoSession.find(KokoSession.top(root).getView(), WebView.class)).getLastLoadedUrl());
        }
    }

    /** Backing out of the "purchasing" wait while the order is still out: the backend's answer still arrives, and is shown. */
    @Test
    public void backingOutOfThePurchasingWaitStillShowsTheBackendsAnswer() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko", "kokoPremiumUpsells");
            RootActivity root = KokoSession.launch();

            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Profile").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits") != null);
            KokoSession.tap(KokoSession.labelled(root.getWindow().getDecorView(), "Premium benefits"));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumPrePurchaseController
                    && KokoSession.labelled(KokoSession.top(root).getView(), "Life360 plus") != null);
            View plans = KokoSession.top(root).getView();
            ((View) KokoSession.labelled(plans, "Life360 plus").getParent()).findViewById(R.id.card_button).performClick();
            String question = root.getString(R.string.iap_how_to_pay);
            SafetyTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && question.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumCreditCardFragment
                    && KokoSession.top(root).getView() != null);
            KokoSession.idle(500); // the form reads the active circle, which the purchase goes to
            View form = KokoSession.top(root).getView();
            ((EditText) form.findViewById(R.id.cc_name)).setText("Ann Lee");
            ((EditText) form.findViewById(R.id.expire)).setText("12/30");
            ((EditText) form.findViewById(R.id.card_number)).setText("4242424242424242");
            form.findViewById(R.id.submit_order_btn).performClick();

            // Back on the "purchasing" wait before the answer is in.
            Dialog purchasing = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(purchasing), purchasing instanceof ProgressDialog && purchasing.isShowing());
            purchasing.cancel();

            SafetyTestSupport.await(() -> "The purchase could not be verified".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
            assertTrue(KokoSession.top(root) instanceof PremiumCreditCardFragment);
        }
    }
}
