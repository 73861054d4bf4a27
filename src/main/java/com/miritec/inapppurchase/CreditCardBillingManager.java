/*
 * Runs a credit-card premium purchase for an Activity. Callers inject the activity, circle id,
 * purchase info and listener through setters, then call init() so a CheckoutTask exists before
 * purchasePremium. purchasePremium validates the form and starts CheckoutTask, which sends the
 * card data off the UI thread; on success it sets isPurchased and calls finishPurchase.
 * finishPurchase registers a receiver for the feature-flags-updated broadcast and requests a
 * features refresh, and that broadcast triggers the listener's purchaseCompleted. The pause,
 * resume and back handlers unregister that receiver and re-arm it once a purchase has succeeded.
 */
package com.miritec.inapppurchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.inapppurchase.network.PremiumNetworkUtils;

public class CreditCardBillingManager
{

    private final String    LOG_TAG             = "CreditCardBillingManager";

    private Activity                  activity;
    private String                    activeCircleId;
    private CheckoutTask              checkoutTask;
    private boolean                   isMonthly;
    private CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo;

    /**
     * Set to true only when the server call returns without an exception, and nothing in this
     * class clears it, so every later resume or back press re-runs finishPurchase.
     */
    private boolean   isPurchased         = false;

    /**
     * Non-null only while waiting for the flags broadcast; both onPauseHandler and the receiver
     * itself null it after unregistering, so it is never unregistered twice by those paths.
     */
    private BroadcastReceiver onPurchaseCompletedReceiver;
    private CCListener  ccListener;

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setActiveCircleId(String activeCircleId)
    {
        this.activeCircleId = activeCircleId;
    }

    public void setCreditCardPurchaseInfo(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo)
    {
        this.creditCardPurchaseInfo = creditCardPurchaseInfo;
    }

    public void setCcListener(CCListener ccListener)
    {
        this.ccListener = ccListener;
    }

    public interface CCListener
    {
        void purchaseCompleted();

        void purchaseCancelled();
    }

    // start manager
    public void init()
    {
        // Must run after setActivity, because the task constructor reads a string through the
        // activity, and before purchasePremium, which calls getStatus on this task.
        checkoutTask = new CheckoutTask();
    }

    // actions in response to onResume Activity Life Cycle
    public void onResumeHandler()
    {
        // If the purchase finished while paused, onPauseHandler already dropped the receiver, so
        // this registers a new one and asks for the refresh again.
        if (isPurchased)
        {
            finishPurchase();
        }
    }

    public void onPauseHandler()
    {
        // The null check makes repeated pause calls, or a pause before any purchase, harmless.
        if(onPurchaseCompletedReceiver != null)
        {
            activity.unregisterReceiver(onPurchaseCompletedReceiver);
            onPurchaseCompletedReceiver = null;
        }
    }


    // actions in response to onBackPressed Activity Life Cycle
    public boolean onBackPressedHandler()
    {
        // After a successful purchase the back press is consumed (true) and the screen keeps
        // waiting for the flags update; otherwise cancellation is reported and false lets the
        // caller run its default back handling.
        if (isPurchased)
        {
            finishPurchase();
            return true;
        }
        else
        {
            if (ccListener != null)
                ccListener.purchaseCancelled();

            return false;
        }
    }

    public void purchasePremium(String billingName, String expMonth, String expYear, String cardNum, boolean isMonthlySub)
    {
        //determine if monthly or yearly and set boolean
        isMonthly =  isMonthlySub;

        //start of validity checks (name, card number, expdate)
        String errorMessage = "";

        // Only the first failing check sets a message; for example, an empty name together with a
        // bad card number shows only the name error.
        if (TextUtils.isEmpty(billingName))
        {
            errorMessage = activity.getResources().getString(R.string.premium_checkout_required_name);
        }
        else if (TextUtils.isEmpty(cardNum) || !PremiumUtils.validCreditCardNumber(cardNum))
        {
            // isEmpty short-circuits first, so the card validator is never given null or empty
            // text.
            errorMessage = activity.getResources().getString(R.string.premium_checkout_required_valid_card_number);
        }
        else if (TextUtils.isEmpty(expMonth) && TextUtils.isEmpty(expYear))
        {
            errorMessage = activity.getResources().getString(R.string.premium_checkout_required_valid_expiration_date);
        }
        // An AsyncTask can execute only once, so the PENDING check silently ignores taps while a
        // checkout is running, until onComplete swaps in a fresh task.
        if (!TextUtils.isEmpty(errorMessage))
        {
            AndroidUtils.makeCenteredToast(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        else if (checkoutTask.getStatus() == AsyncTask.Status.PENDING)
        {
            //end of validity checks
            //checkout task calls server(circles)
            if (isMonthly)
            {
                MetricsApi.trackEvent(activity, "premium-notinapp-monthly", new Object[0]);
                // Argument positions must match the indexes read in doInBackground: 0 name, 1
                // month, 2 year, 3 card number, 4 plan type, 5 SKU; creditCardPurchaseInfo must
                // already be set.
                checkoutTask.execute(billingName, expMonth, expYear, cardNum, CheckoutPremium.PARAM_PLAN_TYPE_MONTH, creditCardPurchaseInfo.getSkuId());
            }
            else
            {
                MetricsApi.trackEvent(activity, "premium-notinapp-annually", new Object[0]);
                checkoutTask.execute(billingName, expMonth, expYear, cardNum, CheckoutPremium.PARAM_PLAN_TYPE_YEAR, creditCardPurchaseInfo.getSkuId());
            }
        }
    }

    /*
    * Starts looking for broadcast that is sent after the purchase is processed on server
    */
    private void finishPurchase()
    {
        //setup sync receiver to wait for premium status updated broadcast
        onPurchaseCompletedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                // The registered filter already requires the package-name prefix, so this suffix
                // test accepts exactly that action.
                if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"))
                {

                    if (ccListener != null)
                        ccListener.purchaseCompleted();

                    // Unregistering inside onReceive means purchaseCompleted fires once for each
                    // registration.
                    activity.unregisterReceiver(onPurchaseCompletedReceiver);
                    onPurchaseCompletedReceiver = null;
                }
            }
        };

        // The receiver is registered before the refresh is requested, so a flags-updated broadcast
        // that follows the refresh finds a listener.
        activity.registerReceiver(onPurchaseCompletedReceiver, new IntentFilter(activity.getPackageName()
                + ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"));

        // Completion is observed only through the broadcast above, not through a return value of
        // this call.
        Features.update(activity, true);
    }

    /*
    *   Asynchronous task that sends purchase info to the server
    *   CheckoutTask.onComplete runs after the call to the server that processes credit card purchase completes
     */
    private class CheckoutTask extends DepreciatedProgressAsyncTask<String, Void, Exception>
    {
        /**
         * Each new task reads the activity field at construction, so the replacement made in
         * onComplete uses whatever activity is current then.
         */
        public CheckoutTask()
        {
            super(activity, R.string.purchasing_in_progress);
        }

        @Override
        protected Exception doInBackground(String... params)
        {
            // setup CreditCardInfo object using params to send to server
            CreditCardInfo creditCardInfo = new CreditCardInfo();
            creditCardInfo.billing_name     = params[0];
            creditCardInfo.card_exp_month   = params[1];
            creditCardInfo.card_exp_year    = params[2];
            creditCardInfo.card_number      = params[3];
            creditCardInfo.plan_type        = params[4];
            creditCardInfo.sku_id           = params[5];
            try
            {
                PremiumNetworkUtils.creditCardPurchase(activity, creditCardInfo, activeCircleId);
                return null;
            }
            catch (Exception ex)
            {
                L360Log.logError(LOG_TAG, "Couldn't send checkout info", ex);
                return ex;
            }
        }
        @Override
        protected void onComplete(Exception ex)
        {
            if (ex == null)
            {
                isPurchased = true;
            }
            // When the activity is finishing, no metrics, toasts or receiver work happen, though
            // isPurchased is still recorded.
            if (!activity.isFinishing())
            {
                if (isPurchased)
                {
                    // If user is not activly in the set up flow and onComplete is called,
                    // this 'finish' portion of the task will be handled in OnResume
                    MetricsApi.trackEvent(activity, "premium-new-confirm", new Object[0]);
                    // Metric properties are flat key/value pairs: "sku_id" then the SKU, and
                    // "package" then "month" or "year".
                    MetricsApi.trackEvent(activity, "premium-notinapp-success",
                            new Object[]{"sku_id", creditCardPurchaseInfo.getSkuId(),
                            "package", isMonthly?CheckoutPremium.PARAM_PLAN_TYPE_MONTH:CheckoutPremium.PARAM_PLAN_TYPE_YEAR});
                    finishPurchase();
                }
                else
                {
                    MetricsApi.trackEvent(activity, "premium-notinapp-fail", new Object[0]);
                    // ex is non-null here, because a null ex would have set isPurchased to true
                    // above.
                    String errMsg = ex.getMessage();
                    // Falls back to the generic server-failure text when the exception carries no
                    // message.
                    if (TextUtils.isEmpty(errMsg))
                    {
                        errMsg = activity.getString(R.string.server_fail);
                    }
                    AndroidUtils.makeCenteredToast(activity, errMsg, Toast.LENGTH_LONG).show();
                }
            }
            // Replacing the finished task lets a retry pass the PENDING check in purchasePremium.
            checkoutTask = new CheckoutTask();
        }
    }

}
