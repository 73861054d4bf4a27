/*
 * Reports the start of a no-commitment premium trial, but only when the active circle has the
 * "premiumNoCommitment" feature enabled. It then notifies in-app messaging and logs a metric
 * tagged with the hook type name.
 */
package com.miritec.android.premium;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;

public class PremiumUtils {

    public static void logNoCommitmentTrialStarted(Context context, String hookTypeName){
        if (Features.isEnabledForActiveCircle(context, "premiumNoCommitment")) {
            InAppMessaging.onNoCommitmentTrialStarted(context, hookTypeName);
            Metrics.logEvent("premium-trial-nocommit-dp", "hook-type", hookTypeName);
        }
    }
}
