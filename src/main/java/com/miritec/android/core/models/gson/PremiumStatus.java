/*
 * Gson model of the users/premium reply, plus three maps that PremiumInAppBillingManager fills
 * locally. Tier lookups scan the packages list for the first entry whose tier string maps to the
 * asked tier, falling back to manager defaults when none matches. getFromApi fetches a fresh
 * status on an AsyncTask and hands it to the listener on the main thread. The transient flag keeps
 * this object from starting a second fetch while one is running.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumInAppBillingManager.PremiumTier;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

/**
 * The users/premium reply as the android.premium screens read it: packages, owned and previous
 * products, and the product ids and prices chosen for each tier of PremiumInAppBillingManager.
 */
public class PremiumStatus
{
	public static final String LOG_TAG = "PremiumStatus";

	/**
	 * toString gives the lowercase name, such as "inapp" or "subs".
	 */
	public enum ProductType
	{
		INVALID,
		INAPP,
		SUBS;

		@Override
		public String toString()
		{
			return name().toLowerCase(Locale.US);
		}
	}

	private ArrayList<Owned> owned;
	private ArrayList<Package> packages;
	private ArrayList<Previous> previous;
	/**
	 * Set by Gson when the reply contains the key, otherwise false until setPlayPrices is called.
	 */
	private boolean isPlayPrices;
	/**
	 * Transient, so Gson neither writes nor reads it and a cached copy always starts with no fetch
	 * in progress.
	 */
	private transient boolean apiCallInProgress = false;

	// Filled by PremiumInAppBillingManager and kept when the status is cached as JSON
	private Map<PremiumTier, String> tierToMonthlyProductIdMap = new HashMap<>();
	private Map<PremiumTier, String> tierToYearlyProductIdMap = new HashMap<>();
	/**
	 * Shared by monthly and yearly ids; a product id registered twice keeps the later price.
	 */
	private Map<String, String> productIdToPriceMap = new HashMap<>();

	public interface Listener
	{
		void premiumStatusReceived(PremiumStatus pStatus);
	}

	/**
	 * Explicit intent for binding the Play billing service; setPackage is needed because Android 5
	 * and later reject implicit intents passed to bindService.
	 */
	public static Intent getServiceIntent()
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		return serviceIntent;
	}

	public ArrayList<Owned> getOwned()
	{
		return owned;
	}

	public ArrayList<Package> getPackages()
	{
		return packages;
	}

	public ArrayList<Previous> getPrevious()
	{
		return previous;
	}

	public boolean isPlayPrices()
	{
		return isPlayPrices;
	}

	public void setPlayPrices(boolean isPlayPrices)
	{
		this.isPlayPrices = isPlayPrices;
	}

	/**
	 * Records the price under the product id as well, so getPrice works for this id afterwards.
	 */
	public void initMonthlyProductId(PremiumTier premiumTier, String productId, String price)
	{
		tierToMonthlyProductIdMap.put(premiumTier, productId);
		productIdToPriceMap.put(productId, price);
	}

	public void initYearlyProductId(PremiumTier premiumTier, String productId, String price)
	{
		tierToYearlyProductIdMap.put(premiumTier, productId);
		productIdToPriceMap.put(productId, price);
	}

	/**
	 * Null until initMonthlyProductId has run for this tier.
	 */
	public String getMonthlyProductId(PremiumTier premiumTier)
	{
		return tierToMonthlyProductIdMap.get(premiumTier);
	}

	public String getYearlyProductId(PremiumTier premiumTier)
	{
		return tierToYearlyProductIdMap.get(premiumTier);
	}

	public String getPrice(String productId)
	{
		return productIdToPriceMap.get(productId);
	}

	/**
	 * The first package of the tier, or null when none matches.
	 */
	private Package getPackage(PremiumTier tier)
	{
		// Null entries are skipped. Each package tier string goes through tierFromString, so it is
		// compared as a tier, not as raw text.
		if (tier != null && packages != null)
		{
			for (Package premiumSku : packages)
			{
				if (premiumSku != null && tier == PremiumInAppBillingManager.tierFromString(premiumSku.getTier()))
					return premiumSku;
			}
		}
		return null;
	}

	public String getSkuIdForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.getSkuId() : null;
	}

	public String getMonthPriceForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.getPriceMonthly() : null;
	}

	public String getYearPriceForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.getPriceYearly() : null;
	}

	/**
	 * The default applies only when no package matches. A matching package whose JSON lacks the
	 * trial field gives 0, the int default, not FREE_TRIAL_DAYS.
	 */
	public int getMonthTrialDaysForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.trialLengthDaysMonthly : PremiumInAppBillingManager.FREE_TRIAL_DAYS;
	}

	public int getYearTrialDaysForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.trialLengthDaysYearly : PremiumInAppBillingManager.FREE_TRIAL_DAYS;
	}

	/**
	 * Falls back to the manager's DEFAULT_LOCALE when no package matches.
	 */
	public String getLocaleForPremiumTier(PremiumTier tier)
	{
		Package p = getPackage(tier);
		return p != null ? p.priceLocale : PremiumInAppBillingManager.DEFAULT_LOCALE;
	}

	/**
	 * Gets the status from the server; the listener gets null when the request fails. A second call
	 * while one is running is dropped.
	 */
	public void getFromApi(Context context, Listener listener)
	{
		// AsyncTask.execute must be called on the main thread, so the flag is only touched there
		// and needs no lock.
		if (!apiCallInProgress)
		{
			apiCallInProgress = true;
			new GetPremiumStatusTask(context, listener).execute();
		}
	}

	/**
	 * An inner class, so onPostExecute can clear the outer flag. The status it delivers is a new
	 * object and is not merged into this one.
	 */
	private class GetPremiumStatusTask extends AsyncTask<Void, Void, PremiumStatus>
	{
		private final Context context;
		private final Listener listener;

		GetPremiumStatusTask(Context context, Listener listener)
		{
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected PremiumStatus doInBackground(Void... voids)
		{
			try
			{
				// A blocking Retrofit call run on the worker thread. A non-2xx reply yields null,
				// the same as a network error.
				Response<PremiumStatus> response = Life360Platform.getInterface(context).getPremiumStatus().execute();
				return response.isSuccessful() ? response.body() : null;
			}
			catch (IOException e)
			{
				L360Log.logError(LOG_TAG, "IOException", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(PremiumStatus premiumStatus)
		{
			// The listener runs before the flag is cleared, so a getFromApi call made from inside
			// the listener is dropped.
			listener.premiumStatusReceived(premiumStatus);
			apiCallInProgress = false;
		}
	}

	/**
	 * One purchasable package. tier is the raw string that
	 * PremiumInAppBillingManager.tierFromString maps, and the trial and locale fields are read
	 * directly by the outer class.
	 */
	public static class Package
	{
		private String skuId;
		private String tier;
		private ArrayList<String> productIdsMonthly;
		private ArrayList<String> productIdsYearly;
		private String priceMonthly;
		private String priceYearly;
		private int trialLengthDaysMonthly;
		private int trialLengthDaysYearly;
		private String priceLocale;

		public String getSkuId()
		{
			return skuId;
		}

		public String getTier()
		{
			return tier;
		}

		public ArrayList<String> getProductIdsMonthly()
		{
			return productIdsMonthly;
		}

		public ArrayList<String> getProductIdsYearly()
		{
			return productIdsYearly;
		}

		public String getPriceMonthly()
		{
			return priceMonthly;
		}

		public String getPriceYearly()
		{
			return priceYearly;
		}
	}

	/**
	 * One purchase the user owns; ownedType is filled from the JSON key "type".
	 */
	public static class Owned
	{
		private String circleId;
		private String skuId;
		private String productId;
		private String ownerId;
		@SerializedName("type")
		private String ownedType;
		private String period;

		public String getSkuId()
		{
			return skuId;
		}

		public String getPeriod()
		{
			return period;
		}

		/**
		 * Case-insensitive, so "Monthly" matches. A null period makes both isMonthly and isYearly
		 * false.
		 */
		public boolean isMonthly()
		{
			return "monthly".equalsIgnoreCase(period);
		}

		public boolean isYearly()
		{
			return "yearly".equalsIgnoreCase(period);
		}

		public String getCircleId()
		{
			return circleId;
		}

		public String getProductId()
		{
			return productId;
		}

		public String getOwnerId()
		{
			return ownerId;
		}

		public String getType()
		{
			return ownedType;
		}
	}

	/**
	 * Only the product id of a past purchase is kept.
	 */
	public static class Previous
	{
		private String productId;

		public String getProductId()
		{
			return productId;
		}
	}
}
