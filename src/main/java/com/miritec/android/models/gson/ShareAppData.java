package com.miritec.android.models.gson;

import com.miritec.json.annotations.EnumLabel;
import com.miritec.android.models.Invite;

import java.util.List;

/**
 * Each field's EnumLabel carries the JSON key name it maps to.
 */
public class ShareAppData {
    @EnumLabel(value="totalSent")
    public int aTotalSent;

    @EnumLabel(value="requiredForPremium")
    public int aRequiredForPremium;

    @EnumLabel(value="isPremium")
    public boolean aIsPremium;

    @EnumLabel(value="freePremiumEarned")
    public int aFreePremiumEarned;

    @EnumLabel(value="shares")
    public List<Invite> aShares;
    
    @Override
    public String toString() {
        // Shares are printed only as a count, and a null list counts as 0.
        return aTotalSent + ", " + aRequiredForPremium + ", " + aIsPremium + ", " 
                + aFreePremiumEarned + ", Shares: " + (aShares != null? aShares.size() : 0);
    }
}
