package com.miritec.android.map.pillar;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.map.base.SecondaryButtonPhotoPillar;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumUtils;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;

import java.util.List;

/**
 * Pillar card that upsells premium. The primary button opens the upsell screen, and the secondary
 * button starts checkout directly when a visible MainMapFragment exists.
 */
public abstract class PremiumHookPillarView extends SecondaryButtonPhotoPillar
{
    public static final String UPSELL_TYPE_DP_PILLAR = "dp-pillar";

    public abstract String getKeyMetric();

    public abstract String getViewMetric();

    public abstract String getButtonMetric();

    public abstract String getSecondaryButtonMetric();

    public abstract String getValueMetric();

    public abstract PremiumInAppBillingManager.PremiumTier getPremiumTier();

    public abstract PremiumUpsellHookDialog.PremiumPromoType getPromoType();

    public PremiumHookPillarView(AppCompatActivity activity)
    {
        super(activity);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // If either of the metrics is empty log the metric without it as an event
        if (TextUtils.isEmpty(getKeyMetric()) || TextUtils.isEmpty(getValueMetric()))
        {
            Metrics.logEvent(getViewMetric(), new Object[0]);
        }
        else
        {
            // For example, the Live Advisor card logs "card-liveadvisor" with "variant", "2".
            Metrics.logEvent(getViewMetric(), new Object[]{getKeyMetric(), getValueMetric()});
        }
    }

    @Override
    protected void onButtonPressed()
    {
        // If either of the metrics is empty log the metric without it as an event
        if (TextUtils.isEmpty(getKeyMetric()) || TextUtils.isEmpty(getValueMetric()))
        {
            Metrics.logEvent(getButtonMetric(), new Object[0]);
        }
        else
        {
            Metrics.logEvent(getButtonMetric(), new Object[]{getKeyMetric(), getValueMetric()});
        }
        // The flag is true only for TIER_2 cards.
        InAppMessaging.logLearnMoreClicked(mActivity, getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2 );
        PremiumUpsellFragment.start(mActivity, false, getPromoType());
    }

    @Override
    protected void onSecondaryButtonPressed()
    {
        // If either of the metrics is empty log the metric without it as an event
        if (TextUtils.isEmpty(getKeyMetric()) || TextUtils.isEmpty(getValueMetric()))
        {
            Metrics.logEvent(getSecondaryButtonMetric(), new Object[0]);
        }
        else
        {
            Metrics.logEvent(getSecondaryButtonMetric(), new Object[]{getKeyMetric(), getValueMetric()});
        }

        InAppMessaging.logClicked(mActivity, getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2);

        //Find the main map fragment and set its billing manager so that we get the events
        //Start the purchase here as well
        MainMapFragment mainMapFragment = getMainMapFragment();
        // This stays null when no visible MainMapFragment is found. In that case no checkout
        // starts, but the trial metric below is still logged.
        PremiumInAppBillingManager billingManager = null;
        final View secondaryButton = findViewById(R.id.secondary_button_view);

        //Get a manager
        if(getMainMapFragment() != null)
        {
            billingManager = new PremiumInAppBillingManager(mainMapFragment,
                    CirclesManager.getInstance(this.mActivity).getActiveCircle());
            // The manager is handed to the fragment before init and checkout, so billing events
            // reach it.
            mainMapFragment.setBillingManager(billingManager);
            billingManager.init();

            //Set the premium tier for the purchase
            billingManager.setPremiumTier(getPremiumTier());

            //Use the yearly plan if annual pricing is enabled and either on TIER_2 or the
            //annual pricing variant is 1
            if(Features.isEnabledForActiveCircle(mActivity, "hooksAnnualPrice")
                    && (getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2
                    || Features.get(getContext(), "hooksAnnualPrice") == 1))
            {
                // For example, with the feature enabled on a non-TIER_2 card, variant 1 picks the
                // yearly plan and variant 2 keeps the default.
                billingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
            }

            //Add listener
            billingManager.setIABListener(new PremiumInAppBillingManager.IABListener()
            {
                @Override
                public void premiumStatusUpdated(PremiumStatus premiumStatus)
                {
                }
                @Override
                public void purchaseCompleted()
                {
                    //Reset the fragments billing manager
                    mainMapFragment.setBillingManager(null);
                    // Only completion clears the fragment's manager. Cancelling leaves it set, and
                    // premiumStatusUpdated re-enables nothing.
                    secondaryButton.setClickable(true);
                }

                @Override
                public void purchaseCancelled()
                {
                    secondaryButton.setClickable(true);
                }
            });
        }

        //Log the no commitment trial metric
        PremiumUtils.logNoCommitmentTrialStarted(getContext(), UPSELL_TYPE_DP_PILLAR);

        // Launch the IAB purchase
        if (billingManager != null)
        {
            //Disable button until the purchase completes or is cancelled
            secondaryButton.setClickable(false);
            // The button stays unclickable until purchaseCompleted or purchaseCancelled is called.
            billingManager.startCheckout();
        }

    }

    /**
     * Returns the visible main map fragment
     * @return MainMapFragment that is visible, or null if there is none
     */
    private MainMapFragment getMainMapFragment()
    {
        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments)
        {
            // Null entries are skipped. The first visible MainMapFragment wins.
            if (fragment != null && fragment.getUserVisibleHint())
            {
                if (fragment instanceof MainMapFragment)
                {
                    return (MainMapFragment) fragment;
                }
            }
        }
        return null;
    }
}
