/*
 * Declares the Retrofit endpoints for premium purchases, premium status, live advisor calls and
 * lost-phone requests, all relative to the base URL that Life360Platform configures. The three
 * purchase methods post form-encoded bodies to the same circles/{circleId}/premium/purchase path.
 * They share the purchaseType, planType and skuId fields and differ only in the extra fields they
 * add. Methods returning Call are run by the caller with execute(), while the Completable and
 * Single returns depend on the RxJava2 call adapter registered in Life360Platform.
 */
package com.miritec.inapppurchase.network;

import com.miritec.inapppurchase.models.PhoneNumberContainer;
import com.miritec.inapppurchase.models.PremiumStatus;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Life360Api
 *
 * Network API for inapppurchase information and premium purchases (including in-app),
 * live advisor support, lost & found, etc.
 */
public interface Life360Api
{
	/**
	 * Besides the shared fields, sends the product id, receipt and app package name;
	 * PremiumNetworkUtils passes its purchase id as the receipt.
	 */
	@FormUrlEncoded
	@POST("circles/{circleId}/premium/purchase")
	Call<Void> premiumPurchaseInApp(@Path("circleId") String circleId, @Field(FIELD_PREMIUM_PURCHASE_TYPE) String type,
									@Field(FIELD_PREMIUM_PLAN_TYPE) String planType,
									@Field(FIELD_PREMIUM_SKU_ID) String skuId, @Field("productId") String AmazonProductId
	  , @Field("receipt") String amazonReceipt,
									@Field("appId") String bundleId);

	/**
	 * Card details are sent as bracketed form keys, card[name] through card[expMonth].
	 */
	@FormUrlEncoded
	@POST("circles/{circleId}/premium/purchase")
	Call<Void> premiumPurchaseCreditCard(@Path("circleId") String circleId,
										 @Field(FIELD_PREMIUM_PURCHASE_TYPE) String type,
										 @Field(FIELD_PREMIUM_PLAN_TYPE) String planType,
										 @Field(FIELD_PREMIUM_SKU_ID) String skuId,
										 @Field("card[name]") String name,
										 @Field("card[number]") String number,
										 @Field("card[expYear]") String expYear,
										 @Field("card[expMonth]") String expMonth);

	@FormUrlEncoded
	@POST("circles/{circleId}/premium/purchase")
	Completable premiumPurchaseNoCommitment(@Path("circleId") String circleId, @Field(FIELD_PREMIUM_PURCHASE_TYPE) String type,
								  @Field(FIELD_PREMIUM_PLAN_TYPE) String planType,
								  @Field(FIELD_PREMIUM_SKU_ID) String skuId);

	@GET("users/premium")
	Call<PremiumStatus> getPremiumStatus();

	@POST("circles/{circleId}/premium/advisor")
	Single<PhoneNumberContainer> premiumAdvisorPhoneNumber(@Path("circleId") String circleId);

	@POST("circles/{circleId}/premium/advisor/hangup")
	Completable premiumAdvisorHangup(@Path("circleId") String circleId);

	@POST("circles/{circleId}/premium/lostPhone")
	Call<Void> premiumLostPhone(@Path("circleId") String circleId);

	/**
	 * Field names shared by the three purchase methods so their form keys stay identical.
	 */
	String FIELD_PREMIUM_PURCHASE_TYPE = "purchaseType";
	String FIELD_PREMIUM_PLAN_TYPE = "planType";
	String FIELD_PREMIUM_SKU_ID = "skuId";
}
