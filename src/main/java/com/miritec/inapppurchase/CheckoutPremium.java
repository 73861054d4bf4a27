/*
 * Defines the plan-type strings and the two value holders used during premium checkout. PlanType
 * maps MONTH and YEAR to the "month" and "year" strings, and CreditCardBillingManager sends those
 * same constants as the plan type of a card checkout. CreditCardPurchaseInfo carries the SKU,
 * prices, tier, trial days and locale of a card purchase. InAppCheckoutCredentials carries the
 * circle, plan, product, SKU and token of a store purchase. Both holders are filled by their
 * constructors, but their fields are package-private and not final, so code in this package can
 * still change them.
 */
package com.miritec.inapppurchase;

import com.miritec.model_store.base.localstore.CircleFeatures;

public class CheckoutPremium
{
    /**
     * The MONTH string returned by getPlanString and passed as plan_type when a monthly card
     * purchase is checked out.
     */
    public static final String       PARAM_PLAN_TYPE_MONTH      = "month";
    public static final String       PARAM_PLAN_TYPE_YEAR       = "year";

    /**
     * Only MONTH and YEAR have wire strings, so getPlanString returns the enum names for INVALID
     * and NONE.
     */
    public enum PlanType
    {
        INVALID,
        NONE,
        MONTH,
        YEAR;

        public static String getPlanString(PlanType planType)
        {
            // A null planType makes this switch throw NullPointerException, so callers must pass a
            // real constant.
            switch (planType)
            {
                case MONTH:
                    return PARAM_PLAN_TYPE_MONTH;
                case YEAR:
                    return PARAM_PLAN_TYPE_YEAR;
                case INVALID:
                    return "INVALID";
                case NONE:
                    return "NONE";
                // None of the four current constants reaches this branch, so "" appears only for a
                // constant added without its own case.
                default:
                    return "";
            }
        }
    }

    public static class CreditCardPurchaseInfo
    {
        PlanType                  planType;
        String                    skuId;
        /**
         * Prices are kept as given strings, with no parsing or currency handling here.
         */
        String                    monthlyPrice;
        String                    yearlyPrice;
        CircleFeatures.PremiumTier premiumTier;
        /**
         * Trial lengths are stored separately for each plan, in days, with no range check.
         */
        int                       monthlyTrialDays;
        int                       yearlyTrialDays;
        String                    locale;

        public PlanType getPlanType()
        {
            return planType;
        }

        public String getSkuId()
        {
            return skuId;
        }

        public String getMonthlyPrice()
        {
            return monthlyPrice;
        }

        public String getYearlyPrice()
        {
            return yearlyPrice;
        }

        public CircleFeatures.PremiumTier getPremiumTier()
        {
            return premiumTier;
        }

        public int getMonthlyTrialDays()
        {
            return monthlyTrialDays;
        }

        public int getYearlyTrialDays()
        {
            return yearlyTrialDays;
        }

        public String getLocale()
        {
            return locale;
        }

        public CreditCardPurchaseInfo(PlanType planType, String skuId, String monthlyPrice, String yearlyPrice,
                                      CircleFeatures.PremiumTier premiumTier, int monthlyTrialDays, int yearlyTrialDays, String locale)
        {
            this.planType = planType;
            this.skuId = skuId;
            this.monthlyPrice = monthlyPrice;
            this.yearlyPrice = yearlyPrice;
            this.premiumTier = premiumTier;
            this.monthlyTrialDays = monthlyTrialDays;
            this.yearlyTrialDays = yearlyTrialDays;
            this.locale = locale;
        }
    }

    public static class InAppCheckoutCredentials
    {
        String planType;
        String productId;
        String skuId;
        String purchaseToken;
        String circleId;

        public String getPlanType()
        {
            return planType;
        }

        public String getProductId()
        {
            return productId;
        }

        public String getSkuId()
        {
            return skuId;
        }

        public String getPurchaseToken()
        {
            return purchaseToken;
        }

        public String getCircleId()
        {
            return circleId;
        }

        /**
         * circleId comes first in the argument list, unlike the field order, so callers must pass
         * it before planType.
         */
        public InAppCheckoutCredentials(String circleId, String planType, String productId, String skuId, String purchaseToken)
        {
            this.planType = planType;
            this.productId = productId;
            this.skuId = skuId;
            this.purchaseToken = purchaseToken;
            this.circleId = circleId;
        }
    }
}
