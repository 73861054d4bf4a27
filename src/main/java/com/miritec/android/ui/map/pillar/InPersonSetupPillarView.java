/*
 * Pillar card asking a user who is blocked until invite whether they are with someone they
 * invited. The button logs an event and opens InPersonInvitesActivity with a slide transition.
 */
package com.miritec.android.ui.map.pillar;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.fue.BlockUntilInvite.InPersonInvitesActivity;
import com.miritec.android.models.gson.Features;
import com.miritec.android.ui.map.base.BasicGraphicPillarView;
import com.miritec.android.utils.Analytics;

public class InPersonSetupPillarView extends BasicGraphicPillarView {

    public InPersonSetupPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    protected int getImageResource() {
        return R.drawable.pillarcard_setup_illus;
    }

    @Override
    protected int getImageBackgroundColor() {
        return mActivity.getResources().getColor(R.color.pastel_orange);
    }

    @Override
    protected String getHeaderText() {
        return mActivity.getString(R.string.are_you_with_someone_youve_invited);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getString(R.string.help_them_get_started_all_you_need_is_your_phone);
    }

    @Override
    protected String getButtonText() {
        return mActivity.getString(R.string.set_them_up);
    }

    @Override
    protected void onButtonPressed() {
        Analytics.trackEvent("block-activation-inperson");
        Intent myIntent = new Intent(mActivity, InPersonInvitesActivity.class);
        mActivity.startActivity(myIntent);
        // Called right after startActivity so that this launch uses the slide-in-right and
        // slide-out-left pair instead of the default animation.
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shown only when an active circle id exists, the user is blocked until invite, and the
     * block-until-active-v2 value for that circle is 3 or 5. Example: 5 while blocked gives true;
     * 4, or 3 while not blocked, gives false. With no active circle id the feature is never read
     * and the result is false.
     */
    @Override
    public boolean shouldShow() {
        boolean isBlockedUntilActive = false;
        String circleId = CircleStore.getInstance(mActivity).getActiveCircleId();
        if (circleId != null) {
            int blockedExpVariant = Features.getInstance(mActivity).get("block-until-active-v2", circleId);
            boolean shouldAddOrSwapInPerson = blockedExpVariant == 3
                    || blockedExpVariant == 5;

            if (UserManager.getInstance(mActivity).isBlockedUntilInvite() && shouldAddOrSwapInPerson) {
                isBlockedUntilActive = true;
            }
        }

        return isBlockedUntilActive;
    }
}
