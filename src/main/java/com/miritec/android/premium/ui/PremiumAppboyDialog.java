/*
 * Shows a frameless, cancelable priority dialog that starts a premium checkout as soon as it
 * attaches. Plan type, tier and an optional billing listener are passed in through setters before
 * the dialog is shown. On the first checkout a billing manager is created for the active circle,
 * configured and initialized. The dialog then forwards activity results, resume and pause to that
 * manager, and destroys it when the dialog is destroyed.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.premium.CheckoutPremium.PlanType;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumInAppBillingManager.IABListener;
import com.miritec.android.premium.PremiumInAppBillingManager.PremiumTier;
import com.miritec.utils360.DialogPriorityManager.Category;
import com.miritec.utils360.PriorityDialogFragment;

public class PremiumAppboyDialog extends PriorityDialogFragment
{
    /**
     * Created lazily by startCheckout and destroyed and cleared in onDestroy; the lifecycle
     * forwarding below is skipped while it is null.
     */
    private PremiumInAppBillingManager premiumInAppBillingManager;
    private IABListener customIabListener;
    private PlanType planType;
    private PremiumTier tier;

    private static final String ID = "PremiumAppboyDialog";

    /**
     * Settings arrive through setters rather than fragment arguments, so they must be set before
     * the dialog attaches.
     */
    public PremiumAppboyDialog() {
    }

    public void setCustomIabListener(IABListener customIabListener)
    {
        this.customIabListener = customIabListener;
    }

    public void setPlanType(PlanType planType) {
        this.planType = planType;
    }

    public void setTier(PremiumTier tier) {
        this.tier = tier;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);

        // Removes the default dialog frame and applies the dialog's own style.
        setStyle(STYLE_NO_FRAME, R.style.PremiumAppboyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.premium_appboy_gray_background, container, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(resultCode, requestCode, data);

        // Pass on the activity result to the helper for handling
        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onResumeHandler();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onPauseHandler();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.destroy();
            // Cleared so that a later startCheckout creates and initializes a fresh manager.
            premiumInAppBillingManager = null;
        }
    }

    @Override
    public Category getCategory()
    {
        return Category.PREMIUM;
    }

    public void startCheckout() {
        // An existing manager is reused on repeated calls, so tier, plan and listener are applied
        // only when it is first created.
        if (premiumInAppBillingManager == null) {
            // Bound to whichever circle is active at the moment checkout starts.
            premiumInAppBillingManager = new PremiumInAppBillingManager(this, CirclesManager.getInstance(getActivity()).getActiveCircle());
            premiumInAppBillingManager.setPremiumTier(tier);
            premiumInAppBillingManager.setPlanType(planType);
            premiumInAppBillingManager.setIABListener(customIabListener);
            premiumInAppBillingManager.init();
        }
        //show checkout
        premiumInAppBillingManager.startCheckout();

    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // Checkout starts at attach time, before any view exists, which is why plan, tier and
        // listener have to be set before show().
        startCheckout();
    }

    @Override
    public String getDialogId() {
        return ID;
    }
}
