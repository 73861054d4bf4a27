/*
 * Builds the premium upsell card for the live advisor offer on top of PremiumHookPillarView. The
 * base class reads the metric names, tier and promo type supplied here when the card is shown and
 * when either button is tapped. The photo and the body text are chosen from the integer flag
 * "driverCarePillarCard", which is read fresh on every call, and the same number is reported as
 * the "variant" value. The card is listed only while drive analysis is on and the active circle
 * lacks the "skuDriverBehavior" feature.
 */
package com.miritec.android.map.pillar;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;

public class LiveAdvisorPhotoPillarView extends PremiumHookPillarView
{
    /**
     * The base class pairs this key with getValueMetric in its metric events, and drops the pair
     * if either the key or the value is empty.
     */
    private static final String KEY_METRIC = "variant";
    private static final String VIEW_METRIC = "card-liveadvisor";
    private static final String BUTTON_METRIC = "card-liveadvisor-tap";
    private static final String SECONDARY_BUTTON_METRIC = "card-liveadvisor-tap-trial";

    public static LiveAdvisorPhotoPillarView newInstance(AppCompatActivity activity)
    {
        return new LiveAdvisorPhotoPillarView(activity);
    }

    public LiveAdvisorPhotoPillarView(AppCompatActivity activity)
    {
        super(activity);
    }

    @Override
    public int getViewType()
    {
        return PILLAR_VIEW_TYPE_LIVE_ADVISOR_PHOTO;
    }

    @Override
    public String getKeyMetric()
    {
        return KEY_METRIC;
    }

    @Override
    public String getViewMetric()
    {
        return VIEW_METRIC;
    }

    @Override
    public String getButtonMetric()
    {
        return BUTTON_METRIC;
    }

    @Override
    public String getSecondaryButtonMetric()
    {
        return SECONDARY_BUTTON_METRIC;
    }

    @Override
    public String getValueMetric()
    {
        // Turns the flag into its decimal text, so a flag of 3 becomes "3" and the base class logs
        // ("variant", "3"). Integer.toString never returns an empty string, so the pair is always
        // sent.
        return Integer.toString(Features.get(mActivity, "driverCarePillarCard"));
    }

    @Override
    public PremiumInAppBillingManager.PremiumTier getPremiumTier()
    {
        // With TIER_2, the base class reports the tier flag as true and picks the yearly plan
        // whenever "hooksAnnualPrice" is enabled for the active circle.
        return PremiumInAppBillingManager.PremiumTier.TIER_2;
    }

    @Override
    public PremiumUpsellHookDialog.PremiumPromoType getPromoType()
    {
        return PremiumUpsellHookDialog.PremiumPromoType.LIVE_ADVISOR;
    }

    @Override
    protected int getPhotoResource()
    {
        int status = Features.get(mActivity, "driverCarePillarCard");

        // Flag values 3 and 4 select the second photo; any other value, including 0, keeps the
        // first photo.
        if (status == 3 || status == 4)
        {
            return R.drawable.pillar_photo_live_advisor_v2;
        }
        else
        {
            return R.drawable.pillar_photo_live_advisor;
        }
    }

    @Override
    protected int getIconResource()
    {
        return R.drawable.pillar_icon_live_advisor;
    }

    @Override
    protected String getHeaderText()
    {
        return mActivity.getString(R.string.life360_driver_protect);
    }

    @Override
    protected String getBodyText()
    {
        int status = Features.get(mActivity, "driverCarePillarCard");

        // Values 2 and 4 select the second body text, so value 4 shows both second versions, while
        // 3 pairs the second photo with the first text.
        if (status == 2 || status == 4)
        {
            return mActivity.getString(R.string.premium_pillar_live_advisor_body_v2);
        }
        else
        {
            return mActivity.getString(R.string.premium_pillar_live_advisor_body_v1);
        }
    }

    @Override
    protected String getButtonText()
    {
        return mActivity.getString(R.string.learn_more);
    }

    @Override
    protected String getSecondaryButtonText()
    {
        // A positive "premiumNoCommitStatus" labels the button as subscribe; zero or below offers
        // to start the trial instead.
        return Features.get(getContext(), "premiumNoCommitStatus") > 0 ?
                mActivity.getString(R.string.subscribe) : mActivity.getString(R.string.premium_checkout_start_trial);
    }

    @Override
    public void onAttachedToWindow()
    {
        // The base class first logs the view metric with its variant pair. The buttons are then
        // recoloured, and the same event name is logged once more without the pair.
        super.onAttachedToWindow();
        View buttonView = findViewById(R.id.button_view);
        AndroidUtils.setViewBackgroundColor(getResources(), buttonView, R.color.text_kiwi_600);
        View secondaryButtonView = findViewById(R.id.secondary_button_view);
        AndroidUtils.setViewBackgroundColor(getResources(), secondaryButtonView, R.color.main_kiwi_500);
        Metrics.logEvent("card-liveadvisor", new Object[0]);
    }

    @Override
    public boolean shouldShow()
    {
        return shouldShowLiveAdvisorCard(mActivity);
    }

    /**
     * It is static so callers can decide on the card without building one; shouldShow delegates
     * here.
     */
    public static boolean shouldShowLiveAdvisorCard(AppCompatActivity activity)
    {
        return DriverBehaviorService.isDriveAnalysisEnabled(activity) &&
                !Features.isEnabledForActiveCircle(activity, "skuDriverBehavior");
    }
}
