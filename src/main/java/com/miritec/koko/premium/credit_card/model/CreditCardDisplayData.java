package com.miritec.koko.premium.credit_card.model;

import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.model_store.base.localstore.CircleFeatures;

/**
 * What the card checkout screen shows: the plan picked first, both prices, the tier, the trial
 * days of each plan and the country the prices are formatted for. CreditCardPresenter fills it
 * from the purchase info, in its constructor's argument order.
 */
public class CreditCardDisplayData {

    private final CheckoutPremium.PlanType planType;
    private final String monthlyPrice;
    private final String yearlyPrice;
    private final CircleFeatures.PremiumTier tier;
    private final int monthTrialDays;
    private final int yearTrialDays;
    private final String country;

    public CreditCardDisplayData(CheckoutPremium.PlanType planType, String monthlyPrice, String yearlyPrice,
                                 CircleFeatures.PremiumTier tier, int monthTrialDays, int yearTrialDays,
                                 String country) {
        this.planType = planType;
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
        this.tier = tier;
        this.monthTrialDays = monthTrialDays;
        this.yearTrialDays = yearTrialDays;
        this.country = country;
    }

    public CheckoutPremium.PlanType getPlanType() {
        return planType;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public String getYearlyPrice() {
        return yearlyPrice;
    }

    public CircleFeatures.PremiumTier getTier() {
        return tier;
    }

    public int getMonthTrialDays() {
        return monthTrialDays;
    }

    public int getYearTrialDays() {
        return yearTrialDays;
    }

    public String getCountry() {
        return country;
    }
}
