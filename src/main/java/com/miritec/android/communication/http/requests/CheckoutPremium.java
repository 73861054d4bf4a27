/*
 * Sends premium purchase requests for a circle to a single purchase endpoint, choosing the payment
 * path with the purchaseType field. Card, carrier and promo-code purchases post form fields, and
 * in-app purchases post a JSON body. The card and in-app paths take the circle from
 * CirclesManager's active circle, while the carrier and promo-code paths take it as an argument.
 * Failures surface differently per method: IllegalStateException for card, ApiException or a raw
 * IOException for in-app, and a PurchaseResult success flag for carrier and promo code. PlanType
 * and ShippingAddress supply the in-app plan string and shipping JSON.
 */
package com.miritec.android.communication.http.requests;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.HttpClient.HttpResponse;
import com.miritec.android.data.CheckoutPremiumInfo;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPremium
{

	/**
	 * Returns normally only on an HTTP success status; otherwise the server message, or the
	 * server_fail string for IO or JSON errors, is thrown as an unchecked IllegalStateException.
	 */
	public static void purchaseWithCard(Context context, CheckoutPremiumInfo info)
	{
		String circleId = CirclesManager.getInstance(context).getActiveCircleId();
		
		String url = (String.format("https://api.example/v3/circles/%s/premium/purchase", circleId));
		HashMap<String, String> param = new HashMap<String,String>();
		param.put("purchaseType", "creditcard");
		param.put("card[name]", info.cardName);
		param.put("card[zip]", info.zip);
		param.put("card[number]", info.cardNumber);
		param.put("card[expYear]", info.expYear);
		param.put("card[expMonth]", info.expMonth);
		param.put("card[cvc]", info.cvc);
		param.put("planType", info.planType);
		
		HttpResponse response;
		try {
			response = HttpRequests.postForm(context, url, param);
			if(!HttpStatus.isSuccess(response.statusCode)) {
				// The server's response message becomes the exception text so the caller can show
				// it.
				throw new IllegalStateException(response.message);
			}				
		}
		catch(IOException e) {
			throw new IllegalStateException(context.getString(R.string.server_fail));
		} catch (JSONException e) {
			throw new IllegalStateException(context.getString(R.string.server_fail));
		}
				
	}

	/**
	 * JSONException from building the body is thrown as declared, and IOException from the post
	 * propagates unchanged; only a JSONException during the post is turned into
	 * ApiException(context).
	 */
	public static void purchaseInApp(Context context, PlanType planType,
		String productId, String receipt, ShippingAddress shippingAddress)
		throws ApiException, IOException, JSONException
	{
		String circleId = CirclesManager.getInstance(context).getActiveCircleId();
		// Without an active circle this returns silently and sends nothing, so the caller gets no
		// error.
		if(TextUtils.isEmpty(circleId)) {
			return;
		}
		
		String url = (String.format("https://api.example/v3/circles/%s/premium/purchase", circleId));
		JSONObject param = new JSONObject();
		param.put("purchaseType", "inapp");
		param.put("planType", PlanType.toApiString(planType));
		param.put("productId", productId);
		param.put("receipt", receipt);
		param.put("appId", context.getPackageName());
		// A shipping address adds the itemTracker flag and a nested shipping object; without one,
		// neither key is sent.
		if(shippingAddress != null) {
			param.put("itemTracker", "1");
			param.put("shipping", shippingAddress.toJson());
		}
		
		HttpResponse response;
		try {
			response = HttpRequests.postJson(context, url, param);
			if(!HttpStatus.isSuccess(response.statusCode)) {
				throw new ApiException(response.message);
			}				
		}
		catch(JSONException e) {
			throw new ApiException(context);
		}
	}

	/**
	 * A non-success HTTP status does not throw here; it comes back as success false with the
	 * server message, and data stays null.
	 */
	public static PurchaseResult purchaseWithCarrier(Context context,
		String circleId, String planType) throws ApiException
	{
		HttpResponse response;
		try {
			String url = (String.format("https://api.example/v3/circles/%s/premium/purchase", circleId));
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("planType", planType);
			param.put("purchaseType","carrier");
			response = HttpRequests.postForm(context, url, param);
			
			boolean success = HttpStatus.isSuccess(response.statusCode);
			return new PurchaseResult(success, response.message);
		}
		catch(IOException e) {
			throw new ApiException(context.getString(R.string.server_fail));
		}
		catch (JSONException e) {
			throw new ApiException(context.getString(R.string.server_fail));
		}
	}

	/**
	 * Same as the carrier path, but the result also carries the response JSON, which is the only
	 * source of PurchaseResult.data.
	 */
	public static PurchaseResult purchaseWithPromoCode(Context context,
		String circleId, String promoCode) throws ApiException
	{
		HttpResponse response;

		try {
			String url = (String.format("https://api.example/v3/circles/%s/premium/purchase", circleId));
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("purchaseType", "promocode");
			param.put("promocode", promoCode);
			response = HttpRequests.postForm(context, url, param);
			boolean success = HttpStatus.isSuccess(response.statusCode);
			return new PurchaseResult(success, response.message, response.json);
		}
		catch(IOException e) {
			throw new ApiException(context.getString(R.string.server_fail));
		}
		catch (JSONException e) {
			throw new ApiException(context.getString(R.string.server_fail));
		}
	}
	
	/* PurchaseResult*/
	
	public static class PurchaseResult
	{
		public final boolean success;
		
		public final String message;
		
		/**
		 * Null when built with the two-argument constructor.
		 */
		public final JSONObject data;
		
		public PurchaseResult(boolean success, String message, JSONObject data)
		{
			this.success = success;
			this.message = message;
			this.data = data;
		}
		
		public PurchaseResult(boolean success, String message)
		{
			this.success = success;
			this.message = message;
			data = null;
		}
	}
	
	/* PlanType Constants */
	
	public enum PlanType
	{
		INVALID,
		NONE,
		MONTHLY,
		YEARLY;
		
		/**
		 * MONTHLY and YEARLY map to month and year, while INVALID and NONE are sent as their
		 * names; a null type throws NullPointerException at the switch, so the final empty string
		 * is never reached for these four values.
		 */
		public static String toApiString(PlanType type)
		{
			switch (type) {
				case INVALID: return "INVALID";
				case NONE: return "NONE";
				case MONTHLY: return "month";
				case YEARLY: return "year";
			}
			return "";
		}
	}
	
	/* ShippingAddress */

	public static class ShippingAddress implements Parcelable
	{
		private String name;
		private String email;
		private String address1;
		private String address2;
		private String city;
		private String state;
		private String zip;
		
		public ShippingAddress(String name, String email, String address1,
			String address2, String city, String state, String zip)
		{
			this.name = name;
			this.email = email;
			this.address1 = address1;
			this.address2 = address2;
			this.city = city;
			this.state = state;
			this.zip = zip;
		}
		
		/**
		 * email and address2 are left out when null or empty; the other five fields are always
		 * put.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject json = new JSONObject();
			json.put("name", name);
			if(!TextUtils.isEmpty(email)) {
				json.put("email", email);
			}
			json.put("address1", address1);
			if(!TextUtils.isEmpty(address2)) {
				json.put("address2", address2);
			}
			json.put("city", city);
			json.put("state", state);
			json.put("zip", zip);
			return json;
		}
		
		// Implement Parcelable Methods ------------------------------------------------------------
		
		public ShippingAddress(Parcel parcel)
		{
			// Fields are read in the same order writeToParcel writes them; changing one order
			// without the other shifts every later field.
			this.name = parcel.readString();
			this.email = parcel.readString();
			this.address1 = parcel.readString();
			this.address2 = parcel.readString();
			this.city = parcel.readString();
			this.state = parcel.readString();
			this.zip = parcel.readString();
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeString(name);
			parcel.writeString(email);
			parcel.writeString(address1);
			parcel.writeString(address2);
			parcel.writeString(city);
			parcel.writeString(state);
			parcel.writeString(zip);
		}
		
		/**
		 * Parcelable requires this static CREATOR field in order to rebuild instances from a
		 * Parcel.
		 */
		public static final Creator<ShippingAddress> CREATOR = new ShippingAddressCreator();
	}
}
