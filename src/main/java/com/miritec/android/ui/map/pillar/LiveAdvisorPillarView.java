/*
 * Pillar card promoting the premium live-advisor offer. It logs an impression on each attach, and
 * the button logs a tap and opens the premium screen with the LIVE_ADVISOR entry point. Whether it
 * appears depends on partner cobranding, device support, the active circle's premium state, the
 * invite block and an experiment value.
 */
package com.miritec.android.ui.map.pillar;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.CobrandingResources;
import com.miritec.android.models.gson.Features;
import com.miritec.android.partner.PartnerHelper;
import com.miritec.android.ui.map.base.BasicGraphicPillarView;
import com.miritec.android.ui.premium.PremiumActivityLauncher;
import com.miritec.android.ui.premium.PremiumPromoDialog.PremiumEntryPointType;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.FeatureSupportUtils;

public class LiveAdvisorPillarView extends BasicGraphicPillarView {

    public LiveAdvisorPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Analytics.trackEvent("card-liveadvisor");
    }

    @Override
    protected int getImageResource() {
        return R.drawable.img_pillar_card_live_advisor;
    }

    @Override
    protected int getImageLayoutGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    @Override
    protected int getImageBackgroundColor() {
        return mActivity.getResources().getColor(R.color.live_advisor_purple);
    }

    @Override
    protected String getHeaderText() {
        return mActivity.getString(R.string._help_is_just_a_call_away);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getString(R.string.from_lost_phones_to_flat_tires_);
    }

    @Override
    protected String getButtonText() {
        return mActivity.getString(R.string.try_for_free);
    }

    @Override
    protected void onButtonPressed() {
        Analytics.trackEvent("card-liveadvisor-tap");
        PremiumActivityLauncher.launch(mActivity, true, PremiumEntryPointType.LIVE_ADVISOR);
    }

    /**
     * When cobranding resources exist, their liveAdvisorEnabled flag decides and device support is
     * ignored; without them, FeatureSupportUtils.isSupported() decides. Beyond that, there must be
     * a non-premium active circle, the user must not be blocked until invite, and
     * premium_tracker_experiment for the circle must be at most 1. The null test on circle runs
     * before isPremium and getId, so a missing circle yields false. Example: no cobranding,
     * supported device, free circle and experiment value 2 give false.
     */
    @Override
    public boolean shouldShow() {

        CobrandingResources resources = PartnerHelper.getInstance(mActivity).getCobranding();
        Circle circle = CircleStore.getInstance(mActivity).getActiveCircle();
        return ((resources != null && resources.liveAdvisorEnabled)
                || (resources == null && FeatureSupportUtils.isSupported()))
                && circle != null
                && !circle.isPremium()
                && !UserManager.getInstance(mActivity).isBlockedUntilInvite()
                && circle != null
                && Features.getInstance(mActivity).get("premium_tracker_experiment", circle.getId()) <= 1;

    }
}
