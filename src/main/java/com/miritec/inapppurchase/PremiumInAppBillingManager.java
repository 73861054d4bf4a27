/*
 * Sells a premium subscription for one circle through the Play billing service reached via
 * IInAppBillingService. init binds that service, re-validates this circle's stored failed
 * validations and requests a PremiumStatus, which updatePremiumStatusResponse fills with product
 * ids, prices and trial days from the service. startCheckout then takes one of three paths: a
 * server-side no-commitment activation, parking the request in isCheckoutPending until both the
 * connection and the status arrive, or launching a buy intent with request code 9876. The host
 * must forward that result to onActivityResultHandler, where VerifyPurchaseTask validates it on
 * the server and stores the credentials in shared preferences on failure. The host must also call
 * setActivity and setCircle before init and forward resume and pause to onResumeHandler and
 * onPauseHandler; changes spanning several flags are grouped under the static sCheckoutLock.
 */
package com.miritec.inapppurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inapppurchase.models.InAppBillingPurchaseData;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.inapppurchase.network.Life360Platform;
import com.miritec.inapppurchase.network.PremiumNetworkUtils;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages in-app purchasing flow
 */
public class PremiumInAppBillingManager {

    /**
     * Key under which the latest PremiumStatus is stored as Gson JSON in the
     * FILE_PREMIUM_STATUS_RESPONSE preferences; both the checkout path and the cache-only path
     * write it.
     */
    public static final String PREMIUM_RESPONSE_KEY = "premium_status";
    /**
     * Key of a string set in the same preferences; each entry is a Gson-serialized
     * InAppCheckoutCredentials for a purchase whose server validation failed. init consumes the
     * entries for its circle and VerifyPurchaseTask adds entries back.
     */
    public static final String PREMIUM_PURCHASE_FAILURE_KEY = "premium_failure";
    /**
     * Name of the preferences file, opened with mode 0 at every read and write in this class.
     */
    public static final String FILE_PREMIUM_STATUS_RESPONSE = "com.miritec.android.premium.premium_status_data";
    /**
     * Every billing-service call here passes this item type, so each product id queried, owned or
     * bought is handled as a subscription.
     */
    private static final String PRODUCT_TYPE = PremiumStatus.ProductType.SUBS.toString();

    protected final String LOG_TAG = "PremiumInAppBillingManager";

    // synchronize on this object before changing several flags at a time
    private static final Object sCheckoutLock = new Object();

    /**
     * Number of validation attempts in VerifyPurchaseTask; with a 5 s first delay that doubles
     * after each failure, three failures sleep 5 + 10 + 20 = 35 s before the credentials are
     * stored.
     */
    private final static int MAX_VALIDATION_RETRIES = 3;

    /**
     * Callbacks to the host UI. purchaseCancelled is raised on most aborted paths so the host can
     * reset its buy state; inAppBillingNotSupported passes everything a credit-card checkout
     * needs.
     */
    public interface IABListener {
        void premiumStatusUpdated(PremiumStatus premiumStatus);

        void purchaseCancelled();

        void purchaseCompleted();

        void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo);
    }

    protected IABListener iabListener;
    private CircleEntity circle;
    private List<MemberEntity> circleMembers;
    /**
     * Defaults to monthly; selects which product id getProductId returns and which plan metric
     * startCheckout records.
     */
    private CheckoutPremium.PlanType mPlanType = CheckoutPremium.PlanType.MONTH;
    /**
     * Tier chosen by the host; the key for the sku id, product ids, prices and trial days looked
     * up in premiumStatus.
     */
    private CircleFeatures.PremiumTier premiumTier;

    /**
     * Last non-null status delivered to getPremiumStatus's callback; null until the first
     * successful response, and kept unchanged when a later fetch fails.
     */
    private PremiumStatus premiumStatus;
    /**
     * Set from isBillingSupported in the checkout connection callback; while it is false,
     * startCheckout shows a not-supported toast instead of the loading dialog.
     */
    private boolean isInAppBillingSupported = false;
    /**
     * Set true in billingServiceConnection.onServiceConnected and cleared after unbinding by
     * destroy and by the cache path; it stops init from binding a second time.
     */
    private boolean isBound = false;
    /**
     * Binder interface from whichever connection connected last; null before any connection and
     * after the checkout connection reports a disconnect.
     */
    private IInAppBillingService billingService;
    private ProgressDialog checkoutPendingDialog;
    private AlertDialog retryDialog;
    private AlertDialog inAppValidationFailedDialog;
    private AlertDialog verifyFailedDialog;
    private BroadcastReceiver onSuccessDialogReceiver;
    /**
     * Most recently started validation; reassigned by init for each stored failure of this circle
     * and by onActivityResultHandler.
     */
    private VerifyPurchaseTask verifyPurchaseTask;
    /**
     * Counts presses of the Google Play button on the retry dialog; it picks the dialog's text in
     * showRetryDialog and is reset to 0 by the dismiss listener unless that press caused the
     * dismissal.
     */
    private int numRetries = 0;

    /**
     * True between requesting a status and its callback. getSkuId returns null in this window, and
     * getPremiumStatus uses it to skip a second concurrent request.
     */
    private boolean premiumStatusPending = false;
    // true if user has pressed buy but the purchase has not been sent to Google Play yet
    private boolean isCheckoutPending = false;
    // true if purchase is in progress on Google Play
    private boolean isInAppCheckoutInProgress = false;
    /**
     * Set by the retry dialog's buttons and read by its dismiss listener, which runs after the
     * click, to decide whether numRetries is reset.
     */
    private boolean userSelectedRetry;
    private boolean userSelectedCC;
    /**
     * Set by onPauseHandler when it hides a visible retry dialog, so onResumeHandler shows the
     * dialog again instead of restarting the checkout.
     */
    private boolean shouldResumeRetryDialog;
    // keep track if user clicks start credit card checkout
    private boolean isStartCC = false;
    // cache sku id's where user had no free trial
    private HashSet<String> noTrialProducts = new HashSet<String>();
    // true once the user has agreed to purchase without a free trial
    private boolean isNoTrialPurchase = false;
    // keep track if user clicks continue payment on no more free trial dialog
    private boolean isContinuePayment;
    // true if the validation of an in-app purchase on our server succeeded
    private boolean validationSucceeded = false;
    // user tried to purchase an item that they already have
    private boolean alreadyPurchasedError = false;
    /**
     * True once a purchase has a final result, validated or not. onResumeHandler then shows the
     * outcome instead of resuming a checkout; only the feature-flag receiver in showSuccessDialog
     * clears it.
     */
    private boolean premiumPurchased = false;
    /**
     * True when init found a stored failed validation for this circle; startCheckout shows the
     * verification-failure dialog until VerifyPurchaseTask completes and clears it.
     */
    private boolean isVerifyFailedPurchase;

    // Used only by the receiver of PremiumStatus updates.  We don't want to show
    // any kind of pending UI since its output will not be used.
    private ServiceConnection serviceConnectionForCache = new ServiceConnection() {

        // Keeps the binder for the queries in updatePremiumStatusResponse, then fetches and stores
        // the status without a loading dialog or listener call.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            getPremiumStatusForCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Connection used by init and by the retry dialog's Play button; its callback decides billing
     * support and restarts a checkout that was waiting for the service.
     */
    private ServiceConnection billingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Held so the binding fields, the support flag and the pending-checkout test change as
            // one step relative to startCheckout and the status callback.
            synchronized (sCheckoutLock) {
                isBound = true;
                billingService = IInAppBillingService.Stub.asInterface(service);

                try {
                    // Asks whether subscriptions are supported at API version 3; only a response
                    // of 0 enables the Play path, and any other code or a RemoteException disables
                    // it.
                    int purchaseResponse = billingService.isBillingSupported(3, getPackageName(), PRODUCT_TYPE);
                    isInAppBillingSupported = purchaseResponse == 0;
                } catch (RemoteException e) {
                    Preconditions.reportError("Billing service unreachable after connection");
                    L360Log.logError(LOG_TAG, "RemoteException", e);
                    isInAppBillingSupported = false;
                }

                // A buy press that arrived before the connection is resumed now; startCheckout
                // parks it again if the status has not arrived yet.
                if (isCheckoutPending && activity != null) {
                    MetricsApi.trackEvent(activity, "premium-start-checkout", "premium-method-name", "onServiceConnected");
                    startCheckout();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, startCheckout treats the service as missing and goes
            // back to the pending state.
            billingService = null;
        }
    };

    /**
     * Host activity; it must be set before init, startCheckout and the lifecycle handlers, and it
     * is the context for every dialog, preference, receiver and metric call.
     */
    private Activity activity;
    /**
     * Developer payload sent with every buy intent and expected back in the purchase data;
     * startCheckout also compares it with the owner id of an existing subscription to tell whether
     * this member owns it.
     */
    private String payload;

    public void setActivity(Activity activityparam) {
        this.activity = activityparam;
    }

    public void setCircle(CircleEntity circle) {
        this.circle = circle;
    }

    public void setCircleMembers(List<MemberEntity> circleMembers) {
        this.circleMembers = circleMembers;
    }

    public void setIABListener(IABListener iabListenerParam) {
        iabListener = iabListenerParam;
    }

    public void setPlanType(CheckoutPremium.PlanType planType) {
        mPlanType = planType;
    }

    public void setPremiumTier(CircleFeatures.PremiumTier tier) {
        premiumTier = tier;
    }

    private CircleFeatures.PremiumTier getPremiumTier() {
        return premiumTier;
    }

    /**
     * Returns 7 days when no status has been received yet.
     */
    public int getMonthTrialDaysForPremiumTier(CircleFeatures.PremiumTier premiumTierParam) {

        if (premiumStatus != null) {
            return premiumStatus.getMonthTrialDaysForPremiumTier(premiumTierParam);
        }
        return 7;
    }

    /**
     * Returns null while no status is known or a new one is being fetched; otherwise the sku id
     * the status holds for the current tier.
     */
    private String getSkuId() {

        if (premiumStatus == null || premiumStatusPending) {
            return null;
        }

        return premiumStatus.getSkuIdForPremiumTier(premiumTier);
    }

    /**
     * The payload stays fixed for the manager's lifetime, and onActivityResultHandler accepts only
     * purchase data that carries it.
     */
    public PremiumInAppBillingManager(String anIabPayload) {
        payload = anIabPayload;
    }

    /**
     * Begins initialization so that checkout can be started as soon as possible.
     */
    public void init() {

        // A missing activity is reported through Preconditions, and the method still returns
        // quietly instead of failing later.
        Preconditions.checkNotNull(activity);
        if (activity == null) {
            return;
        }

        // Bind service
        if (!isBound) {
            // A failed bind is only logged. isBound stays false, and a checkout then waits in the
            // pending state until a later bind connects.
            try {
                activity.bindService(PremiumStatus.getServiceIntent(), billingServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (RuntimeException e) {
                L360Log.logError(LOG_TAG, "Activity bind service exception: " + e);
            }
        }

        // Look for any unverified purchases and try to verify them
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0);
        // Entries are JSON InAppCheckoutCredentials; the ones for this circle are validated again
        // now and the rest are written back unchanged.
        Set<String> failedCredentials =
                sharedPreferences.getStringSet(PREMIUM_PURCHASE_FAILURE_KEY, null);
        if (failedCredentials != null) {
            Set<String> remainingCredentials = new HashSet<String>();
            Gson gson = new Gson();
            for (String verificationRequirement : failedCredentials) {
                CheckoutPremium.InAppCheckoutCredentials creds =
                        gson.fromJson(verificationRequirement, CheckoutPremium.InAppCheckoutCredentials.class);
                // Requires setCircle before init, because circle.getId() is read for each stored
                // entry.
                if (creds.getCircleId().equals(circle.getId().toString())) {
                    // Makes startCheckout show the verification-failure dialog until this task's
                    // onComplete clears the flag.
                    isVerifyFailedPurchase = true;
                    // The stored plan string is upper-cased before valueOf, so a lowercase plan
                    // name maps to its enum constant.
                    verifyPurchaseTask = new VerifyPurchaseTask(activity,
                            CheckoutPremium.PlanType.valueOf(creds.getPlanType().toUpperCase()),
                            creds.getProductId(), creds.getSkuId(), creds.getPurchaseToken());
                    verifyPurchaseTask.execute();
                } else {
                    remainingCredentials.add(verificationRequirement);
                }
            }

            // Replace with failed verifications for other circles; will be retried later
            if (remainingCredentials.isEmpty()) {
                // This circle's entries are dropped before their tasks finish; a task that fails
                // again adds its credentials back in doInBackground.
                sharedPreferences.edit().remove(PREMIUM_PURCHASE_FAILURE_KEY).apply();
            } else {
                sharedPreferences.edit().putStringSet(PREMIUM_PURCHASE_FAILURE_KEY, remainingCredentials).apply();
            }
        }

        // Start fetching premium status a little earlier than we actually need it.
        getPremiumStatus();
    }

    /**
     * Fetches the premium status, stores it in the shared preferences and unbinds the billing
     * service afterwards.
     */
    private void getPremiumStatusForCache() {
        // Unlike getPremiumStatus, this path neither sets the premiumStatus field nor calls the
        // listener; it only merges Play data into the response and stores its JSON.
        new PremiumStatus().getFromApi(activity, new PremiumStatus.Listener() {
            @Override
            public void premiumStatusReceived(PremiumStatus premiumStatus) {
                updatePremiumStatusResponse(premiumStatus);

                // Gson writes a null status as the JSON literal null, and that value is stored as
                // it is.
                String premiumStatusDataJson = new Gson().toJson(premiumStatus);
                if (activity != null) {
                    activity.getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0)
                            .edit()
                            .putString(PREMIUM_RESPONSE_KEY, premiumStatusDataJson)
                            .apply();

                    if (isBound) {
                        activity.unbindService(serviceConnectionForCache);
                        isBound = false;
                    }
                }
            }
        });
    }

    /**
     * Binds the billing service so that the premium status can be fetched and cached without
     * showing any UI.
     */
    public void initForCache() {
        // Does nothing when no activity is set or the checkout connection is already marked bound.
        if (activity != null && !isBound) {
            activity.bindService(PremiumStatus.getServiceIntent(), serviceConnectionForCache,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only the checkout connection and does nothing while billingService is null. An
     * IllegalArgumentException from unbinding is recorded as a metric, and isBound is cleared
     * either way.
     */
    public void destroy() {
        if (billingService != null && activity != null) {
            if (isBound) {
                try {
                    activity.unbindService(billingServiceConnection);
                } catch (IllegalArgumentException e) {
                    MetricsApi.trackEvent(activity, "premium-unbind-service-exception");
                } finally {
                    isBound = false;
                }
            }
        }
    }

    /**
     * The host must forward its activity result here; requests other than 9876, the code
     * startCheckout launches the buy intent with, are ignored.
     */
    public void onActivityResultHandler(final int requestCode, final int resultCode, Intent data) {

        if (requestCode != 9876) {
            return;
        }

        // Held so the in-progress flag and the start of validation are ordered with startCheckout
        // and the connection and status callbacks.
        synchronized (sCheckoutLock) {
            Preconditions.checkState(isInAppCheckoutInProgress);

            // A result with no checkout in progress or without data ends the flow silently, with
            // no listener call and no dialog.
            if (!isInAppCheckoutInProgress || data == null) {
                isInAppCheckoutInProgress = false;
                return;
            }

            // A missing RESPONSE_CODE is read as 0, so such a result takes the success branch and
            // then depends on the payload check.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            InAppBillingPurchaseData purchased =
                    new Gson().fromJson(purchaseData, InAppBillingPurchaseData.class);

            if (responseCode == 0) {
                // The purchase is accepted only when its payload matches the one sent with the buy
                // intent; a null or different payload is handled as an unusable response.
                if (purchased != null && TextUtils.equals(purchased.getDeveloperPayload(), payload)) {
                    // Product and sku are recomputed from the current plan, tier and status rather
                    // than read from the purchase data; isInAppCheckoutInProgress stays true until
                    // the task's onComplete.
                    verifyPurchaseTask = new VerifyPurchaseTask(activity, mPlanType,
                            getProductId(mPlanType, premiumStatus), getSkuId(),
                            purchased.getPurchaseToken());
                    verifyPurchaseTask.execute();
                } else {
                    // Prevent user from pressing the buy button again.  They will be able to
                    // see the success or failure dialog when the activity regains focus.
                    MetricsApi.trackEvent(activity, "inappbilling-unavailable-null-response");
                    isInAppCheckoutInProgress = false;
                    if (iabListener != null) {
                        iabListener.purchaseCancelled();
                    }
                    PremiumDialogUtils.getIapNullResponseDialog(activity).show();
                }
            } else if (responseCode == 1) {
                // Code 1 is handled as a user cancel: only purchaseCancelled, with no dialog.
                isInAppCheckoutInProgress = false;
                if (iabListener != null) {
                    iabListener.purchaseCancelled();
                }
            } else {
                // Any other code leads to the failure dialog, whose OK button switches to
                // credit-card checkout.
                MetricsApi.trackEvent(activity, "inappbilling-unavailable-unknown-error");
                isInAppCheckoutInProgress = false;

                showInAppBillingFailureDialog();
            }
        }
    }

    /**
     * The order matters: an active Play flow comes first, then the result of a finished purchase,
     * and only then a pending checkout or the retry dialog that onPauseHandler hid.
     */
    public void onResumeHandler() {

        // If we're waiting on something to happen on Google Play, there is nothing
        // to do here but wait.
        if (isInAppCheckoutInProgress) {
            return;
        }

        // If a purchase has succeeded previously and is just waiting for the validation
        // to complete, then display the results and return early since there is nothing else to do.
        if (premiumPurchased) {
            // On success each resume registers a new receiver through showSuccessDialog until the
            // feature-flag broadcast arrives, because onPauseHandler unregisters it; on failure
            // the failure dialog is shown again on each resume.
            if (validationSucceeded) {
                if (verifyFailedDialog != null && verifyFailedDialog.isShowing()) {
                    verifyFailedDialog.dismiss();
                }
                showSuccessDialog();
            }
            // Otherwise, if validation failed, show the appropriate error dialog
            else {
                if (alreadyPurchasedError) {
                    showValidationFailureDialog();
                } else {
                    showVerificationFailureDialog();
                }
            }
            return;
        }

        // Resume starting a checkout if we need to wait for Google Play to connect or for
        // data about product availability.
        synchronized (sCheckoutLock) {
            if (isCheckoutPending) {
                if (shouldResumeRetryDialog) {
                    // retryDialog exists here, because shouldResumeRetryDialog is set only after
                    // onPauseHandler found it showing.
                    retryDialog.show();
                    shouldResumeRetryDialog = false;
                } else {
                    MetricsApi.trackEvent(activity, "premium-start-checkout", "premium-method-name", "onResumeHandler");
                    startCheckout();
                }
            }
        }
    }

    /**
     * The success receiver is dropped while paused; onResumeHandler registers a new one if the
     * purchase is still marked finished.
     */
    public void onPauseHandler() {
        if (onSuccessDialogReceiver != null) {
            activity.unregisterReceiver(onSuccessDialogReceiver);
            onSuccessDialogReceiver = null;
        }
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            shouldResumeRetryDialog = true;
        }
        hideCheckoutPendingDialog();
    }

    /**
     * A status is requested only while the network is connected; offline nothing is requested and
     * premiumStatusPending stays false.
     */
    private void getPremiumStatus() {
        // ensure our activity is not null
        Preconditions.checkNotNull(activity);
        if (activity == null) {
            return;
        }

        // get the product ids for purchasing from the premium status
        if (AndroidUtils.isNetworkConnected(activity)) {

            synchronized (sCheckoutLock) {
                // A second caller while a request is outstanding gets no callback of its own and
                // relies on the first response.
                if (premiumStatusPending) {
                    return;
                }
                premiumStatusPending = true;
            }

            new PremiumStatus().getFromApi(activity, new PremiumStatus.Listener() {
                @Override
                public void premiumStatusReceived(PremiumStatus premiumStatus) {
                    synchronized (sCheckoutLock) {
                        // Play data is merged into the response before it becomes visible through
                        // the premiumStatus field.
                        updatePremiumStatusResponse(premiumStatus);
                        premiumStatusPending = false;

                        // A failed fetch cancels the waiting purchase UI with a listener cancel, a
                        // toast and the hidden loading dialog; the previous premiumStatus value is
                        // kept.
                        if (premiumStatus == null) {
                            if (iabListener != null) {
                                iabListener.purchaseCancelled();
                            }
                            if (activity != null) {
                                AndroidUtils.makeCustomToast(activity, activity.getString(R.string.failed_communication), Toast.LENGTH_LONG)
                                        .show();
                            }

                            hideCheckoutPendingDialog();
                            return;
                        }

                        // Always update.  Circle/member data may have changed since we last queried
                        // premium.
                        PremiumInAppBillingManager.this.premiumStatus = premiumStatus;

                        String premiumStatusDataJson = new Gson().toJson(premiumStatus);
                        if (activity != null) {
                            activity.getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0)
                                    .edit()
                                    .putString(PREMIUM_RESPONSE_KEY, premiumStatusDataJson)
                                    .apply();
                        }

                        if (iabListener != null) {
                            iabListener.premiumStatusUpdated(premiumStatus);
                        }

                        // Restarts a checkout that startCheckout parked because the status was
                        // missing.
                        if (isCheckoutPending && !activity.isFinishing()) {
                            MetricsApi.trackEvent(activity, "premium-start-checkout", "premium-method-name", "premiumStatusReceived");
                            startCheckout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Iterates through the incoming packages and resolves their product ids, prices and trial days
     * from Google Play.  Trial days are made from the period included with the json object back
     * from Google.  Falls back to the package's default prices if Google Play gives none.
     */
    @SuppressWarnings("ConstantConditions")
    private void updatePremiumStatusResponse(PremiumStatus premiumStatus) {

        // A null status, a null package list or an empty list leaves the status untouched.
        final List<PremiumStatus.Package> packages =
                premiumStatus != null ? premiumStatus.getPackages() : null;

        // don't bother continuing if we have no packages
        if (premiumStatus == null || packages == null || packages.isEmpty()) {
            return;
        }

        // Numbers placeholder product ids for packages that fall back to server prices. Each
        // fallback package uses two values, so the first gets "1" and "2", the next "3" and "4".
        int counter = 0;
        for (PremiumStatus.Package premiumPackage : packages) {

            if (premiumPackage == null) {
                continue;
            }


            CircleFeatures.PremiumTier tier;
            final String skuId = premiumPackage.getSkuId();
            tier = premiumPackage.getPremiumTier();

            // When the package carries no tier, sku ids "2" and "3" map to TIER_1 and any other
            // sku id, including null, maps to TIER_2.
            if (tier == null) {

                // get premium tier from sku id
                if (TextUtils.equals(skuId, "2") || TextUtils.equals(skuId, "3")) {
                    tier = CircleFeatures.PremiumTier.TIER_1;
                }

                // default to Tier 2
                else {
                    tier = CircleFeatures.PremiumTier.TIER_2;
                }
            }

            // All six stay null when no service is bound, which forces the fallback branch below.
            String currentMonthlyProductId = null;
            String currentYearlyProductId = null;
            String currentMonthlyPrice = null;
            String currentYearlyPrice = null;
            Integer currentMonthlyTrialDays = null;
            Integer currentYearlyTrialDays = null;

            if (billingService != null) {

                /**
                 * Start Section
                 * Check if we already have a purchased product or not
                 */

                // Initialize empty list
                final List<String> purchasedProductIds = new ArrayList<String>();
                String continuationToken = null;

                // Loop to get all of the purchased IDs; the loop
                // should only run again if the continuationToken isn't null
                do {
                    // Pages through owned subscriptions. A RemoteException, a null bundle or a
                    // non-zero RESPONSE_CODE stops paging and keeps the ids collected so far.
                    Bundle purchasedProducts = null;
                    try {
                        purchasedProducts = billingService.getPurchases(3, getPackageName(), PRODUCT_TYPE, continuationToken);
                    } catch (RemoteException e) {
                        L360Log.logError(LOG_TAG, "RemoteException", e);
                    }

                    if (purchasedProducts == null || purchasedProducts.getInt("RESPONSE_CODE") != 0) {
                        break;
                    }

                    final List<String> purchaseItems = purchasedProducts.getStringArrayList(
                            "INAPP_PURCHASE_ITEM_LIST");
                    if (purchaseItems != null && !purchaseItems.isEmpty()) {
                        for (String purchaseId : purchaseItems) {
                            final String productPurchasedLog = "Purchased ID: " + purchaseId;
                        }
                        purchasedProductIds.addAll(purchaseItems);
                    }

                    continuationToken = purchasedProducts.getString("INAPP_CONTINUATION_TOKEN");
                } while (continuationToken != null);

                /**
                 * End Section
                 */

                // get pricing technical details
                Bundle billingQueryParams = new Bundle();

                // combine all product ids possible; including monthly and yearly
                final ArrayList<String> productList = new ArrayList<String>();
                // Monthly and yearly ids are queried together; the owned ids collected above are
                // removed first, so owned products are not queried and cannot be picked below.
                if (premiumPackage.getProductIdsMonthly() != null) {
                    productList.addAll(premiumPackage.getProductIdsMonthly());
                }
                if (premiumPackage.getProductIdsYearly() != null) {
                    productList.addAll(premiumPackage.getProductIdsYearly());
                }

                // check to see if our productList contains any purchasedProductIds; can't purchase them
                productList.removeAll(purchasedProductIds);

                // set the query parameters so the bundle contains the ids to product details for
                billingQueryParams.putStringArrayList("ITEM_ID_LIST", productList);

                Bundle skuDetails;
                try {
                    skuDetails = billingService.getSkuDetails(3, getPackageName(),
                            PRODUCT_TYPE, billingQueryParams);
                } catch (RemoteException e) {
                    L360Log.logError(LOG_TAG, "RemoteException", e);
                    skuDetails = null;
                }

                // build the set of previously purchased products
                HashSet<String> activeProductList = new HashSet<String>();
                // The server's previous list marks products already used once; they can still be
                // picked below, but only as no-trial fallbacks.
                if (premiumStatus.getPrevious() != null) {
                    for (PremiumStatus.Previous previous : premiumStatus.getPrevious()) {
                        activeProductList.add(previous.getProductId());
                    }
                }

                // If details cannot be read, all current ids stay null and the package takes the
                // fallback branch, which also resets the play-prices flag set after this block.
                if (skuDetails != null && skuDetails.getInt("RESPONSE_CODE") == 0) {
                    // products that were purchased before; used only when no product with a trial is left
                    String noTrialMonthlyProductId = null;
                    String noTrialMonthlyPrice = null;
                    String noTrialYearlyProductId = null;
                    String noTrialYearlyPrice = null;

                    // Details are walked in the order the service returns them; the first id not
                    // in the previous list wins for each period, and the loop stops once both
                    // periods are filled.
                    final List<String> details = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : details) {
                        try {
                            final JSONObject object = new JSONObject(thisResponse);

                            final String productId = object.getString("productId");
                            final String price = object.getString("price");

                            // getString throws when a product has no freeTrialPeriod, so that
                            // entry goes to the JSONException handler and cannot be picked.
                            final String period = object.getString("freeTrialPeriod");
                            final Period per = ISOPeriodFormat.standard().parsePeriod(period);
                            // Only the day and week fields count; for example P1W3D gives 3 + 1 *
                            // 7 = 10 days, while a period given only in months gives 0.
                            final int trialLengthDays = per.getDays() + (per.getWeeks() * 7);

                            final String productDetails = "Product Detail: " + thisResponse + ", " +
                                    "Product ID: " + productId + ", Price: " + price;

                            // An id is checked against the monthly list first; the yearly list is
                            // checked only when the monthly slot is filled or the id is not
                            // monthly.
                            if (currentMonthlyProductId == null && premiumPackage.getProductIdsMonthly().contains(productId)) {

                                // Check to see if the product id has already been used / consumed
                                // User hasn't consumed the product if false
                                if (!activeProductList.contains(productId)) {
                                    currentMonthlyProductId = productId;
                                    currentMonthlyTrialDays = trialLengthDays;
                                    currentMonthlyPrice = price;
                                } else {
                                    // Each later previous product overwrites the earlier one, so
                                    // the last previous monthly id in detail order becomes the
                                    // fallback.
                                    noTrialMonthlyProductId = productId;
                                    noTrialMonthlyPrice = price;
                                }
                            } else if (currentYearlyProductId == null && premiumPackage.getProductIdsYearly().contains(productId)) {

                                // User hasn't consumed the product if false
                                if (!activeProductList.contains(productId)) {
                                    currentYearlyProductId = productId;
                                    currentYearlyTrialDays = trialLengthDays;
                                    currentYearlyPrice = price;
                                } else {
                                    noTrialYearlyProductId = productId;
                                    noTrialYearlyPrice = price;
                                }
                            }
                        } catch (JSONException e) {
                            L360Log.logError(LOG_TAG, "JSONException", e);
                        }

                        if (currentMonthlyProductId != null && currentYearlyProductId != null) {
                            break;
                        }
                    }

                    // look for no trial product
                    if (currentMonthlyProductId == null && noTrialMonthlyProductId != null) {
                        // Used only when no trial-eligible id was found for that period. The id
                        // goes into noTrialProducts so startCheckout asks for confirmation before
                        // buying it, and no trial days are recorded for it.
                        noTrialProducts.add(noTrialMonthlyProductId);
                        currentMonthlyProductId = noTrialMonthlyProductId;
                        currentMonthlyPrice = noTrialMonthlyPrice;
                    }
                    // look for no trial product
                    if (currentYearlyProductId == null && noTrialYearlyProductId != null) {
                        noTrialProducts.add(noTrialYearlyProductId);
                        currentYearlyProductId = noTrialYearlyProductId;
                        currentYearlyPrice = noTrialYearlyPrice;
                    }
                }
                // Set per package, so after the loop the flag reflects the last package processed.
                premiumStatus.setPlayPrices(true);
            }

            // if prices could not be obtained from play service then show the default price
            if (currentMonthlyProductId == null || currentMonthlyPrice == null) {
                // A missing monthly id or price is enough to fall back; a yearly product found
                // through Play is then dropped too, and the tier gets numbered placeholder ids
                // with the package's own prices.
                String priceMonthly = premiumPackage.getPriceMonthly();
                String priceYearly = premiumPackage.getPriceYearly();
                premiumStatus.setPlayPrices(false);
                premiumStatus.initMonthlyProductId(tier, "" + ++counter, priceMonthly);
                premiumStatus.initYearlyProductId(tier, "" + ++counter, priceYearly);
            } else {
                premiumStatus.initMonthlyProductId(tier, currentMonthlyProductId, currentMonthlyPrice);
                premiumStatus.initYearlyProductId(tier, currentYearlyProductId, currentYearlyPrice);
                // Trial days are written only when found, so a no-trial fallback keeps the
                // package's existing trial length.
                if (currentMonthlyTrialDays != null) {
                    premiumPackage.setTrialLengthDaysMonthly(currentMonthlyTrialDays);
                }
                if (currentYearlyTrialDays != null) {
                    premiumPackage.setTrialLengthDaysYearly(currentYearlyTrialDays);
                }
            }
        }
    }


    private void handlePurchaseSuccess(String skuId) {
        // Does nothing while the activity is finishing; otherwise it replaces a visible
        // verification-failure dialog with the success flow.
        if (activity.isFinishing()) {
            return;
        }

        if (verifyFailedDialog != null && verifyFailedDialog.isShowing()) {
            verifyFailedDialog.dismiss();
        }

        showSuccessDialog();
    }

    /**
     * No dialog is shown here. A receiver waits for the feature-flag update broadcast that
     * Features.update leads to, and purchaseCompleted runs when that broadcast arrives.
     */
    private void showSuccessDialog() {
        onSuccessDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Matched by suffix, while the filter below registers the package-prefixed action.
                if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
                    onSuccessDialog();
                    activity.unregisterReceiver(onSuccessDialogReceiver);
                    onSuccessDialogReceiver = null;
                    // Clears the purchase state so a new checkout can start, then fetches the
                    // status again.
                    premiumPurchased = false;
                    isCheckoutPending = false;
                    isInAppCheckoutInProgress = false;

                    // refresh the premium status
                    getPremiumStatus();
                }
            }
        };

        // Registered before Features.update is called so the resulting broadcast can reach the
        // receiver.
        activity.registerReceiver(onSuccessDialogReceiver,
                new IntentFilter(activity.getPackageName() + ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"));
        Features.update(activity, true);
    }

    private void onSuccessDialog() {
        if (iabListener != null) {
            iabListener.purchaseCompleted();
        }
    }

    /**
     * Starts the checkout flow if data is available about in-app billing support and available
     * product ids.  Otherwise, a checkoutPending flag will be raised and checkout will be started
     * as soon as app is resumed and that data is available.
     */
    public void startCheckout() {

        // ensure our activity is not null
        Preconditions.checkNotNull(activity);
        if (activity == null) {
            return;
        }

        // Offline, a toast is shown and every flag stays as it was, including isCheckoutPending.
        if (!AndroidUtils.isNetworkConnected(activity)) {
            AndroidUtils.makeCustomToast(activity, activity.getString(R.string.server_fail), Toast.LENGTH_LONG).show();
            return;
        }

        // A purchase that finished with failed validation blocks a new one, and the same failure
        // dialog is shown again.
        if (premiumPurchased && !validationSucceeded) {
            showValidationFailureDialog();
            return;
        }

        if (isVerifyFailedPurchase) {
            showVerificationFailureDialog();
            return;
        }

        synchronized (sCheckoutLock) {

            // Signals a call made before init requested a status; execution continues and the
            // missing status is fetched below.
            Preconditions.checkState("Premium Status should have been requested already",
                    premiumStatus != null || premiumStatusPending);

            // Stops a second flow while a Play purchase or the no-commitment request is active.
            if (isInAppCheckoutInProgress) {
                return;
            }

            // Check if the no-commitment trial applies and has not been used yet
            if (Features.isEnabled(activity, "premiumNoCommitment", circle.getId().toString())
                    && premiumTier == CircleFeatures.PremiumTier.TIER_2 &&
                    Features.get(activity, "premiumNoCommitStatus", circle.getId().toString()) <= 0) {

                // The no-commitment path applies to TIER_2 when the premiumNoCommitment feature is
                // on for the circle and premiumNoCommitStatus is at most 0; it skips Play and
                // activates through the server API. The flag is still true when the check at the
                // end runs, so that path records the plan metric instead of showing the retry
                // dialog.
                isInAppCheckoutInProgress = true;

                // doFinally clears the in-progress flag after completion or error; results are
                // delivered on the main thread.
                new Life360Platform(activity)
                        .getLife360Api()
                        .premiumPurchaseNoCommitment(circle.getId().toString(), "no_commit_trial", "month", "4")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                isInAppCheckoutInProgress = false;
                            }
                        })
                        .subscribe(new CompletableObserver() {

                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onComplete() {
                                // On success the state is set as if Play validation had passed;
                                // the two flags are assigned after handlePurchaseSuccess has
                                // registered the receiver.
                                handlePurchaseSuccess(getSkuId());
                                dispose();

                                premiumPurchased = true;
                                validationSucceeded = true;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // An error shows only a toast; the listener is not called.
                                Toast.makeText(activity, R.string.failed_communication, Toast.LENGTH_SHORT).show();
                                dispose();
                            }

                            private void dispose() {
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }
                        });
            } else {

                // With the service or the status missing: a status is requested if none is
                // outstanding, a cancellable loading dialog or a not-supported toast is shown, and
                // the checkout is parked. A connection callback, a status callback or the next
                // resume calls startCheckout again.
                if (billingService == null || premiumStatus == null) {
                    if (premiumStatus == null && !premiumStatusPending) {
                        getPremiumStatus();
                    }
                    if (isInAppBillingSupported) {
                        showCheckoutPendingDialog();
                    } else if (activity != null) {
                        AndroidUtils.makeCustomToast(activity, this.activity.getString(R.string.error_in_app_billing_not_supported),
                                Toast.LENGTH_LONG).show();
                    }
                    isCheckoutPending = true;
                    return;
                }

                // Both inputs are present, so the pending state and its loading dialog end here.
                isCheckoutPending = false;
                hideCheckoutPendingDialog();

                // With billing unsupported nothing is launched; the in-progress flag stays false
                // and the retry dialog at the end offers a credit card or another Play attempt.
                if (isInAppBillingSupported) {

                    final String productId = getProductId(mPlanType, premiumStatus);

                    boolean valid = false;
                    boolean purchased = false;

                    // An empty product id counts as invalid; a valid product the user already owns
                    // is rejected as well, and both cases fall through to the retry dialog.
                    if (!TextUtils.isEmpty(productId)) {
                        // ensure that it is valid and not already purchased
                        valid = isValidProduct(productId);
                        purchased = valid && isPurchasedProduct(productId);
                    }

                    if (!valid || purchased) {
                        if (!valid) {
                            MetricsApi.trackEvent(activity, "inappbilling-unavailable-item-unavailable");
                        } else if (purchased) {
                            MetricsApi.trackEvent(activity, "inappbilling-unavailable-item-already-owned");
                        }
                    } else {

                        // open up dialog letting the user know they will not be getting a free trial if they purchase
                        if (!isNoTrialPurchase && noTrialProducts.contains(productId)) {
                            // A product from noTrialProducts needs one confirmation. OK sets
                            // isNoTrialPurchase and calls startCheckout again, which then passes
                            // this check; cancel or back reports a cancel through the dismiss
                            // listener, which runs after the click.
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage(R.string.no_more_trials)
                                    .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isNoTrialPurchase = true;
                                            isContinuePayment = true;
                                            startCheckout();
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!isContinuePayment && iabListener != null) {
                                        iabListener.purchaseCancelled();
                                    }
                                    isContinuePayment = false;
                                }
                            });

                            dialog.show();
                            // Returning here skips the retry dialog at the end.
                            isInAppCheckoutInProgress = false;
                            return;
                        }

                        // The confirmation is used up by this attempt, so the next purchase of a
                        // no-trial product asks again.
                        isNoTrialPurchase = false;

                        // present the dialog to the user
                        try {
                            final Bundle buyIntentBundle;

                            final String packageName = getPackageName();
                            // owned is the subscription the status reports for this circle, if
                            // any; it decides between a plain buy, a replacement and a refusal.
                            final PremiumStatus.Owned owned = PremiumUtils.getOwnedProduct(premiumStatus, circle.getId().toString());
                            if (owned != null) {
                                final String purchaserLog = "Purchaser ID: " + owned.getOwnerId();
                                final String purchasedProductLog = "Purchased Product ID: " + owned.getProductId();
                                final String typeLog = "Type: " + owned.getType();

                                // another member bought the subscription through a store
                                if (!TextUtils.equals(owned.getOwnerId(), payload) && (TextUtils.equals("apple", owned
                                        .getType()) || TextUtils.equals("google", owned.getType()))) {

                                    // Another member's Play or "apple" subscription is not changed
                                    // from here. A dialog names the owning member when found in
                                    // circleMembers, otherwise a generic dialog is shown, and the
                                    // checkout is cancelled.
                                    MetricsApi.trackEvent(activity, "premium-inapp-upgradefail-nonsubscriber");

                                    String upgradeOrInviteText;
                                    // Circle sku "3" selects the plus-tier promo text, and any
                                    // other sku the premium upsell title.
                                    if (TextUtils.equals(circle.getSkuId(), "3")) {
                                        upgradeOrInviteText = activity.getString(R.string.premium_promo_plus_tier);
                                    } else {
                                        upgradeOrInviteText = activity.getString(R.string.premium_upsell_title_premium);
                                    }

                                    // get the member that holds the premium purchase
                                    final MemberEntity memberEntity = PremiumUtils.getMemberOfCircle(owned.getOwnerId(),
                                            circleMembers);

                                    // member found and not null
                                    if (memberEntity != null) {
                                        final String originalPurchaserLog =
                                                "Original Purchaser Member ID: " + memberEntity.getId() + ", Name: " + memberEntity.getFirstName();
                                        PremiumDialogUtils.getOriginalPurchaserDialog(activity,
                                                upgradeOrInviteText,
                                                memberEntity.getFirstName()).show();
                                    }

                                    // member was not found
                                    else {
                                        L360Log.logError(LOG_TAG, "Original Purchaser NOT FOUND");
                                        MetricsApi.trackEvent(activity, "premium-inapp-upgrade-original-purchaser-not-found");

                                        PremiumDialogUtils.getIapNullResponseDialog(activity).show();
                                    }

                                    if (iabListener != null) {
                                        iabListener.purchaseCancelled();
                                    }
                                    isInAppCheckoutInProgress = false;
                                    return;
                                }

                                // let the user know they are an Apple purchaser
                                if (TextUtils.equals("apple", owned.getType())) {

                                    // Reached with type "apple" only when the owner id equals the
                                    // payload, because the other-owner case returned above.
                                    if (iabListener != null) {
                                        iabListener.purchaseCancelled();
                                    }

                                    PremiumDialogUtils.getApplePurchaserDialog(activity).show();
                                    isInAppCheckoutInProgress = false;
                                    return;
                                }

                                // handle upgrading
                                if (billingService.isBillingSupported(5, packageName, PRODUCT_TYPE) != 0) {
                                    // Support at API version 5, the version the replacement call
                                    // below uses, is checked for every owned product, even when a
                                    // plain version 3 buy follows; any non-zero answer ends the
                                    // checkout.
                                    MetricsApi.trackEvent(activity, "premium-inapp-upgradefail-notsupported");
                                    if (iabListener != null) {
                                        iabListener.purchaseCancelled();
                                    }
                                    PremiumDialogUtils.getUpgradeNotSupportedDialog(activity).show();
                                    isInAppCheckoutInProgress = false;
                                    return;
                                }

                                // upgrade from nothing
                                if (TextUtils.isEmpty(owned.getProductId())) {
                                    // An owned record without a product id is bought as a new
                                    // subscription.
                                    buyIntentBundle = billingService.getBuyIntent(3, packageName, productId,
                                            PRODUCT_TYPE, payload);
                                }

                                // activated but no pay
                                else if (owned.getSkuId().equals(getSkuId()) && (
                                        mPlanType == CheckoutPremium.PlanType.MONTH && (TextUtils.isEmpty(owned.getPeriod()) || owned.isYearly()))) {

                                    // The same sku with a monthly plan, while the owned period is
                                    // empty or yearly, ends with only a metric: no dialog, no
                                    // listener call, and the return skips the retry dialog.
                                    MetricsApi.trackEvent(activity, "premium-same-sku-purchase");
                                    isInAppCheckoutInProgress = false;
                                    return;
                                }

                                // upgrade from something
                                else {
                                    // Any other owned product is replaced by the chosen one in a
                                    // single Play flow.
                                    final List<String> oldProductList = new ArrayList<String>();
                                    oldProductList.add(owned.getProductId());
                                    buyIntentBundle = billingService.getBuyIntentToReplaceSkus(5, packageName, oldProductList,
                                            productId, PRODUCT_TYPE, payload);
                                }
                            } else {
                                buyIntentBundle = billingService.getBuyIntent(3, packageName, productId,
                                        PRODUCT_TYPE, payload);
                            }

                            // Only response 0 launches the intent; other codes are recorded by
                            // triggerMetricForResponse and fall through to the retry dialog.
                            final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            final int buyIntentResponse = buyIntentBundle.getInt("RESPONSE_CODE");

                            final String log = "In-App Billing Response Code: " + buyIntentResponse;
                            triggerMetricForResponse(buyIntentResponse);

                            // The result comes back through onActivityResultHandler with request
                            // code 9876; the flag is set after the launch, so a
                            // SendIntentException leaves it false.
                            if (buyIntentResponse == 0) {
                                //noinspection ConstantConditions
                                activity.startIntentSenderForResult(
                                        pendingIntent.getIntentSender(),
                                        9876, new Intent(),
                                        0, 0, 0);
                                isInAppCheckoutInProgress = true;
                            }
                        } catch (RemoteException e) {
                            L360Log.logError(LOG_TAG, "Checkout Exception:", e);
                            isInAppCheckoutInProgress = false;
                        } catch (IntentSender.SendIntentException e) {
                            L360Log.logError(LOG_TAG, "Checkout Exception:", e);
                            isInAppCheckoutInProgress = false;
                        }
                    }
                }
            }

            // Track the selected plan on checkout success, otherwise offer a retry
            if (isInAppCheckoutInProgress) {
                // Reached by every branch that did not return. An active flow records the plan
                // metric; anything else, such as unsupported billing, an invalid or owned product
                // or a failed buy intent, offers the retry dialog.
                if (mPlanType == CheckoutPremium.PlanType.MONTH) {
                    MetricsApi.trackEvent(activity, "premium-inapp-monthly", "productID", getProductIdMetric());
                } else if (mPlanType == CheckoutPremium.PlanType.YEAR) {
                    MetricsApi.trackEvent(activity, "premium-inapp-annually", "productID", getProductIdMetric());
                }
            } else {
                showRetryDialog();
            }
        }
    }

    /**
     * Returns null when no activity is set.
     */
    private String getPackageName() {
        String packageName = activity != null ? activity.getPackageName() : null;
        if (packageName == null) {
            packageName = activity != null ? activity.getPackageName() : null;
        }
        return packageName;
    }

    /**
     * Uses Google API to check if products are valid, meaning the user can actually purchase them.
     */
    private boolean isValidProduct(String productId) {

        Preconditions.checkArgument(TextUtils.isEmpty(productId));
        Preconditions.checkNotNull(billingService);

        // ensure our product identifier is not empty and the service is not null
        if (TextUtils.isEmpty(productId) || billingService == null) {
            return false;
        }

        final Bundle billingQueryParams = new Bundle();

        // get our list used with bundle for get sku details and add the productId
        final ArrayList<String> list = new ArrayList<String>(1);
        list.add(productId);

        // set the product id
        billingQueryParams.putStringArrayList("ITEM_ID_LIST", list);

        // The id counts as valid when getSkuDetails answers 0 with exactly one details entry; a
        // RemoteException or any other code returns false.
        try {
            // get the bundle with the billing query params
            final Bundle bundle = billingService.getSkuDetails(3, getPackageName(),
                    PRODUCT_TYPE, billingQueryParams);

            // ensure the bundle was received with response code okay
            if (bundle.getInt("RESPONSE_CODE") == 0) {

                final List<String> details = bundle.getStringArrayList("DETAILS_LIST");

                // the product id is valid if exactly one product detail was returned
                return details.size() == 1;
            }
        } catch (RemoteException e) {
        }

        return false;
    }

    /**
     * Checks if the user has already purchased the given product, following continuation tokens.
     */
    private boolean isPurchasedProduct(String productId) {
        return isPurchasedProduct(productId, null);
    }

    /**
     * Recurses once per page until the id is found or no continuation token comes back; a non-zero
     * code or a RemoteException returns false.
     */
    private boolean isPurchasedProduct(String productId, String continuation) {

        Preconditions.checkArgument(TextUtils.isEmpty(productId));
        Preconditions.checkNotNull(billingService);

        // ensure our product identifier is not empty and the service is not null
        if (TextUtils.isEmpty(productId) || billingService == null) {
            return false;
        }

        try {
            // get the purchases bundle
            final Bundle bundle = billingService.getPurchases(3, getPackageName(), PRODUCT_TYPE, continuation);

            // ensure the bundle was received with response code okay
            if (bundle.getInt("RESPONSE_CODE") == 0) {

                final ArrayList<String> details = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                final String token = bundle.getString("INAPP_CONTINUATION_TOKEN");

                // the product is purchased if it is in the returned list
                if (details.contains(productId)) {
                    return true;
                }

                if (!TextUtils.isEmpty(token)) {
                    return isPurchasedProduct(productId, token);
                }
            }
        } catch (RemoteException e) {
        }

        return false;
    }

    /**
     * Maps the buy-intent response code to a metric name; codes without a case, such as 1 or 2,
     * record nothing.
     */
    private void triggerMetricForResponse(int buyIntentResponse) {
        switch (buyIntentResponse) {
            case 0:
                MetricsApi.trackEvent(activity, "inappbilling-available");
                return;
            case 6:
                MetricsApi.trackEvent(activity, "inappbilling-unavailable-unknown-error");
                return;
            case 3:
                MetricsApi.trackEvent(activity, "inappbilling-unavailable");
                return;
            case 5:
                MetricsApi.trackEvent(activity, "inappbilling-unavailable-developer-error");
                return;
            case 7:
                MetricsApi.trackEvent(activity, "inappbilling-unavailable-item-already-owned");
                return;
            case 4:
                MetricsApi.trackEvent(activity, "inappbilling-unavailable-item-unavailable");
                return;
        }
    }

    /**
     * NONE and INVALID report an error and return null, and startCheckout treats that as an
     * invalid product.
     */
    private String getProductId(CheckoutPremium.PlanType planType, PremiumStatus premiumStatus) {
        Preconditions.checkNotNull(premiumStatus);

        switch (planType) {
            case MONTH:
                return premiumStatus.getMonthlyProductId(getPremiumTier());
            case YEAR:
                return premiumStatus.getYearlyProductId(getPremiumTier());
            case NONE:
                Preconditions.reportError("Missing plan type");
                return null;
            case INVALID:
                Preconditions.reportError("Invalid plan type");
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns null before a status is known, so metrics sent that early carry a null product id.
     */
    public String getProductIdMetric() {
        if (mPlanType == null || premiumStatus == null) {
            return null;
        }
        return getProductId(mPlanType, premiumStatus);
    }

    /**
     * Calls credit card payment code.
     */
    private void startCreditCardCheckout() {

        // The plan checks only report; execution continues with whatever plan is set.
        Preconditions.checkNotEqual("Invalid plan type", CheckoutPremium.PlanType.INVALID, mPlanType);
        Preconditions.checkNotEqual("Missing plan type", CheckoutPremium.PlanType.NONE, mPlanType);

        // A circle whose subscription has type "google" is sent back to Play with a dialog instead
        // of card payment.
        final PremiumStatus.Owned owned = PremiumUtils.getOwnedProduct(premiumStatus, circle.getId().toString());

        if (owned != null && TextUtils.equals("google", owned.getType())) {
            PremiumDialogUtils.getGooglePurchaserDialog(activity).show();

            if (iabListener != null) {
                iabListener.purchaseCancelled();
            }

            return;
        }

        // Requires a listener and a received status, because the prices, trial days and locale for
        // the current tier are read from premiumStatus.
        iabListener.inAppBillingNotSupported(new CheckoutPremium.CreditCardPurchaseInfo(mPlanType,
                getSkuId(), premiumStatus.getMonthPriceForPremiumTier(premiumTier),
                premiumStatus.getYearPriceForPremiumTier(premiumTier), premiumTier,
                premiumStatus.getMonthTrialDaysForPremiumTier(premiumTier),
                premiumStatus.getYearTrialDaysForPremiumTier(premiumTier),
                premiumStatus.getLocaleForPremiumTier(premiumTier)));
    }

    /**
     * Hides any earlier instance first so that one loading dialog at most stays visible;
     * cancelling it with back drops the pending checkout and reports a cancel.
     */
    private void showCheckoutPendingDialog() {
        hideCheckoutPendingDialog();
        checkoutPendingDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        synchronized (sCheckoutLock) {
                            isCheckoutPending = false;
                            if (iabListener != null) {
                                iabListener.purchaseCancelled();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing when no loading dialog was created or it is already gone.
     */
    private void hideCheckoutPendingDialog() {
        if (checkoutPendingDialog != null && checkoutPendingDialog.isShowing()) {
            checkoutPendingDialog.dismiss();
        }
    }

    /**
     * OK hands off to credit-card checkout; isStartCC, set in the click handler, tells the dismiss
     * listener that runs afterwards not to report a cancel.
     */
    private void showInAppBillingFailureDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.error_during_in_app_billing)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCreditCardCheckout();
                        isStartCC = true;
                    }
                })
                .create();

        if (iabListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isStartCC) {
                        iabListener.purchaseCancelled();
                    }
                    isStartCC = false;
                }
            });
        }

        dialog.show();
    }

    /**
     * Built once with the alreadyPurchasedError value current at that time, and that flag is then
     * reset; later calls reuse the same dialog and report a cancel each time.
     */
    private void showValidationFailureDialog() {
        if (inAppValidationFailedDialog == null) {
            inAppValidationFailedDialog = PremiumDialogUtils.getPurchaseValidationFailedDialog(activity,
                    alreadyPurchasedError);
            alreadyPurchasedError = false;
        }

        if (iabListener != null) {
            iabListener.purchaseCancelled();
        }

        if (!inAppValidationFailedDialog.isShowing()) {
            inAppValidationFailedDialog.show();
        }
    }

    /**
     * Reuses one dialog and shows it only if hidden, so repeated resumes do not stack copies; each
     * call still reports a cancel.
     */
    private void showVerificationFailureDialog() {
        if (verifyFailedDialog == null) {
            verifyFailedDialog = PremiumDialogUtils.getVerificationFailureDialog(activity);
        }

        if (!verifyFailedDialog.isShowing()) {
            verifyFailedDialog.show();
        }

        if (iabListener != null) {
            iabListener.purchaseCancelled();
        }
    }

    /**
     * The negative button goes to credit-card checkout. The positive button unbinds, binds again
     * and parks the checkout, so the new connection's callback restarts it.
     */
    private AlertDialog.Builder getRetryBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.iap_how_to_pay);
        builder.setNegativeButton(R.string.credit_card, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCreditCardCheckout();
                userSelectedCC = true;
            }
        });

        builder.setPositiveButton(R.string.google_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The rebound connection's onServiceConnected sees isCheckoutPending set below and
                // calls startCheckout.
                destroy();
                if (activity != null && !isBound) {
                    activity.bindService(PremiumStatus.getServiceIntent(), billingServiceConnection, Context.BIND_AUTO_CREATE);
                }
                numRetries++;
                userSelectedRetry = true;
                isCheckoutPending = true;
            }
        });

        return builder;
    }

    /**
     * Texts follow numRetries: 0 shows the how-to-pay question with credit-card and Play buttons,
     * 1 a try-again question with no and yes, and 2 or more keep the texts from the last call.
     */
    private void showRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }

        if (retryDialog == null) {
            retryDialog = getRetryBuilder().create();
            retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // numRetries is kept only when the Play button caused the dismissal; any other
                    // dismissal, or a credit-card choice, starts the next dialog at 0.
                    if (!userSelectedRetry || userSelectedCC) {
                        numRetries = 0;
                    }
                    userSelectedRetry = false;
                }
            });
        }

        if (numRetries == 1) {
            retryDialog.setMessage(activity.getString(R.string.iap_try_again));
            // numRetries becomes 1 only through the Play button, so the dialog has been shown and
            // its buttons exist.
            retryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.no);
            retryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.yes);
        } else if (numRetries == 0) {
            retryDialog.setMessage(activity.getString(R.string.iap_how_to_pay));
            // getButton returns null until the dialog has been shown once, hence the checks here.
            if (retryDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                retryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.credit_card);
            }
            if (retryDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                retryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.google_play);
            }
        }

        // Not shown while the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            retryDialog.show();
        }
    }

    /**
     * Validates a Play purchase token with the server in the background, retrying with growing
     * delays, and reports the outcome through the manager's flags and dialogs; as an inner class
     * it reads circle and activity from the manager.
     */
    public class VerifyPurchaseTask extends DepreciatedProgressAsyncTask<Void, Void, Exception> {

        private final Context aContext;
        private final CheckoutPremium.PlanType aPlanType;
        private final String aProductId;
        private final String aSkuId;
        private final String aPurchaseToken;

        public VerifyPurchaseTask(Context ctx, CheckoutPremium.PlanType planType, String productId,
                String skuId, String purchaseToken) {
            super(ctx, R.string.wait_txt, false);
            // The network call uses the application context, while the base class receives the
            // given context for its wait message.
            aContext = ctx.getApplicationContext();
            aPlanType = planType;
            aProductId = productId;
            aSkuId = skuId;
            aPurchaseToken = purchaseToken;
        }

        @Override
        protected Exception doInBackground(Void... p) {
            Exception ex = null;
            int delayMs = 5000;
            // Up to three attempts; a failure sleeps before the next try and doubles the wait, and
            // ex keeps the last exception when every attempt fails.
            for (int i = 0; i < MAX_VALIDATION_RETRIES; ++i) {
                try {
                    PremiumNetworkUtils.validateInAppPurchase(aContext, aPlanType, aProductId, aSkuId,
                            aPurchaseToken, circle.getId().toString());
                    ex = null;
                    break;
                } catch (Exception e) {
                    ex = e;
                    AndroidUtils.sleep(delayMs);
                    delayMs *= 2;
                }
            }

            // The credentials are merged into the stored set so a later init for the same circle
            // retries them; identical JSON strings collapse into one entry.
            if (ex != null) {
                // Validation has failed; retain purchase info such that it can be tried later
                CheckoutPremium.InAppCheckoutCredentials creds =
                        new CheckoutPremium.InAppCheckoutCredentials(circle.getId().toString(),
                                CheckoutPremium.PlanType.getPlanString(aPlanType), aProductId, aSkuId, aPurchaseToken);
                String credStr = new Gson().toJson(creds);
                if (activity != null) {
                    SharedPreferences sharedPreferences =
                            activity.getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0);
                    Set<String> failures =
                            sharedPreferences.getStringSet(PREMIUM_PURCHASE_FAILURE_KEY, null);
                    // New credentials go into a fresh set instead of the set returned by
                    // getStringSet, which Android does not allow callers to modify.
                    Set<String> updatedFailures = new HashSet<String>();
                    updatedFailures.add(credStr);
                    if (failures != null) {
                        updatedFailures.addAll(failures);
                    }
                    sharedPreferences.edit().putStringSet(PREMIUM_PURCHASE_FAILURE_KEY, updatedFailures)
                            .apply();
                }
            }

            return ex;
        }

        @Override
        protected void onComplete(Exception ex) {
            // Both outcomes set premiumPurchased and validationSucceeded records which one
            // occurred; clearing isVerifyFailedPurchase lifts the stored-failure block in
            // startCheckout.
            isInAppCheckoutInProgress = false;

            premiumPurchased = true;
            validationSucceeded = ex == null;
            isVerifyFailedPurchase = false;

            // No exception means we successfully validated
            if (ex == null) {

                MetricsApi.trackEvent(activity, "premium-new-confirm");
                MetricsApi.trackEvent(activity, "premium-inapp-success",
                        "productID", getProductIdMetric(),
                        "sku_id", aSkuId,
                        "package", aPlanType == CheckoutPremium.PlanType.MONTH ? "month" : "year");

                handlePurchaseSuccess(aSkuId);
            }
            // Indicate failure in case of a previous purchase
            else {
                // An already-purchased error selects the validation-failure dialog and every other
                // exception the verification-failure dialog; onResumeHandler makes the same choice
                // from this flag.
                if (ex instanceof PremiumNetworkUtils.PremiumAlreadyPurchasedException) {
                    alreadyPurchasedError = true;
                }

                L360Log.logError(LOG_TAG, ex.getLocalizedMessage());

                MetricsApi.trackEvent(activity, "premium-inapp-lostconnection");
                // No dialog is shown while the activity is finishing; because premiumPurchased is
                // set, onResumeHandler shows it on the next resume.
                if (!activity.isFinishing()) {
                    if (alreadyPurchasedError) {
                        showValidationFailureDialog();
                    } else {
                        showVerificationFailureDialog();
                    }
                }
            }
        }
    }
}
