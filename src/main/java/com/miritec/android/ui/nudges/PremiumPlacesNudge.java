/*
 * Offers premium once to a recent circle that is not premium and already has at least two places,
 * and opens the premium screen when tapped. isAlive adds a seven-day circle age check and a
 * premium check to the BaseNudge gates. isActive adds the place count once the base interval has
 * passed. Priority 1 is the lowest of the three premium nudges.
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

public class PremiumPlacesNudge extends BaseNudge {

    public PremiumPlacesNudge(Context context) {
        super(context);
    }

    @Override
    public int getMaxDisplayCount() {
        // Shown once: BaseNudge.isAlive ends the nudge at display count 1.
        return 1;
    }

    @Override
    protected String getName() {
        return PremiumPlacesNudge.class.getSimpleName();
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.PREMIUM;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    protected String getTitleCopy() {
        return getContext().getString(R.string.premium_nudge_title);
    }

    @Override
    protected String getTextCopy() {
        return getContext().getString(R.string.premium_nudge_places);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        Intent howTHisWorksIntent = MainFragmentActivity.createIntent(getContext(), PremiumFragment.class, null);
        // Shares request code 0 and the same intent shape with the other premium nudges, so
        // FLAG_UPDATE_CURRENT updates one common pending intent.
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
            // A circle created 172,800 s ago is 2.0 days old and passes; one created 8 days ago
            // gives 8.0 and ends the nudge.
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
            // Two or more places are needed, so a circle with one place leaves the nudge inactive
            // even after the base interval has passed.
            return circle != null
                    && circle.getPlaces().size() >= 2
                    && !circle.isPremium();
        }
        return false;
    }
}
