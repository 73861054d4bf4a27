/*
 * Gson-mapped model of app-share progress: three counts, a premium flag and the list of Invite
 * records, plus a one-line text summary.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;
import com.miritec.android.core.models.Invite;

import java.util.List;

/**
 * Each field's SerializedName carries the JSON key name it maps to.
 */
public class ShareAppData {
    @SerializedName("totalSent")
    public int aTotalSent;

    @SerializedName("requiredForPremium")
    public int aRequiredForPremium;

    @SerializedName("isPremium")
    public boolean aIsPremium;

    @SerializedName("freePremiumEarned")
    public int aFreePremiumEarned;

    @SerializedName("shares")
    public List<Invite> aShares;
    
    @Override
    public String toString() {
        // Prints the fields in declaration order, comma-separated, for example "3, 5, false, 0,
        // Shares: 0"; a null share list counts as 0 rather than throwing.
        return aTotalSent + ", " + aRequiredForPremium + ", " + aIsPremium + ", " 
                + aFreePremiumEarned + ", Shares: " + (aShares != null? aShares.size() : 0);
    }
}
