package com.miritec.inapppurchase;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PremiumUtils
{
	/**
	 * Also the trial length PremiumStatus falls back to when no package matches a tier.
	 */
	public static final int FREE_TRIAL_DAYS = 7;

	protected static final double PLUS2_SKU_DEFAULT_MONTHLY_PRICE = 2.99;
	protected static final double PLUS2_SKU_DEFAULT_YEARLY_PRICE = 24.99;
	protected static final double DRIVER_PROTECT_LITE_SKU_DEFAULT_MONTHLY_PRICE = 4.99;
	protected static final double DRIVER_PROTECT_LITE_SKU_DEFAULT_YEARLY_PRICE = 49.99;
	protected static final double DRIVER_PROTECT_SKU_DEFAULT_MONTHLY_PRICE = 7.99;
	protected static final double DRIVER_PROTECT_SKU_DEFAULT_YEARLY_PRICE = 69.99;

	/**
	 * getPremiumTag maps each of these SKU ids to one of the tag strings below.
	 */
	public static final String PREMIUM_SKU_ID = "1";
	public static final String PLUS_SKU_ID = "2";
	public static final String PLUS2_SKU_ID = "3";
	public static final String DRIVER_PROTECT_SKU_ID = "4";
	public static final String DRIVER_PROTECT_LITE_SKU_ID = "5";

	public static final String PREMIUM_PLUS_LEGACY = "legacy_premium_sku_1";
	public static final String PREMIUM_PLUS_INTL = "intl_plus_sku_2";
	public static final String PREMIUM_PLUS_US = "plus_sku_3";
	public static final String PREMIUM_DRIVER_PROTECT = "driver_protect_sku_4";
	public static final String PREMIUM_DRIVER_PROTECT_LITE = "driver_protect_sku_5";

	public static final String NOT_PREMIUM = "not_premium";

	public static final String DEFAULT_LOCALE = "US";

	private static final String LOG_TAG = "PremiumUtils";

	/**
	 * Utility methods for understanding in-app purchase data
	 */

	public static PremiumStatus.Owned getOwnedProduct(PremiumStatus premiumStatus, String circleId)
	{
		// premiumStatus must not be null. A null owned list means no owned product.
		ArrayList<PremiumStatus.Owned> owned = premiumStatus.getOwned();
		if (owned == null)
		{
			return null;
		}

		// Returns the first matching entry. TextUtils.equals treats two nulls as equal, so a null
		// circleId matches an Owned whose circle id is null.
		for (PremiumStatus.Owned owned1 : owned)
		{
			if (TextUtils.equals(owned1.getCircleId(), circleId))
			{
				return owned1;
			}
		}

		return null;
	}



	public static double getDefaultMonthlyPrice(CircleFeatures.PremiumTier premiumTier, Context context)
	{
		// TIER_2 picks the Driver Protect Lite price when the "premiumDpLite" flag is on for any
		// circle. Every other tier, including null, falls through to the Plus price.
		if (premiumTier == CircleFeatures.PremiumTier.TIER_2)
		{
			if (Features.isEnabledForAnyCircle(context, "premiumDpLite"))
			{
				return DRIVER_PROTECT_LITE_SKU_DEFAULT_MONTHLY_PRICE;
			}
			else
			{
				return DRIVER_PROTECT_SKU_DEFAULT_MONTHLY_PRICE;
			}
		}
		return PLUS2_SKU_DEFAULT_MONTHLY_PRICE;
	}

	public static double getDefaultYearlyPrice(CircleFeatures.PremiumTier premiumTier, Context context)
	{
		// Same tier and flag rules as the monthly default, using the yearly prices.
		if (premiumTier == CircleFeatures.PremiumTier.TIER_2)
		{
			if (Features.isEnabledForAnyCircle(context, "premiumDpLite"))
			{
				return DRIVER_PROTECT_LITE_SKU_DEFAULT_YEARLY_PRICE;
			}
			else
			{
				return DRIVER_PROTECT_SKU_DEFAULT_YEARLY_PRICE;
			}
		}
		return PLUS2_SKU_DEFAULT_YEARLY_PRICE;
	}

	/**
	 * Returns the premium SKU tag associated with the owned Circle.
	 */
	public static String getPremiumTag(CircleEntity ownedCircle)
	{

		if (ownedCircle != null)
		{
			String skuTag = ownedCircle.getSkuId();
			// An empty SKU id maps to NOT_PREMIUM, while a null circle or an unrecognised id
			// returns null, so callers can tell the two apart.
			if (TextUtils.isEmpty(skuTag))
			{
				return NOT_PREMIUM;
			}
			else if (PremiumUtils.PREMIUM_SKU_ID.equals(skuTag))
			{
				return PremiumUtils.PREMIUM_PLUS_LEGACY;
			}
			else if (PremiumUtils.PLUS_SKU_ID.equals(skuTag))
			{
				return PremiumUtils.PREMIUM_PLUS_INTL;
			}
			else if (PremiumUtils.PLUS2_SKU_ID.equals(skuTag))
			{
				return PremiumUtils.PREMIUM_PLUS_US;
			}
			else if (PremiumUtils.DRIVER_PROTECT_SKU_ID.equals(skuTag))
			{
				return PremiumUtils.PREMIUM_DRIVER_PROTECT;
			}
			else if (PremiumUtils.DRIVER_PROTECT_LITE_SKU_ID.equals(skuTag))
			{
				return PremiumUtils.PREMIUM_DRIVER_PROTECT_LITE;
			}
		}

		return null;
	}

	/**
	 * Method to get the percentage of Yearly saving compared to corresponding monthly payment costs
	 *
	 * @param locale
	 * @param monthlyPrice
	 * @param yearlyPrice
	 * @return value will be null if any one of the arguments is invalid
	 */
	public static BigDecimal calcYearlySavings(Locale locale, String monthlyPrice, String yearlyPrice)
	{
		double monthlyValue = parseNumberFromPrice(locale, monthlyPrice);
		double yearlyValue = parseNumberFromPrice(locale, yearlyPrice);
		// Both prices must parse to positive values. A -1 parse failure or a zero returns null,
		// which also avoids dividing by zero.
		if (monthlyValue > 0 && yearlyValue > 0)
		{
			double yearCostWithMonthlyPayment = monthlyValue * 12;
			double priceDiff = yearCostWithMonthlyPayment - yearlyValue;
			// Example: monthly 2.99 and yearly 24.99 give 35.88 per year on monthly billing, a
			// difference of 10.89, and 10.89 / 35.88 * 100 = 30.35. The result is negative when
			// the yearly plan costs more.
			double percentage = (priceDiff / yearCostWithMonthlyPayment) * 100;
			// new BigDecimal(double) keeps the exact binary value, so the only rounding is here,
			// to two places, half-up.
			return new BigDecimal(percentage).setScale(2, RoundingMode.HALF_UP);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Method to get the equivalent monthly price from provided yearly price, with locale currency format
	 *
	 * @param locale
	 * @param yearlyPrice
	 * @return value will be null if any the argument is invalid
	 */
	public static String getMonthlyPriceForYearlyPlan(Locale locale, String yearlyPrice)
	{
		double yearPriceDouble = parseNumberFromPrice(locale, yearlyPrice);
		// Zero passes this check. Only the -1 parse failure returns null.
		if (yearPriceDouble >= 0)
		{
			NumberFormat formatter;
			// A "$" or "USD" in the input forces country US while keeping the locale's language,
			// so the result is formatted in dollars rather than the locale's own currency.
			if (yearlyPrice.contains("$") || yearlyPrice.contains("USD"))
			{
				formatter = NumberFormat.getCurrencyInstance(new Locale(locale.getLanguage(), "US"));
			}
			else
			{
				formatter = NumberFormat.getCurrencyInstance(locale);
			}
			formatter.setMinimumFractionDigits(2);
			// Example: 24.99 / 12 = 2.0825, shown with two decimals as about $2.08 in a US locale.
			return formatter.format(yearPriceDouble / 12);
		}
		else
		{
			return null;
		}

	}

	/**
	 * Reformats a price string in locale currency style. Returns null only when the price cannot
	 * be parsed. "$" or "USD" input is formatted as US dollars.
	 */
	public static String getCurrencyFormattedPrice(Locale locale, String originalPrice)
	{

		double priceDouble = parseNumberFromPrice(locale, originalPrice);
		if (priceDouble >= 0)
		{
			NumberFormat formatter;
			if (originalPrice.contains("$") || originalPrice.contains("USD"))
			{
				formatter = NumberFormat.getCurrencyInstance(new Locale(locale.getLanguage(), "US"));
			}
			else
			{
				formatter = NumberFormat.getCurrencyInstance(locale);
			}
			formatter.setMinimumFractionDigits(2);
			return formatter.format(priceDouble);
		}
		else
		{
			return null;
		}

	}

	/**
	 * Extracts the price number portion of a price string based on the given locale
	 *
	 * @param originalPrice
	 * 		the price string
	 * @return the price of the sku as a double. -1 if it cannot be parsed
	 */
	public static double parseNumberFromPrice(Locale locale, String originalPrice)
	{
		// Returns -1 for a null locale or string, so the callers below never reach the contains
		// checks with a null price.
		if (locale == null || originalPrice == null)
		{
			return -1;
		}

		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setMinimumFractionDigits(2);
		Number parsedNumber = null;
		// Parses the string as a currency in the given locale first. Only if that throws is the
		// text stripped and parsed again as a plain number.
		try // try to parse right away
		{
			parsedNumber = format.parse(originalPrice);
		}
		catch (ParseException e) // cleaning need to be done
		{
			// Removes USD before US. The reverse order would leave a stray "D" that breaks the
			// number parse.
			String priceString = originalPrice.replace("$", "")
					.replace("USD", "")
					.replace("US", "");

			// Removes the currency symbol in both the default-locale and the given-locale
			// spelling, because the two may differ.
			priceString = priceString.replace(format.getCurrency().getSymbol(), "")
					.replace(format.getCurrency().getSymbol(locale), "");

			// Turns a decimal comma into a dot so the en-US parser below can read it, e.g. "4,99"
			// parses as 4.99.
			priceString = priceString.replace(" ", "")
					.replace(",", ".");

			NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("en", "US"));
			numberFormat.setMinimumFractionDigits(2);
			try
			{
				parsedNumber = numberFormat.parse(priceString);
			}
			catch (ParseException ignored)
			{
			}

		}
		// -1 means unparseable. Callers treat any negative result as an invalid price.
		return parsedNumber != null ? parsedNumber.doubleValue() : -1;
	}

	/**
	 * Returns the {@link MemberEntity} matching the current owner of an in-app purchase
	 *
	 * @param memberId - The current owner of the in-app purchase
	 * @param circleMembers - List of {@link MemberEntity} of the current circle.
	 * @return the {@link MemberEntity} of the in-app owner
	 */
	public static MemberEntity getMemberOfCircle(String memberId,
	        List<MemberEntity> circleMembers)
	{
		// circleMembers and each member's id value must be non-null. Returns null when no member
		// matches.
		for (MemberEntity member : circleMembers)
		{
			if (member.getId().getValue().equals(memberId))
			{
				return member;
			}
		}
		return null;
	}

	// Validates a credit card number with the Luhn checksum
	public static boolean validCreditCardNumber(String creditCardNo)
	{
		int i;
		boolean secondDigit = false;
		int sum = 0;
		int checkDigit = 0;
		// Walks from the rightmost character so the last digit is never doubled. Non-digit
		// characters such as spaces or dashes are skipped and do not flip the doubling
		// alternation.
		int length = creditCardNo.length();
		for (i = length - 1; i >= 0; i--)
		{
			if (Character.isDigit(creditCardNo.charAt(i)))
			{
				int n = Integer.parseInt(creditCardNo.substring(i, i + 1));
				if (secondDigit)
				{
					n *= 2;
					if (n > 9)
					{
						// A doubled digit of 10 to 18 is replaced by the sum of its two digits,
						// e.g. 7 doubled is 14, giving 1 + 4 = 5.
						n = (n % 10) + 1;
					}
				}
				sum += n;
				secondDigit = !secondDigit;
			}
		}
		// The number passes when the digit total is a multiple of 10. checkDigit stays 0
		// throughout.
		if (sum % 10 == checkDigit)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
