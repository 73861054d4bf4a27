/*
 * Offers premium once for a recent circle that is not premium, and opens the premium screen when
 * tapped. isActive is inherited unchanged, so only the BaseNudge interval decides when it fires.
 * isAlive adds a seven-day circle age check and a premium check to the base gates. A display limit
 * of 1 means a single showing.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.base.MainFragmentActivity;
import com.miritec.android.ui.premium.PremiumFragment;

public class PremiumAdvisorNudge extends BaseNudge {

    public PremiumAdvisorNudge(Context context) {
        super(context);
    }

    @Override
    public int getMaxDisplayCount() {
        // BaseNudge.isAlive ends the nudge once display count reaches 1, so it shows at most once.
        return 1;
    }

    @Override
    protected String getName() {
        return PremiumAdvisorNudge.class.getSimpleName();
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.PREMIUM;
    }

    @Override
    public int getPriority() {
        // Priority 3 is the highest value among the nudges here; PremiumHistoryNudge uses 2 and
        // PremiumPlacesNudge 1.
        return 3;
    }

    @Override
    protected String getTitleCopy() {
        return getContext().getString(R.string.premium_nudge_title);
    }

    @Override
    protected String getTextCopy() {
        return getContext().getString(R.string.premium_nudge_advisor);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        Intent howTHisWorksIntent = MainFragmentActivity.createIntent(getContext(), PremiumFragment.class, null);
        // No category is added, so with request code 0 this matches intents built the same way by
        // the other premium nudges, and FLAG_UPDATE_CURRENT reuses one pending intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, howTHisWorksIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public String getDeepLinkAction() {
        return getContext().getString(R.string.deeplink_openpremium);
    }

    @Override
    public String getDeepLinkActionCopy() {
        return getContext().getString(R.string.premium_nudge_action);
    }

    @Override
    public boolean isAlive() {
        if (super.isAlive()) {
            // Dead if there is no circle, it is older than a week or it is already premium.
            Circle circle = CircleStore.getInstance(this.getContext()).getActiveCircle();
            // Age is measured in days from createdAt seconds. For example, 604,800 s gives exactly
            // 7.0 and stays alive, while 604,801 s gives about 7.00001 and ends the nudge.
            return circle != null
                    && ((System.currentTimeMillis() / 1000 - circle.getCreatedAt()) / (24.0 * 60 * 60) <= 7.0)
                    && !circle.isPremium();
        }
        return false;
    }

}
