/*
 * Collects a promo code, checks its format on the device, then redeems it against the active
 * circle in a background task and routes the outcome. CheckoutPremiumTask writes the outcome's
 * text into the message field of the shared PromoCodeResult constant. The task then hands that
 * constant back through onBackgroundTaskResult to showResult. A failure shows its message in a
 * toast, and a success refreshes the user and opens the success screen with that message. onCreate
 * wires the button and the keyboard action to the validation step, and validateCode lets only one
 * checkout run at a time.
 */
package com.miritec.android.ui.promo_codes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.CheckoutPremium;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;

import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The "redeem" screen in the promo code flow. User is prompted
 * to enter a code, which we then validate with the backend.
 */
public class PromoCodeEntryActivity extends NewBaseFragmentActivity implements BackgroundTask.BackgroundTaskListener {

    /**
     * Holds the last started checkout so validateCode can skip a new request while this one is
     * still running.
     */
    private CheckoutPremiumTask checkoutTask;
    EditText promoCodeInput;

    @Override
    public void onBackgroundTaskResult(Object result) {
        // The result is the PromoCodeResult that runCheckout returned in the background.
        showResult((PromoCodeResult) result);
    }

    @Override
    public void onBackgroundTaskError(Exception exception) {
        Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackgroundTaskCancelled() {}


    /**
     * Two outcomes; message lives on the enum constant itself, so it holds whatever the most
     * recent task wrote there.
     */
    public static enum PromoCodeResult {
        PromoCodeSuccess, PromoCodeFailure;

        public String message;
    }

    /**
     * Slides the screen in from the right; onBackPressed plays the mirror-image pair so leaving
     * slides back out.
     */
    public static void start(Activity source) {
        source.startActivity(new Intent(source, PromoCodeEntryActivity.class));
        source.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.promo_code_entry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEvent("promo-codes_premium-screen_redeem-screen_view");

        promoCodeInput = (EditText)findViewById(R.id.promoCodeEditText);
        findViewById(R.id.button_validate).setOnClickListener(new PromoCodeValidateClickListener(this));
        promoCodeInput.setOnEditorActionListener(new PromoCodeEditorActionListener(this));
        // Runs PromoCodeDelayedStarter 200 ms after creation, once the input view is attached.
        promoCodeInput.postDelayed(new PromoCodeDelayedStarter(this), 200);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    final void validateCode() {
        Analytics.trackEvent("promo-codes_premium-screen_redeem-button_click");

        // The whole input must be 5 to 8 word characters: "ABC12" and "SUMMER24" pass, "AB-123"
        // fails on the hyphen and "ABCDEFGHI" fails at nine characters.
        if (Pattern.matches("\\w{5,8}\\b", promoCodeInput.getText())) {
            // Repeated taps while a checkout is in flight do nothing.
            if (checkoutTask == null || !checkoutTask.isRunning()) {
                // The activity is passed both as the host and as the listener that receives the
                // result or error.
                checkoutTask = (CheckoutPremiumTask) new CheckoutPremiumTask(
                        this, promoCodeInput.getText().toString(), this).execute(new Void[0]);
            }
        } else {
            //Invalid Promo Code
            Toast.makeText(PromoCodeEntryActivity.this, R.string.promo_code_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    public void showResult(PromoCodeResult result) {
        // Any outcome other than success shows the message the task stored on the constant.
        if (result != PromoCodeResult.PromoCodeSuccess) {
            Toast.makeText(PromoCodeEntryActivity.this, result.message, Toast.LENGTH_SHORT).show();
        } else {
            // Reloads the user before opening the success screen so later screens see the redeemed
            // state.
            UserManager.getInstance(this).refresh();

            PromoCodeSuccessActivity.start(PromoCodeEntryActivity.this, result.message);
        }
    }


    /**
     * Static nested class, so it keeps no implicit reference to the activity; the activity is
     * passed in explicitly.
     */
    private static class CheckoutPremiumTask extends BackgroundTask {
        String code;
        Activity activity;
        @Override
        protected Object doInBackground(Object[] params) {
            return runCheckout((Void[]) params);
        }

        public CheckoutPremiumTask(FragmentActivity activity, String code, BackgroundTaskListener<PromoCodeResult> listener) {
            super(activity, false, listener);
            this.code = code;
            this.activity = activity;
        }

        protected PromoCodeResult runCheckout(Void... p) {
            CheckoutPremium.PurchaseResult result;
            PromoCodeResult promoCodeResult;
            try {
                // The code is redeemed for whichever circle is active at the time the task runs.
                result = CheckoutPremium.purchaseWithPromoCode(activity, CirclesManager.getInstance(activity).getActiveCircleId(), code);
            } catch (ApiException e) {
                // An API error becomes a failure whose toast text is the exception's localized
                // message.
                PromoCodeResult.PromoCodeFailure.message = e.getLocalizedMessage();
                return PromoCodeResult.PromoCodeFailure;
            }

            if (!result.success) {
                promoCodeResult = PromoCodeResult.PromoCodeFailure;
                promoCodeResult.message = result.message;
            } else {
                promoCodeResult = PromoCodeResult.PromoCodeSuccess;
                try {
                    // If "successMessage" is missing, setError records the exception and the
                    // result is still returned as success; message then keeps whatever value it
                    // had before.
                    promoCodeResult.message = result.data.getString("successMessage");
                } catch (JSONException e) {
                    setError(e);
                }
            }
            return promoCodeResult;
        }
    }
}
