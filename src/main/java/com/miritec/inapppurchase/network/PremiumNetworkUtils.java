/*
 * Builds a fresh Life360Platform for every call and sends one premium request through its
 * Life360Api. The purchase and lost-phone methods run the request synchronously with execute(), so
 * they block the calling thread, and they turn non-2xx responses and I/O failures into exceptions.
 * The advisor methods return the Rx types unchanged, so nothing is sent until the caller
 * subscribes.
 */
package com.miritec.inapppurchase.network;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.CreditCardInfo;
import com.miritec.inapppurchase.R;
import com.miritec.inapppurchase.models.PhoneNumberContainer;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Central location for the inapppurchase network calls. Params are passed in by the caller and the
 * relevant network calls are made here.
 */
public class PremiumNetworkUtils
{
	// ------------------------------------------------------------------------------------------
	// [region] Transactions
	// ------------------------------------------------------------------------------------------

	public static class PremiumAlreadyPurchasedException extends ApiException
	{
		/**
		 * Thrown by validateInAppPurchase when the server answers 409; as an ApiException subclass
		 * it is also caught by handlers for ApiException.
		 */
		public PremiumAlreadyPurchasedException(Context context)
		{
			super(context);
		}
	}

	public static void creditCardPurchase(Context context, CreditCardInfo creditCardInfo,
	  String circleId)
	{
		Life360Api api = new Life360Platform(context).getLife360Api();
    // Sends the purchase type "creditcard" with the plan, SKU and the four card fields from
    // creditCardInfo.
    Call<Void> call = api.premiumPurchaseCreditCard(circleId,
      CREDIT_CARD,
      creditCardInfo.plan_type,
      creditCardInfo.sku_id,
      creditCardInfo.billing_name,
      creditCardInfo.card_number,
      creditCardInfo.card_exp_year,
      creditCardInfo.card_exp_month);
		try
		{
			Response<Void> response = call.execute();
			// Failures surface as an unchecked IllegalStateException carrying the server's error
			// message, or the server_fail string when the connection itself fails.
			if (!response.isSuccessful())
			{
				throw new IllegalStateException(Life360Platform.getErrorMessage(context,
				  response));
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException(context.getString(R.string.server_fail));
		}
	}

	/**
	 * NOTE: Must be called from a non-UI thread.
	 */
	public static void validateInAppPurchase(Context context, CheckoutPremium.PlanType planType, String productId,
	  String sku, String AmazonPurchaseID, String circleId)
	  throws ApiException, IOException, JSONException
	{
		// Both INVALID and NONE plan types are rejected before any network work is done.
		Preconditions.checkNotEqual("Invalid plan type", CheckoutPremium.PlanType.INVALID, planType);
		Preconditions.checkNotEqual("Missing plan type", CheckoutPremium.PlanType.NONE, planType);

		Preconditions.checkNotNull((Object) productId);
		Preconditions.checkNotNull((Object) AmazonPurchaseID);

		Preconditions.checkFalse(TextUtils.isEmpty(circleId));
		// An empty circleId ends the method without sending a request, since the path needs a
		// circle id.
		if (TextUtils.isEmpty(circleId)) { return; }

		Life360Api api = new Life360Platform(context).getLife360Api();
		Call<Void> call = api.premiumPurchaseInApp(circleId, IN_APP,
		  CheckoutPremium.PlanType.getPlanString(planType), sku,
		  productId, AmazonPurchaseID, context.getPackageName());

    try
    {
      Response<Void> response = call.execute();
      if (!response.isSuccessful())
      {
        // A 409 (HTTP Conflict) is reported as PremiumAlreadyPurchasedException; any other non-2xx
        // status becomes a plain ApiException with the server's message.
        if (response.code() == PREMIUM_ALREADY_PURCHASED_RESPONSE_CODE)
        {
          throw new PremiumAlreadyPurchasedException(context);
        }
        throw new ApiException(Life360Platform.getErrorMessage(context, response));
      }
    }
    catch (IOException e)
    {
      // Connection failures are rethrown as ApiException, so the declared IOException does not
      // escape from this block.
      throw new ApiException(context);
    }
	}

	public static Single<PhoneNumberContainer> getLiveAdvisorPhone(Context context, String circleId)
	{
		Life360Api api = new Life360Platform(context).getLife360Api();
		// Returns the Single as is; the request runs when the caller subscribes.
		return api.premiumAdvisorPhoneNumber(circleId);
	}

	public static Completable liveAdvisorHangup(Context context, String circleId)
	{
		Life360Api api = new Life360Platform(context).getLife360Api();
		return api.premiumAdvisorHangup(circleId);
	}

	public static void sendPhoneProtectEmail(Context context, String circleId) throws ApiException
	{
		Life360Api api = new Life360Platform(context).getLife360Api();
		Call<Void> call = api.premiumLostPhone(circleId);
    try
    {
      Response<Void> response = call.execute();
      if (!response.isSuccessful())
      {
        // Unlike the other methods, the exception here is built by createApiException from the
        // whole response.
        throw Life360Platform.createApiException(context, response);
      }
    }
    catch (IOException e)
    {
      L360Log.logError(LOG_TAG, "Could not connect to Life360", e);
      // The IOException is logged and kept as the cause of the ApiException.
      throw new ApiException(context, e);
    }
	}


	private static final String LOG_TAG = "Premium";
	private static final String CREDIT_CARD = "creditcard";
	private static final String IN_APP = "inapp";

	private static final int PREMIUM_ALREADY_PURCHASED_RESPONSE_CODE = 409;
	// ------------------------------------------------------------------------------------------
	// [endregion] Transactions
	// ------------------------------------------------------------------------------------------
}
