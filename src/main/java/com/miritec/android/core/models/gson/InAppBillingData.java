/*
 * Carries whether in-app purchase applies, together with monthly and yearly product ids. The
 * no-argument constructor leaves the flag false and both ids null, while the other constructor
 * sets all three; there are no setters.
 */
package com.miritec.android.core.models.gson;

public class InAppBillingData {
    private boolean purchaseInApp = false;
    private String monthlyProductId;
    private String yearlyProductId;

    public InAppBillingData() {
    }

    public InAppBillingData(boolean purchaseInApp, String monthlyProductId, String yearlyProductId) {
        this.purchaseInApp = purchaseInApp;
        this.monthlyProductId = monthlyProductId;
        this.yearlyProductId = yearlyProductId;
    }

    public boolean isPurchaseInApp() {
        return purchaseInApp;
    }

    public String getMonthlyProductId() {
        return monthlyProductId;
    }

    public String getYearlyProductId() {
        return yearlyProductId;
    }
}
