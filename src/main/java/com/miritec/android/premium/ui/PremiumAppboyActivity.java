/*
 * Hosts a premium purchase dialog in an activity whose action bar is hidden. The premium tier and
 * plan type come from intent extras stored as enum names, with defaults when they are absent. The
 * activity builds a billing listener, configures the dialog with plan, listener and tier, then
 * shows it. The listener closes both the dialog and the activity once a purchase completes or is
 * cancelled.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.CheckoutPremium.PlanType;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumInAppBillingManager.IABListener;
import com.miritec.android.premium.PremiumInAppBillingManager.PremiumTier;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class PremiumAppboyActivity extends NewBaseFragmentActivity
{

    private PremiumAppboyDialog dialog;

    private static final String EXTRA_PLAN_TYPE = "EXTRA_PLAN_TYPE";
    private static final String EXTRA_TIER_TYPE = "EXTRA_TIER_TYPE";

    /**
     * Enums are stored by name(); a null argument is simply left out, so onCreate falls back to
     * its default for that value.
     */
    public static Bundle createBundle(PremiumInAppBillingManager.PremiumTier premiumTier, CheckoutPremium.PlanType planType) {
        Bundle bundle = new Bundle();
        if (premiumTier != null) {
            bundle.putString(EXTRA_TIER_TYPE, premiumTier.name());
        }
        if (planType != null) {
            bundle.putString(EXTRA_PLAN_TYPE, planType.name());
        }
        return bundle;
    }

    public static void startActivity(PremiumInAppBillingManager.PremiumTier premiumTier, CheckoutPremium.PlanType planType, Activity activity) {
        Intent intent = new Intent(activity, PremiumAppboyActivity.class);
        intent.putExtras(createBundle(premiumTier, planType));
        activity.startActivity(intent);
    }

    @Override
    public int getLayout()
    {
        return R.layout.premium_appboy_gray_background;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The dialog itself carries the UI, so the action bar is hidden whenever one exists.
        if (actionBar != null)
            actionBar.hide();

        // parse args
        Bundle args = getIntent().getExtras();
        // Defaults used when the extras are missing: MONTH for the plan and TIER_1 for the tier.
        PlanType planType = PlanType.MONTH;
        PremiumTier premiumTier = PremiumTier.TIER_1;
        if (args != null) {
            String tierTypeString = args.getString(EXTRA_TIER_TYPE);
            if (tierTypeString != null)
                premiumTier = PremiumTier.valueOf(tierTypeString);

            String planTypeString = args.getString(EXTRA_PLAN_TYPE);
            if (planTypeString != null)
                planType = PlanType.valueOf(planTypeString);
        }

        // Both completed and cancelled purchases close the dialog and then this activity; premium
        // status updates are ignored.
        final IABListener customIabListener = new PremiumInAppBillingManager.IABListener() {
            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatus) {}

            @Override
            public void purchaseCompleted() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void purchaseCancelled() {
                dialog.dismiss();
                finish();
            }
        };

        // All setters must run before show(), because the dialog starts checkout as soon as it
        // attaches and reads these fields at that moment.
        dialog = new PremiumAppboyDialog();
        dialog.setPlanType(planType);
        dialog.setCustomIabListener(customIabListener);
        dialog.setTier(premiumTier);
        dialog.show(this);
    }
}
