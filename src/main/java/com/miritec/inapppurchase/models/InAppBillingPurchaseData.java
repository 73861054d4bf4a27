package com.miritec.inapppurchase.models;

/**
 * The INAPP_PURCHASE_DATA JSON that the billing service returns with a purchase, read by Gson.
 */
public final class InAppBillingPurchaseData
{
	private String developerPayload;
	private String purchaseToken;

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}
}
