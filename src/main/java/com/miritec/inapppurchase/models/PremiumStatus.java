/*
 * Holds the premium data the server returns: the purchases owned per circle, the packages on offer
 * per tier, earlier product IDs and a flag for whether prices come from Play. The tier lookups
 * scan the packages list and take the first package whose parsed tier matches, otherwise falling
 * back to null, FREE_TRIAL_DAYS or DEFAULT_LOCALE. getFromApi starts a background task that
 * fetches a fresh PremiumStatus and hands it to a Listener, while apiCallInProgress blocks
 * overlapping fetches on the same instance. The object and its nested types are Parcelable, but
 * only the flags and the three lists go into the parcel, so the tier and price maps are filled
 * separately through the init methods.
 */
package com.miritec.inapppurchase.models;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.inapppurchase.network.Life360Platform;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

/**
 * Models the API for InAppBillingService and Premium status
 */
public class PremiumStatus implements Parcelable
{
	public static final String LOG_TAG = "PremiumStatus";

	// API versions
	public static final int API_VERSION = 3;
	public static final int API_VERSION_FOR_UPGRADE = 5;

	//Package intent field names
	public static final String PARAM_IS_FINDER_APP = "isFinderApp";

	// Billing service response codes
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	// Response interface strings
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_ITEM_ID_LIST = "ITEM_ID_LIST";
	public static final String RESPONSE_INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_DETAILS_LIST = "DETAILS_LIST";

	public static final String RESPONSE_JSON_FREE_TRIAL_PERIOD = "freeTrialPeriod";
	public static final String RESPONSE_JSON_PRICE = "price";
	public static final String RESPONSE_JSON_PRODUCT_ID = "productId";
	public static final String OWNED_TYPE_CREDIT_CARD = "cc";
	public static final String OWNED_TYPE_APPLE = "apple";
	public static final String OWNED_TYPE_GOOGLE = "google";

	// Code for launching buy intent
	public static final int REQUEST_CODE = 9876;

	public enum ProductType
	{
		INVALID,
		INAPP,
		SUBS;
		@Override
		public String toString()
		{
			// Lower-cases the constant name, so SUBS gives "subs". Using Locale.US keeps the
			// result the same on every device, since a Turkish locale would otherwise turn the "I"
			// in INVALID or INAPP into a dotless i.
			return name().toLowerCase(Locale.US);
		}
	}

	// List of packages user owns
	private ArrayList<Owned> owned;
	/**
	 * Every tier lookup below walks this list in order, so if two packages share a tier the
	 * earlier one wins.
	 */
	private ArrayList<Package> packages;
	// List of previous SKU's
	private ArrayList<Previous> previous;
	/**
	 * Chooses the branch taken in getLocale: the device locale as it is, or the device language
	 * combined with the package's country.
	 */
	private boolean isPlayPrices;
	// Is the api call still in progress?  Set true if you call getFromApi.
	private boolean apiCallInProgress = false;

	// Maps of premium tiers to product IDs and of product IDs to prices
	private Map<CircleFeatures.PremiumTier, String> tierToMonthlyProductIdMap = new HashMap<>();
	private Map<CircleFeatures.PremiumTier, String> tierToYearlyProductIdMap = new HashMap<>();
	/**
	 * Monthly and yearly product IDs share this one price map, so an ID passed to both init
	 * methods keeps only the price from the later call.
	 */
	private Map<String, String> productIdToPriceMap = new HashMap<>();



	// Interface to get callbacks for each request.
	public interface Listener
	{ void premiumStatusReceived(PremiumStatus pStatus); }

	public PremiumStatus()
	{
		// All good, nothing to do here.
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two flag bytes, then owned,
	 * packages and previous. The maps are not read, so an unparceled instance starts with the
	 * empty HashMaps from the field initializers.
	 */
	protected PremiumStatus(Parcel in)
	{
		apiCallInProgress = in.readByte() != 0;
		isPlayPrices = in.readByte() != 0;
		owned = in.createTypedArrayList(Owned.CREATOR);
		packages = in.createTypedArrayList(Package.CREATOR);
		previous = in.createTypedArrayList(Previous.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Any change to the order or types here must be matched in PremiumStatus(Parcel), or the
		// lists will be read from the wrong offsets.
		dest.writeByte((byte) (apiCallInProgress ? 1 : 0));
		dest.writeByte((byte) (isPlayPrices ? 1 : 0));
		dest.writeTypedList(owned);
		dest.writeTypedList(packages);
		dest.writeTypedList(previous);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Android finds this static CREATOR by name when it rebuilds a PremiumStatus from a Parcel, so
	 * it must stay public, static and named CREATOR.
	 */
	public static final Creator<PremiumStatus> CREATOR = new Creator<PremiumStatus>()
	{
		@Override
		public PremiumStatus createFromParcel(Parcel in)
		{
			return new PremiumStatus(in);
		}

		@Override
		public PremiumStatus[] newArray(int size)
		{
			return new PremiumStatus[size];
		}
	};

	/**
	 * Builds the bind intent for the Play Store billing service. Setting the package makes it
	 * explicit; Android 5.0 and later throw when bindService is given an implicit intent.
	 */
	public static Intent getServiceIntent()
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		return serviceIntent;
	}

	public ArrayList<Owned> getOwned()
	{
		// Returns the stored list itself, not a copy, so callers' changes show up here. It is null
		// until it is set or deserialized, which is why PremiumUtils.getOwnedProduct checks for
		// null.
		return owned;
	}

	public void setOwned(ArrayList<Owned> owned)
	{
		this.owned = owned;
	}

	public ArrayList<Package> getPackages()
	{
		return packages;
	}

	public void setPackages(ArrayList<Package> packages)
	{
		this.packages = packages;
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

	public Map<CircleFeatures.PremiumTier, String> getTierToMonthlyProductIdMap()
	{
		return tierToMonthlyProductIdMap;
	}

	public void setTierToMonthlyProductIdMap(Map<CircleFeatures.PremiumTier, String> tierToMonthlyProductIdMap)
	{
		this.tierToMonthlyProductIdMap = tierToMonthlyProductIdMap;
	}

	public Map<CircleFeatures.PremiumTier, String> getTierToYearlyProductIdMap()
	{
		return tierToYearlyProductIdMap;
	}

	public void setTierToYearlyProductIdMap(Map<CircleFeatures.PremiumTier, String> tierToYearlyProductIdMap)
	{
		this.tierToYearlyProductIdMap = tierToYearlyProductIdMap;
	}

	public Map<String, String> getProductIdToPriceMap()
	{
		return productIdToPriceMap;
	}

	public void setProductIdToPriceMap(Map<String, String> productIdToPriceMap)
	{
		this.productIdToPriceMap = productIdToPriceMap;
	}

	/**
	 * Records both the tier-to-product mapping and that product's price, so getPrice works
	 * afterwards with the ID from getMonthlyProductId.
	 */
	public void initMonthlyProductId(CircleFeatures.PremiumTier premiumTier, String productId, String price)
	{
		tierToMonthlyProductIdMap.put(premiumTier, productId);
		productIdToPriceMap.put(productId, price);
	}

	public void initYearlyProductId(CircleFeatures.PremiumTier premiumTier, String productId, String price)
	{
		tierToYearlyProductIdMap.put(premiumTier, productId);
		productIdToPriceMap.put(productId, price);
	}

	/**
	 * Null until initMonthlyProductId has been called for this tier.
	 */
	public String getMonthlyProductId(CircleFeatures.PremiumTier premiumTier)
	{
		return tierToMonthlyProductIdMap.get(premiumTier);
	}

	public String getYearlyProductId(CircleFeatures.PremiumTier premiumTier)
	{
		return tierToYearlyProductIdMap.get(premiumTier);
	}

	public String getPrice(String productId)
	{
		return productIdToPriceMap.get(productId);
	}

	/**
	 * With Play prices the device locale is used unchanged. Otherwise the device language is kept
	 * and the country comes from the tier's package: a device in fr_FR with a package locale of
	 * "CA" gives fr_CA, and with no matching package it gives fr_US.
	 */
	public Locale getLocale(Context context, CircleFeatures.PremiumTier premiumTier)
	{
		if (isPlayPrices)
		{
			return context.getResources().getConfiguration().locale;
		}
		else
		{
			return new Locale(context.getResources().getConfiguration().locale.getLanguage(), getLocaleForPremiumTier(premiumTier));
		}
	}

	/**
	 * Returns null when the tier or the package list is null, or when no package parses to this
	 * tier.
	 */
	public String getSkuIdForPremiumTier(CircleFeatures.PremiumTier tier)
    {
        if (tier != null && packages != null)
        {
            for (Package premiumSku : packages)
            {
                if (tier == premiumSku.getPremiumTier())
                    return premiumSku.getSkuId();
            }
        }
        return null;
    }

	/**
	 * Returns the package's price string exactly as received. Callers such as
	 * PremiumUtils.parseNumberFromPrice turn it into a number.
	 */
	public String getMonthPriceForPremiumTier(CircleFeatures.PremiumTier tier)
    {
        if (tier != null && packages != null)
        {
            for (Package premiumSku : packages)
            {
                if (tier == premiumSku.getPremiumTier())
                    return premiumSku.getPriceMonthly();
            }
        }
        return null;
    }

	public String getYearPriceForPremiumTier(CircleFeatures.PremiumTier tier)
	{
		if (tier != null && packages != null)
		{
			for (Package premiumSku : packages)
			{
				if (tier == premiumSku.getPremiumTier())
					return premiumSku.getPriceYearly();
			}
		}
		return null;
	}

	/**
	 * Falls back to FREE_TRIAL_DAYS (7) only when no package matches. A matching package whose
	 * monthly trial length is 0 returns 0.
	 */
	public int getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier tier)
    {
        if (tier != null && packages != null)
        {
            for (Package premiumSku : packages)
            {
                if (tier == premiumSku.getPremiumTier())
                    return premiumSku.getTrialLengthDaysMonthly();
            }
        }
        return PremiumUtils.FREE_TRIAL_DAYS;
    }

	/**
	 * Same fallback rule as the monthly version, applied to the yearly trial length.
	 */
	public int getYearTrialDaysForPremiumTier(CircleFeatures.PremiumTier tier)
	{
		if (tier != null && packages != null)
		{
			for (Package premiumSku : packages)
			{
				if (tier == premiumSku.getPremiumTier())
					return premiumSku.getTrialLengthDaysYearly();
			}
		}
		return PremiumUtils.FREE_TRIAL_DAYS;
	}

    /**
     * The result is used as a country code in getLocale. A matching package with a null
     * priceLocale returns null rather than "US".
     */
    public String getLocaleForPremiumTier(CircleFeatures.PremiumTier tier)
    {
        if (tier != null && packages != null)
        {
            for (Package premiumSku : packages)
            {
                if (tier == premiumSku.getPremiumTier())
                    return premiumSku.getLocale();
            }
        }
        return PremiumUtils.DEFAULT_LOCALE;
    }

	/**
	 * Get the current status of Premium from the server
	 *
	 * @param context a Context
	 * @param listener to receive callback
	 */
	public void getFromApi(Context context, Listener listener)
	{
		// If this API request is busy, no pile-ons!
		if (!apiCallInProgress)
		{
			// The flag is set before the task starts, so a second call made before onPostExecute
			// is dropped, and that caller's listener is never called back.
			apiCallInProgress = true;
			// The result arrives as a separate PremiumStatus object through the listener. This
			// instance's lists are not updated.
			new GetPremiumStatusTask(context, listener).execute();
		}
	}

	/**
	 * Async task to get Premium status from the server
	 */
	private class GetPremiumStatusTask extends AsyncTask<Void, Void, PremiumStatus>
	{
		private Context context;
		private Listener listener;


		public GetPremiumStatusTask(Context context, Listener listener)
		{
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Runs a synchronous Retrofit call on the worker thread. A non-2xx response gives null,
		 * and an IOException is logged and also gives null, so listeners must handle null.
		 */
		@Override
		protected PremiumStatus doInBackground(Void... voids)
		{
			try
			{
				final Life360Platform platform = new Life360Platform(context);
				final Response<PremiumStatus> apiCall = platform.getLife360Api()
						.getPremiumStatus()
						.execute();
				if (apiCall.isSuccessful())
				{
					return apiCall.body();
				}
				return null;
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
			// Runs on the main thread. The listener is called before the flag is cleared, so a
			// getFromApi call made from inside premiumStatusReceived is still ignored.
			listener.premiumStatusReceived(premiumStatus);
			apiCallInProgress = false;
		}
	}

	/**
	 * One purchasable package for one tier, with its prices, trial lengths and price country, as
	 * delivered by the server.
	 */
	public static class Package implements Parcelable
	{
		private String skuId;
		private String tier;
		private String skuName;
		private ArrayList<String> productIdsMonthly;
		private ArrayList<String> productIdsYearly;
		private ArrayList<String> features;
		private String priceMonthly;
		private String priceYearly;
		private int trialLengthDaysMonthly;
		private int trialLengthDaysYearly;
		private String priceLocale;

		/**
		 * Must read in the same order that writeToParcel writes: three strings, three string
		 * lists, two strings, two ints and one string.
		 */
		protected Package(Parcel in)
		{
			skuId = in.readString();
			tier = in.readString();
			skuName = in.readString();
			productIdsMonthly = in.createStringArrayList();
			productIdsYearly = in.createStringArrayList();
			features = in.createStringArrayList();
			priceMonthly = in.readString();
			priceYearly = in.readString();
			trialLengthDaysMonthly = in.readInt();
			trialLengthDaysYearly = in.readInt();
			priceLocale = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(skuId);
			dest.writeString(tier);
			dest.writeString(skuName);
			dest.writeStringList(productIdsMonthly);
			dest.writeStringList(productIdsYearly);
			dest.writeStringList(features);
			dest.writeString(priceMonthly);
			dest.writeString(priceYearly);
			dest.writeInt(trialLengthDaysMonthly);
			dest.writeInt(trialLengthDaysYearly);
			dest.writeString(priceLocale);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		public static final Creator<Package> CREATOR = new Creator<Package>()
		{
			@Override
			public Package createFromParcel(Parcel in)
			{
				return new Package(in);
			}

			@Override
			public Package[] newArray(int size)
			{
				return new Package[size];
			}
		};

		public String getSkuId()
		{
			return skuId;
		}

		public void setSkuId(String skuId)
		{
			this.skuId = skuId;
		}

		/**
		 * The tier is stored as a raw string and converted on every call, so the == checks in the
		 * PremiumStatus lookups depend on fromJson returning the enum constant for that string.
		 */
		public CircleFeatures.PremiumTier getPremiumTier()
		{
			return CircleFeatures.PremiumTier.fromJson(tier);
		}

		public String getSkuName()
		{
			return skuName;
		}

		public void setSkuName(String skuName)
		{
			this.skuName = skuName;
		}

		public ArrayList<String> getProductIdsMonthly()
		{
			return productIdsMonthly;
		}

		public void setProductIdsMonthly(ArrayList<String> productIdsMonthly)
		{
			this.productIdsMonthly = productIdsMonthly;
		}

		public ArrayList<String> getProductIdsYearly()
		{
			return productIdsYearly;
		}

		public void setProductIdsYearly(ArrayList<String> productIdsYearly)
		{
			this.productIdsYearly = productIdsYearly;
		}

		public ArrayList<String> getFeatures()
		{
			return features;
		}

		public void setFeatures(ArrayList<String> features)
		{
			this.features = features;
		}

		public String getPriceMonthly()
		{
			return priceMonthly;
		}

		public String getPriceYearly()
		{
			return priceYearly;
		}

		public int getTrialLengthDaysMonthly()
		{
			return trialLengthDaysMonthly;
		}

		public void setTrialLengthDaysMonthly(int trialLengthDays)
		{
			trialLengthDaysMonthly = trialLengthDays;
		}

		public int getTrialLengthDaysYearly()
		{
			return trialLengthDaysYearly;
		}

		public void setTrialLengthDaysYearly(int trialLengthDays)
		{
			trialLengthDaysYearly = trialLengthDays;
		}

		/**
		 * Returns priceLocale, which getLocaleForPremiumTier hands back and getLocale uses as a
		 * country code.
		 */
		public String getLocale()
		{
			return priceLocale;
		}
	}

	/**
	 * One owned purchase, tied to a circle and an owner. PremiumUtils.getOwnedProduct picks one by
	 * circle ID.
	 */
	public static class Owned implements Parcelable
	{
		private String circleId;
		private String skuId;
		private String productId;
		private String ownerId;
		/**
		 * In JSON this field is read from and written to the key "type".
		 */
		@SerializedName("type")
		private String ownedType;
		private String period;
		/**
		 * Because these are static, Gson skips them and they are not parceled.
		 */
		private static final String MONTHLY = "monthly";
		private static final String YEARLY = "yearly";

		/**
		 * Read order mirrors writeToParcel: circleId, skuId, productId, ownerId, ownedType,
		 * period.
		 */
		protected Owned(Parcel in)
		{
			circleId = in.readString();
			skuId = in.readString();
			productId = in.readString();
			ownerId = in.readString();
			ownedType = in.readString();
			period = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(circleId);
			dest.writeString(skuId);
			dest.writeString(productId);
			dest.writeString(ownerId);
			dest.writeString(ownedType);
			dest.writeString(period);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		public static final Creator<Owned> CREATOR = new Creator<Owned>()
		{
			@Override
			public Owned createFromParcel(Parcel in)
			{
				return new Owned(in);
			}

			@Override
			public Owned[] newArray(int size)
			{
				return new Owned[size];
			}
		};

		public String getCircleId()
		{
			return circleId;
		}

		public void setCircleId(String circleId)
		{
			this.circleId = circleId;
		}

		public String getSkuId()
		{
			return skuId;
		}

		public void setSkuId(String skuId)
		{
			this.skuId = skuId;
		}

		public String getProductId()
		{
			return productId;
		}

		public void setProductId(String productId)
		{
			this.productId = productId;
		}

		public String getOwnerId()
		{
			return ownerId;
		}

		public void setOwnerId(String ownerId)
		{
			this.ownerId = ownerId;
		}

		public String getType()
		{
			return ownedType;
		}

		public void setType(String type)
		{
			ownedType = type;
		}

		public String getPeriod()
		{
			return period;
		}

		public void setPeriod(String period)
		{
			this.period = period;
		}

		/**
		 * Case-insensitive, so "Monthly" counts as monthly. A null, empty or unknown period makes
		 * both isMonthly and isYearly return false.
		 */
		public boolean isMonthly()
		{
			return !TextUtils.isEmpty(period) && period.equalsIgnoreCase(MONTHLY);
		}

		public boolean isYearly()
		{
			return !TextUtils.isEmpty(period) && period.equalsIgnoreCase(YEARLY);
		}
	}

	/**
	 * A single earlier product ID. It has no setter, so it is filled only from JSON or from a
	 * Parcel.
	 */
	public static class Previous implements Parcelable
	{
		private String productId;

		protected Previous(Parcel in)
		{
			productId = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(productId);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		public static final Creator<Previous> CREATOR = new Creator<Previous>()
		{
			@Override
			public Previous createFromParcel(Parcel in)
			{
				return new Previous(in);
			}

			@Override
			public Previous[] newArray(int size)
			{
				return new Previous[size];
			}
		};

		public String getProductId()
		{
			return productId;
		}
	}
}
