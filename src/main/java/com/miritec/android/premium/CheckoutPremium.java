/*
 * Sends premium purchases to the server for the active circle, either by credit card or as an
 * in-app store purchase. send takes card details from CheckoutPremiumInfo and turns failures into
 * IllegalStateException with a message. sendInApp checks the plan and token first. It maps a 409
 * response to PremiumAlreadyPurchasedException and other failures to ApiException. Both block on
 * call.execute(), so they should not run on Android's main thread, which disallows network access.
 */
package com.miritec.android.premium;

import android.content.Context;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class CheckoutPremium {

    public static final String PARAM_PLAN_TYPE_MONTH = "month";
    public static final String PARAM_PLAN_TYPE_YEAR = "year";

    /**
     * HTTP 409 Conflict, read by sendInApp as an already-purchased circle.
     */
    private static final int PREMIUM_ALREADY_PURCHASED_RESPONSE_CODE = 409;

    public static class PremiumAlreadyPurchasedException extends ApiException {
        public PremiumAlreadyPurchasedException(Context context) {
            super(context);
        }

    }

    /**
     * Groups the identifiers of one purchase with the circle it applies to; the constructor takes
     * circleId first.
     */
    public static class CheckoutCredentials {
        String productId;
        String skuId;
        String purchaseToken;
        String planType;
        String circleId;

        public String getPlanType() {
            return planType;
        }

        public String getProductId() {
            return productId;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getCircleId() {
            return circleId;
        }

        public CheckoutCredentials(String circleId, String planType, String productId, String skuId, String purchaseToken) {
            this.planType = planType;
            this.productId = productId;
            this.skuId = skuId;
            this.purchaseToken = purchaseToken;
            this.circleId = circleId;
        }
    }

    public static void send(Context context, CheckoutPremiumInfo checkoutInfo) {
        // Uses whichever circle is active at the moment of the call.
        String circleId = CirclesManager.getInstance(context).getActiveCircle().getId();

        Call<Void> call = Life360Platform.getInterface(context).premiumPurchaseCreditCard(
                circleId,
                "creditcard",
                checkoutInfo.plan_type,
                checkoutInfo.sku_id,
                checkoutInfo.billing_name,
                checkoutInfo.card_number,
                checkoutInfo.card_exp_year,
                checkoutInfo.card_exp_month
        );

        try {
            Response<Void> response = call.execute();
            // For a non-success status, the exception carries the server's error message taken
            // from the response.
            if (!response.isSuccessful()) {
                throw new IllegalStateException(Life360Platform.getErrorMessage(context, response));
            }
        } catch (IOException ioException) {
            // A network failure becomes a generic localized server-failure message.
            throw new IllegalStateException(context.getString(R.string.server_fail));
        }
    }

    public static void sendInApp(Context context, PlanType planType, String productId, String skuId, String purchaseToken)
            throws ApiException, IOException, JSONException {

        // INVALID and NONE are rejected before any request is built.
        Preconditions.assertNotEquals("Invalid plan type", PlanType.INVALID, planType);
        Preconditions.assertNotEquals("Missing plan type", PlanType.NONE, planType);
        Preconditions.assertNotNull(Boolean.valueOf(TextUtils.isEmpty(productId)));
        Preconditions.assertNotNull(purchaseToken);

        String circleId = CirclesManager.getInstance(context).getActiveCircle().getId();
        Preconditions.assertFalse(TextUtils.isEmpty(circleId));

        // If the circle id is empty and the assertion above did not throw, return without sending
        // anything.
        if (TextUtils.isEmpty(circleId)) return;

        Call<Void> call = Life360Platform.getInterface(context).premiumPurchaseInApp(
                circleId,
                "inapp",
                PlanType.getPlanString(planType),
                skuId,
                productId,
                purchaseToken,
                context.getPackageName());

        try {
            Response<Void> response = call.execute();
            if (!response.isSuccessful()) {
                // Checked before the generic failure so callers can tell an already-purchased
                // circle apart from other errors.
                if (response.code() == PREMIUM_ALREADY_PURCHASED_RESPONSE_CODE) {
                    throw new PremiumAlreadyPurchasedException(context);
                }
                throw new ApiException(Life360Platform.getErrorMessage(context, response));
            }
        } catch (IOException ioException) {
            // Network failures are rethrown as ApiException, so execute failures reach callers as
            // ApiException rather than IOException.
            throw new ApiException(context);
        }
    }

    public enum PlanType {
        INVALID,
        NONE,
        MONTH,
        YEAR;

        /**
         * Maps MONTH and YEAR to the server's "month" and "year" values and the other two to their
         * own names. A null planType makes the switch throw NullPointerException.
         */
        public static String getPlanString(PlanType planType) {
            String planTypeStr = "";
            switch (planType) {
                case MONTH:
                    planTypeStr = CheckoutPremium.PARAM_PLAN_TYPE_MONTH;
                    break;
                case YEAR:
                    planTypeStr = CheckoutPremium.PARAM_PLAN_TYPE_YEAR;
                    break;
                case INVALID:
                    planTypeStr = "INVALID";
                    break;
                case NONE:
                    planTypeStr = "NONE";
                    break;

            }
            return planTypeStr;
        }
    }
}
