/*
 * Holds at most one pending roadblock screen in the default SharedPreferences, stored as a due
 * timestamp and a RoadblockType name. hasRoadblock reports whether one is due. handleRoadblock
 * clears it and launches the matching premium upsell or crash-question screen, and clearRoadblock
 * removes both keys.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.miritec.android.driver_behavior.ui.CrashQuestionFragment;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.utils.AppUtils;

public class RoadblockManager
{
    /**
     * Constant names are stored as PREF_ROADBLOCK_TYPE values and read back with valueOf, so
     * stored values must match these names exactly.
     */
    public static enum RoadblockType
    {
        PREMIUM_UPSELL_ROADSIDE,
        PREMIUM_UPSELL_PLACES,
        PREMIUM_UPSELL_HISTORY,
        CRASH_QUESTION
    }

    public boolean hasRoadblock(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long timestamp = preferences.getLong("PREF_ROADBLOCK_TIMESTAMP", 0);
        long currentTimestamp = AppUtils.getCurrentTimeMillis();
        // True only when a timestamp was stored (a missing one reads as 0), the current time is
        // strictly later than it, and a type is set. Example: a timestamp one hour ahead stays
        // pending until that hour has passed.
        return timestamp > 0 && currentTimestamp > timestamp
                && !TextUtils.isEmpty(preferences.getString("PREF_ROADBLOCK_TYPE", ""));
    }

    public void handleRoadblock(Context context)
    {
        if (hasRoadblock(context))
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // valueOf throws IllegalArgumentException for a stored name that matches no constant.
            RoadblockType type = RoadblockType.valueOf(preferences.getString("PREF_ROADBLOCK_TYPE", ""));
            // Cleared before launching, so the roadblock fires once even if its screen is
            // dismissed right away.
            clearRoadblock(context);
            switch (type)
            {
                case PREMIUM_UPSELL_ROADSIDE:
                    // start premium upsell for roadside
                    PremiumUpsellFragment.start(context, false, PremiumUpsellHookDialog.PremiumPromoType.LIVE_ADVISOR);
                    break;

                case PREMIUM_UPSELL_HISTORY:
                    // start premium upsell for history
                    PremiumUpsellFragment.start(context, false, PremiumUpsellHookDialog.PremiumPromoType.HISTORY);
                    break;

                case PREMIUM_UPSELL_PLACES:
                    // start premium upsell for places
                    PremiumUpsellFragment.start(context, false, PremiumUpsellHookDialog.PremiumPromoType.PLACES);
                    break;

                case CRASH_QUESTION:
                    // start crash question
                    CrashQuestionFragment.launch(context);
                    break;
            }

        }
    }

    public void clearRoadblock(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("PREF_ROADBLOCK_TIMESTAMP");
        editor.remove("PREF_ROADBLOCK_TYPE");
        // apply writes to disk in the background, but the in-memory preferences already lack both
        // keys, so an immediate hasRoadblock returns false.
        editor.apply();
    }
}
