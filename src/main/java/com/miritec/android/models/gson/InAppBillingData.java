/*
 * Read-only holder for in-app billing settings: a purchase flag that stays false unless set, plus
 * monthly and yearly product ids.
 */
package com.miritec.android.models.gson;

public class InAppBillingData {
    private boolean purchaseInApp = false;
    private String monthlyProductId;
    private String yearlyProductId;

    public boolean isPurchaseInApp() { return purchaseInApp; }
    public String getMonthlyProductId() { return monthlyProductId; }
    public String getYearlyProductId() { return yearlyProductId; }
}
