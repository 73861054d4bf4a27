package com.miritec.android.data;

/**
 * Card details and plan of a premium purchase made with a credit card.
 */
public class CheckoutPremiumInfo {
    public String cardName = "";
    public String zip = "";
    public String cardNumber = "";
    public String expMonth = "";
    public String expYear = "";
    public String cvc = "";
    public String planType = "";
}
