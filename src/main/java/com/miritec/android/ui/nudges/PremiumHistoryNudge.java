/*
 * Offers premium once to a member who has used history in a recent circle that is not premium, and
 * opens the premium screen when tapped. isAlive adds a seven-day circle age check and a premium
 * check to the BaseNudge gates. isActive adds a boolean flag read from the app's shared
 * preferences once the base interval has passed. Priority 2 places it between the other two
 * premium nudges.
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

public class PremiumHistoryNudge extends BaseNudge {

    public PremiumHistoryNudge(Context context) {
        super(context);
    }

    @Override
    public int getMaxDisplayCount() {
        // Single showing: BaseNudge.isAlive stops the nudge at display count 1.
        return 1;
    }

    @Override
    protected String getName() {
        return PremiumHistoryNudge.class.getSimpleName();
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.PREMIUM;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    protected String getTitleCopy() {
        return getContext().getString(R.string.premium_nudge_title);
    }

    @Override
    protected String getTextCopy() {
        return getContext().getString(R.string.premium_nudge_history);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        Intent howTHisWorksIntent = MainFragmentActivity.createIntent(getContext(), PremiumFragment.class, null);
        // Built like the other premium nudges' intents, with request code 0 and no category, so
        // they resolve to the same pending intent with refreshed extras.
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
            // Seven-day window: (now in seconds minus createdAt) / 86,400 must be at most 7.0. A
            // circle created 3.5 days ago gives 3.5 and passes.
            return circle != null
                    && ((System.currentTimeMillis() / 1000 - circle.getCreatedAt()) / (24.0 * 60 * 60) <= 7.0)
                    && !circle.isPremium();
        }
        return false;
    }

    @Override
    public boolean isActive(long millis) {
        if (super.isActive(millis)) {
            Circle circle = CircleStore.getInstance(this.getContext()).getActiveCircle();
            // Mode 0 is MODE_PRIVATE. A missing key reads as false, so the nudge stays inactive
            // until the flag is stored as true.
            boolean tempEnabled = getContext().getSharedPreferences("life360Prefs", 0).getBoolean("L360HistoryUsed", false);
            // Premium is checked here as well as in isAlive.
            return circle != null
                    && tempEnabled
                    && !circle.isPremium();
        }
        return false;
    }
}
