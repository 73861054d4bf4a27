/*
 * Runs the purchase of premium subscriptions for one circle from a fragment, through the Google
 * Play in-app billing service or, as a fallback, a credit-card checkout screen. init registers the
 * manager with the host activity, binds the billing service, re-verifies purchases that earlier
 * failed for this circle, and fetches the premium status; updatePremiumStatusResponse turns that
 * status's packages into Play product ids and prices. startCheckout opens the Play buy flow,
 * onActivityResultHandler passes the returned purchase token to VerifyPurchaseTask, and the task's
 * outcome leads to handlePurchaseSuccess or one of the failure dialogs. Progress lives in instance
 * flags, most of them changed under the static sCheckoutLock. The host must forward
 * activity-result, resume and pause callbacks and call destroy. Static helpers rank sku ids and
 * parse and format localized prices.
 */
package com.miritec.android.premium;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;
import com.belroria.android.friendlocator.R;
import com.google.gson.Gson;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.inapppurchase.models.InAppBillingPurchaseData;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.CheckoutPremium.CheckoutCredentials;
import com.miritec.android.premium.CheckoutPremium.PlanType;
import com.miritec.android.premium.ui.PremiumCheckoutFragment;
import com.miritec.android.premium.ui.PremiumPlusFUELandingActivity;
import com.miritec.android.premium.ui.PremiumPostPurchaseLandingActivity;
import com.miritec.android.premium.ui.PremiumPostPurchasePLUSActivity;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.BaseActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one fragment and one circle. Nearly every method reaches the activity,
 * context or fragment manager through mFragment, so the fragment must be attached when init,
 * startCheckout and the lifecycle handlers run.
 */
public class PremiumInAppBillingManager {

    public static final int FREE_TRIAL_DAYS = 7;
    // Constants
    public static final String PREMIUM_SKU_ID = "1";
    /**
     * Sku ids are compared as strings with Circle.getSkuId and with package sku ids. getSkuRank
     * puts "1" to "3" in the plus group, and updatePremiumStatusResponse maps PLUS_SKU_ID and
     * PLUS2_SKU_ID to TIER_1 when a package gives no tier.
     */
    public static final String PLUS_SKU_ID = "2";
    public static final String PLUS2_SKU_ID = "3";

    /**
     * Driver protect ids get rank 2 in getSkuRank. The no-commitment purchase in startCheckout
     * always sends DRIVER_PROTECT_SKU_ID.
     */
    public static final String DRIVER_PROTECT_SKU_ID = "4";
    public static final String DRIVER_PROTECT_LITE_SKU_ID = "5";

    /**
     * One shared-preferences file holds two entries: the premium status cached as JSON under
     * PREMIUM_RESPONSE_KEY, and a string set of Gson-serialized CheckoutCredentials for failed
     * verifications under PREMIUM_PURCHASE_FAILURE_KEY.
     */
    public static final String FILE_PREMIUM_STATUS_RESPONSE =
            "com.miritec.android.premium.premium_status_data";
    public static final String PREMIUM_RESPONSE_KEY = "premium_status";
    /**
     * Request code for the credit-card checkout fragment started in startCreditCardCheckout. Its
     * result comes back to onActivityResultHandler, which keeps it apart from the 9876 code used
     * for the Play buy intent.
     */
    public static final int REQUEST_CODE_PREMIUM_CHECKOUT = 1;
    public static final String PREMIUM_PURCHASE_FAILURE_KEY = "premium_failure";
    public static final String DEFAULT_LOCALE = "US";
    /**
     * Fallback prices returned by getDefaultMonthlyPrice and getDefaultYearlyPrice. TIER_2 uses
     * the driver protect or the lite values depending on the premiumDpLite flag; every other tier,
     * null included, gets the plus values.
     */
    protected static final double PLUS2_SKU_DEFAULT_YEARLY_PRICE = 24.99;
    protected static final double PLUS2_SKU_DEFAULT_MONTHLY_PRICE = 2.99;
    protected static final double DRIVER_PROTECT_SKU_DEFAULT_MONTHLY_PRICE = 7.99;
    protected static final double DRIVER_PROTECT_SKU_DEFAULT_YEARLY_PRICE = 69.99;
    protected static final double DRIVER_PROTECT_LITE_SKU_DEFAULT_MONTHLY_PRICE = 4.99;
    protected static final double DRIVER_PROTECT_LITE_SKU_DEFAULT_YEARLY_PRICE = 49.99;
    public static final String EXTRA_PLAN_TYPE = "extra_plan_type";
    /**
     * Passed as the item type to every billing service call here, so queries and purchases cover
     * subscriptions only.
     */
    private static final String PRODUCT_TYPE = PremiumStatus.ProductType.SUBS.toString();
    /**
     * Static, so it is shared by all instances. The billing connection callback, the
     * activity-result path, the resume handler, the status listener, startCheckout and the
     * pending-dialog cancel all synchronize on it while they read or change the checkout and
     * status flags.
     */
    private static final Object sCheckoutLock = new Object();
    /**
     * VerifyPurchaseTask makes this many attempts, sleeping 5000 ms after the first failure and
     * doubling each time. Three failures mean 5 s + 10 s + 20 s = 35 s of waiting before the
     * credentials are saved for a later retry.
     */
    private static final int MAX_VALIDATION_RETRIES = 3;
    protected final String LOG_TAG = "PremiumInAppBillingManager";
    private Circle mCircle;
    private Fragment mFragment;

    /**
     * Set by whichever connection connects first and set to null again only by
     * mBillingServiceConnection's disconnect. startCheckout treats null as "wait for the
     * connection".
     */
    private IInAppBillingService mBillingService;
    /**
     * Written only in mBillingServiceConnection.onServiceConnected. It is true only when the first
     * billing call returns 0, and startCheckout goes to the Play flow only when it is true.
     */
    private boolean mIsInAppBillingSupported = false;
    /**
     * Assigned only by getPremiumStatus's listener, after a non-null response. getPremiumStatus
     * asserts it is still null, so the status is fetched once per instance.
     */
    private PremiumStatus mPremiumStatus;
    /**
     * True from the status request until its response. getSkuId returns null while it is set, even
     * if an older status exists.
     */
    private boolean mPremiumStatusPending = false;
    private ProgressDialog mCheckoutPendingDialog;
    /**
     * Set when startCheckout has to wait for the service or the status. onServiceConnected, the
     * status listener and onResumeHandler restart checkout while it is set. It is cleared when
     * checkout goes ahead or when the user cancels the loading dialog.
     */
    private boolean mIsCheckoutPending = false;
    /**
     * True while a Play buy flow, a no-commitment request or a verification is running.
     * startCheckout returns early while it is set, and onResumeHandler does nothing, so the return
     * from the Play screen does not start a second checkout.
     */
    private boolean mIsInAppCheckoutInProgress = false;
    /**
     * The developer payload sent with the buy intent. onActivityResultHandler rejects purchase
     * data whose payload differs from it.
     */
    private String mPayload;
    private IABListener mIabListener;
    /**
     * Counts taps on the Google Play button of the retry dialog. At exactly 1, showRetryDialog
     * switches to the try-again wording with yes/no buttons.
     */
    private int numRetries = 0;
    /**
     * mPremiumPurchased and mValidationSucceeded record the last purchase outcome, set by
     * VerifyPurchaseTask.onComplete or by the no-commitment success. onResumeHandler replays the
     * matching dialog from them, and startCheckout refuses a new purchase while purchased is true
     * and validated is false.
     */
    private boolean mPremiumPurchased = false;
    private boolean mValidationSucceeded = false;
    private PurchaseValidationFailedDialogFragment mInAppValidationFailedDialog;
    /**
     * The two receivers are non-null only while they wait for the feature-flags broadcast. They
     * unregister themselves in onReceive, or onPauseHandler unregisters them, and each is reset to
     * null so it is never unregistered twice.
     */
    private BroadcastReceiver onSuccessDialogReceiver;
    private BroadcastReceiver onPurchaseCompletedReceiver;
    private AlertDialog retryDialog;
    /**
     * Set when onPauseHandler dismisses a showing retry dialog, so onResumeHandler shows it again
     * instead of starting a new checkout.
     */
    private boolean shouldResumeRetryDialog;
    private AlertDialog verifyFailedDialog;
    private VerifyPurchaseTask mVerifyPurchaseTask;
    /**
     * Tells the retry dialog's dismiss listener whether the Google Play button was pressed. Any
     * other dismissal, including the credit-card button or back, falls through to credit-card
     * checkout.
     */
    private boolean userSelectedRetry;
    private boolean mAlreadyPurchasedError = false;
    private PlanType mPlanType = PlanType.MONTH;
    private PremiumTier mPremiumTier;
    /**
     * Product ids that updatePremiumStatusResponse picked even though they appear in the status's
     * previous purchases. startCheckout warns before buying one of them because no trial is
     * offered.
     */
    private HashSet<String> noTrialProducts = new HashSet<String>();
    /**
     * Set when the user accepts the no-trial warning, so the recursive startCheckout call skips
     * the warning. It is reset once checkout goes past the check.
     */
    private boolean isNoTrialPurchase = false;
    /**
     * Set by the OK button of the no-trial dialog just before dismissal, so the dismiss listener
     * reports a cancel only when the user backed out.
     */
    private boolean isContinuePayment;
    /**
     * Same role for the in-app failure dialog: it is true when OK started credit-card checkout, so
     * the dismiss listener does not report a cancel.
     */
    private boolean isStartCC = false;
    /**
     * Set when init finds a failed verification for this circle. startCheckout shows the
     * verification-failure dialog instead of buying until VerifyPurchaseTask.onComplete clears it.
     */
    private boolean isVerifyFailedPurchase;
    /**
     * Connection used only by initForCache. On connect it stores the service and refreshes the
     * cached status, and getPremiumStatusForCache unbinds it afterwards. A disconnect leaves
     * mBillingService untouched.
     */
    private ServiceConnection serviceConnectionForCache = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            getPremiumStatusForCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Checkout connection bound by init and rebound by the retry dialog. Its connect handler runs
     * under sCheckoutLock, so it cannot interleave with startCheckout or the status listener.
     */
    private ServiceConnection mBillingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (sCheckoutLock) {
                mBillingService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // The result of this billing call, made with version 3 and the subscription
                    // type, decides mIsInAppBillingSupported: only 0 enables the Play flow. A
                    // RemoteException reports a failed precondition and disables it.
                    int response = mBillingService.a(3, getPackageName(),
                            PRODUCT_TYPE);
                    mIsInAppBillingSupported = (response == 0);
                } catch (RemoteException e) {
                    Preconditions.fail("Billing service unreachable after connection");
                    Life360SilentException.handle(e);
                    mIsInAppBillingSupported = false;
                }

                // A checkout requested before the service was connected continues here.
                // startCheckout may still defer again if the premium status has not arrived.
                if (mIsCheckoutPending) {
                    Metrics.logEvent("premium-start-checkout", "premium-method-name",
                            "onServiceConnected");
                    startCheckout();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that startCheckout defers and destroy skips unbinding while the service
            // is gone.
            mBillingService = null;
        }
    };

    /**
     * Maps "1", "2" and "3" to TIER_1 to TIER_3. Null, non-numeric, zero, negative or larger
     * values give null, and updatePremiumStatusResponse then picks a tier from the sku id. For
     * example, "2" gives TIER_2, while "abc" fails to parse, leaves tier at 0 and gives null.
     */
    public static PremiumTier tierFromString(String tierString) {
        int tier = 0;
        if (tierString != null) {
            try {
                tier = Integer.parseInt(tierString);
            } catch (NumberFormatException e) {
                Life360SilentException.handle(e);
            }
            if (tier > 0) {
                switch (tier) {
                    case 1:
                        return PremiumTier.TIER_1;
                    case 2:
                        return PremiumTier.TIER_2;
                    case 3:
                        return PremiumTier.TIER_3;
                }
            }
        }
        return null;
    }

    /**
     * Only stores the fragment and circle. Nothing is bound or fetched until init or initForCache
     * is called.
     */
    public PremiumInAppBillingManager(Fragment fragment, Circle circle) {
        mFragment = fragment;
        mCircle = circle;
    }

    /**
     * Call once, after the fragment is attached. The steps run in order: register with the host,
     * bind the billing service, re-verify failed purchases for this circle, then request the
     * premium status.
     */
    public void init() {
        FragmentActivity activity = mFragment.getActivity();
        // Hands this manager to the host activity, which must be one of the four listed base
        // types. Any other host throws AssertionError before anything is bound.
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).setPremiumInAppBillingManager(this);
        } else if (activity instanceof MainMapActivity) {
            ((MainMapActivity) activity).setPremiumInAppBillingManager(this);
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPremiumInAppBillingManager(this);
        } else if (activity instanceof NewBaseFragmentActivity) {
            ((NewBaseFragmentActivity) activity).setPremiumInAppBillingManager(this);
        } else {
            throw new AssertionError("Container activity for Fragment does not support " +
                    "In-App Billing");
        }

        mFragment.getActivity().bindService(PremiumStatus.getServiceIntent(),
                mBillingServiceConnection, Context.BIND_AUTO_CREATE);

        SharedPreferences preferences = mFragment.getActivity()
                .getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0);
        // Entries are written by VerifyPurchaseTask after its last failed attempt. Each one is a
        // JSON CheckoutCredentials string.
        Set<String> failedPurchases = preferences.getStringSet(PREMIUM_PURCHASE_FAILURE_KEY, null);
        if (failedPurchases != null) {
            Set<String> unverifiedPurchases = new HashSet<String>();
            // Entries for this circle start a new verification, which also sets
            // isVerifyFailedPurchase so checkout is blocked meanwhile. Entries for other circles
            // are kept. With several matches, each starts its own task and mVerifyPurchaseTask
            // holds the last one.
            for (String credsString : failedPurchases) {
                CheckoutCredentials creds = new Gson().fromJson(credsString, CheckoutCredentials.class);
                if (creds.getCircleId().equals(mCircle.getId())) {
                    isVerifyFailedPurchase = true;
                    mVerifyPurchaseTask = new VerifyPurchaseTask(mFragment.getActivity(),
                            PlanType.valueOf(creds.getPlanType().toUpperCase()),
                            creds.getProductId(), creds.getSkuId(), creds.getPurchaseToken());
                    mVerifyPurchaseTask.execute();
                } else {
                    unverifiedPurchases.add(credsString);
                }
            }
            // The matched entries are removed from storage now. If re-verification fails again,
            // the task writes its credentials back.
            if (unverifiedPurchases.isEmpty()) {
                preferences.edit().remove(PREMIUM_PURCHASE_FAILURE_KEY).apply();
            } else {
                preferences.edit().putStringSet(PREMIUM_PURCHASE_FAILURE_KEY, unverifiedPurchases)
                        .apply();
            }
        }

        // Requested last, so its listener, and any checkout it resumes, runs after the service
        // bind has been issued.
        getPremiumStatus();
    }

    /**
     * Fetches the status only to resolve prices and refresh the cache. It never sets
     * mPremiumStatus and never resumes checkout. The unbind happens only while the fragment still
     * has an activity.
     */
    private void getPremiumStatusForCache() {
        new PremiumStatus().getFromApi(mFragment.getActivity(), new PremiumStatus.Listener() {
            @Override
            public void premiumStatusReceived(PremiumStatus resp) {
                updatePremiumStatusResponse(resp);
                String premiumInCacheString = new Gson().toJson(resp);
                if (mFragment.getActivity() != null) {
                    mFragment.getActivity()
                            .getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0)
                            .edit().putString(PREMIUM_RESPONSE_KEY, premiumInCacheString)
                            .apply();
                    mFragment.getActivity().unbindService(serviceConnectionForCache);
                }
            }
        });
    }

    /**
     * Alternative to init for callers that only need the cached status refreshed. Host
     * registration, failed-purchase recovery and checkout state are all skipped.
     */
    public void initForCache() {
        mFragment.getActivity().bindService(PremiumStatus.getServiceIntent(),
                serviceConnectionForCache, Context.BIND_AUTO_CREATE);
    }

    /**
     * The unbind only happens while mBillingService is set. The retry dialog also calls this
     * before binding again.
     */
    public void destroy() {
        if (mBillingService != null) {
            mFragment.getActivity().unbindService(mBillingServiceConnection);
        }
    }

    public void setIABListener(IABListener listener) {
        mIabListener = listener;
    }

    public void setPlanType(PlanType planType) {
        mPlanType = planType;
    }

    public void setPremiumTier(PremiumTier tier) {
        mPremiumTier = tier;
    }

    //////// Activity result management //////////////////////////////////////////////////////////

    public void onActivityResultHandler(int requestCode, int resultCode, Intent data) {

        // 9876 is the request code startCheckout passes with the Play buy intent.
        if (requestCode == 9876) { /* In App Purchase result */
            synchronized (sCheckoutLock) {
                // Besides the assertion, a result that arrives with no checkout in progress, or
                // without data, just resets the flag and is ignored.
                Preconditions.assertTrue(mIsInAppCheckoutInProgress);
                if (!mIsInAppCheckoutInProgress || data == null) {
                    mIsInAppCheckoutInProgress = false;
                    return;
                }

                // A missing RESPONSE_CODE extra reads as 0, so such a result goes on to the
                // purchase-data and payload checks below.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
                InAppBillingPurchaseData purchaseData = new Gson()
                        .fromJson(purchaseDataString, InAppBillingPurchaseData.class);
                if (responseCode == 0) {
                    // Purchase data that is absent, or whose developer payload differs from
                    // mPayload, is treated as a failed response: the listener is told of a cancel
                    // and an error dialog is shown.
                    if (purchaseData == null
                            || !TextUtils.equals(purchaseData.getDeveloperPayload(), mPayload)) {
                        Metrics.logEvent("inappbilling-unavailable-null-response");
                        mIsInAppCheckoutInProgress = false;
                        if (mIabListener != null) {
                            mIabListener.purchaseCancelled();
                        }

                        new AlertDialog.Builder(mFragment.getActivity())
                                .setMessage(R.string.error_iap_response_null)
                                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        return;
                    }
                    // The verification task carries the checkout from here.
                    // mIsInAppCheckoutInProgress stays true until its onComplete, so
                    // onResumeHandler will not restart checkout.
                    mVerifyPurchaseTask = new VerifyPurchaseTask(mFragment.getActivity(), mPlanType,
                            getProductId(mPlanType, mPremiumStatus), getSkuId(),
                            purchaseData.getPurchaseToken());
                    mVerifyPurchaseTask.execute();
                } else if (responseCode == 1) {
                    mIsInAppCheckoutInProgress = false;
                    InAppMessaging.onPurchaseCancelled(mFragment.getActivity(), mPremiumTier ==
                            PremiumTier.TIER_2);
                    if (mIabListener != null) {
                        mIabListener.purchaseCancelled();
                    }
                } else {
                    // Could not purchase using IAP. Display dialog
                    Metrics.logEvent("inappbilling-unavailable-unknown-error");
                    mIsInAppCheckoutInProgress = false;
                    showInAppBillingFailureDialog();
                }
            }
        } else if (requestCode == REQUEST_CODE_PREMIUM_CHECKOUT) {
            // After a card checkout succeeds, completion is reported only once the feature-flags
            // broadcast arrives. The receiver is registered before the refresh is requested, so a
            // broadcast that follows the refresh is not missed.
            if (resultCode == Activity.RESULT_OK) {
                onPurchaseCompletedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The action is matched by suffix, and the receiver unregisters itself
                        // after the first match, so the listener hears of completion once.
                        if (intent.getAction().endsWith(
                                ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
                            if (mIabListener != null) {
                                mIabListener.purchaseCompleted();
                            }

                            mFragment.getActivity().unregisterReceiver(onPurchaseCompletedReceiver);
                            onPurchaseCompletedReceiver = null;
                        }
                    }
                };

                mFragment.getActivity().registerReceiver(onPurchaseCompletedReceiver,
                        new IntentFilter(mFragment.getContext().getPackageName() +
                                ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"));
                Features.update(mFragment.getContext(), true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Just cancelled item selection
                if (mIabListener != null) {
                    mIabListener.purchaseCancelled();
                }
            }
        }
    }

    /**
     * Replays the outcome of work that finished while the fragment was paused. A running checkout
     * takes priority, then a finished purchase, then a pending checkout.
     */
    public void onResumeHandler() {
        if (mIsInAppCheckoutInProgress) {
            return;
        }

        // With a purchase recorded, success wins over failure. If validation did not succeed, the
        // already-purchased case gets its own dialog.
        if (mPremiumPurchased) {
            if (mValidationSucceeded) {
                if (verifyFailedDialog != null && verifyFailedDialog.isShowing()) {
                    verifyFailedDialog.dismiss();
                }

                showSuccessDialog();
            } else if (mAlreadyPurchasedError) {
                showValidationFailureDialog();
            } else {
                showVerificationFailureDialog();
            }
        } else {
            synchronized (sCheckoutLock) {
                if (mIsCheckoutPending) {
                    // A retry dialog dismissed by onPauseHandler is shown again instead of
                    // starting a new checkout.
                    if (shouldResumeRetryDialog) {
                        retryDialog.show();
                        shouldResumeRetryDialog = false;
                    } else {
                        Metrics.logEvent("premium-start-checkout", "premium-method-name",
                                "onResumeHandler");
                        startCheckout();
                    }
                }
            }
        }
    }

    /**
     * Unregisters the waiting receivers, so a broadcast that arrives while paused is lost. The
     * success path is replayed from the purchase flags in onResumeHandler instead.
     */
    public void onPauseHandler() {
        if (onSuccessDialogReceiver != null) {
            mFragment.getActivity().unregisterReceiver(onSuccessDialogReceiver);
            onSuccessDialogReceiver = null;
        }

        if (onPurchaseCompletedReceiver != null) {
            mFragment.getActivity().unregisterReceiver(onPurchaseCompletedReceiver);
            onPurchaseCompletedReceiver = null;
        }

        // Only a retry dialog that was actually showing is remembered for resume.
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            shouldResumeRetryDialog = true;
        }
        hideCheckoutPendingDialog();
    }

    /**
     * Marks the shared circle object premium in place and sends it for update. TIER_1 and TIER_2
     * set sku tier "1" and "2"; TIER_3 or a null tier leave it unchanged, and a null sku id keeps
     * the circle's current one.
     */
    private void handlePurchaseSuccess(String skuId) {
        Circle c = mCircle;
        c.setPremium(true);
        if (mPremiumTier != null) {
            if (mPremiumTier == PremiumTier.TIER_1) {
                c.setSkuTier("1");
            } else if (mPremiumTier == PremiumTier.TIER_2) {
                c.setSkuTier("2");
            }
        }

        if (skuId != null) {
            c.setSkuId(skuId);
        }

        UpdateService.startCircleUpdate(mFragment.getContext(), c);

        // When the fragment is not resumed, the success screen is left to onResumeHandler, which
        // sees mPremiumPurchased and mValidationSucceeded.
        if (mFragment.isResumed()) {
            if (verifyFailedDialog != null && verifyFailedDialog.isShowing()) {
                verifyFailedDialog.dismiss();
            }

            showSuccessDialog();
        }
    }

    /**
     * Shows no dialog by itself. It registers a one-shot receiver and asks for a feature refresh,
     * and onSuccessDialog runs when the flags-updated broadcast arrives.
     */
    private void showSuccessDialog() {
        onSuccessDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
                    onSuccessDialog();
                    mFragment.getActivity().unregisterReceiver(onSuccessDialogReceiver);
                    onSuccessDialogReceiver = null;
                }
            }
        };

        mFragment.getActivity().registerReceiver(onSuccessDialogReceiver,
                new IntentFilter(mFragment.getContext().getPackageName() +
                        ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"));
        Features.update(mFragment.getContext(), true);
    }

    /**
     * Reports completion, then opens a landing screen. TIER_2 gets the post-purchase landing;
     * other tiers get the FUE landing unless nativeFUEUpsell is enabled for the active circle, in
     * which case they get the PLUS post-purchase screen.
     */
    private void onSuccessDialog() {
        if (mIabListener != null) {
            mIabListener.purchaseCompleted();
        }
        if (mPremiumTier == PremiumTier.TIER_2) {
            PremiumPostPurchaseLandingActivity.start(mFragment.getActivity(), mPlanType);
        } else {
            if (!Features.isEnabledForActiveCircle(mFragment.getActivity(), "nativeFUEUpsell")) {
                PremiumPlusFUELandingActivity.start(mFragment.getActivity(), mPlanType);
            } else {
                PremiumPostPurchasePLUSActivity.start(mFragment.getContext(), mPlanType);
            }

        }
    }

    /**
     * The dialog fragment is built once. The already-purchased flag is copied into it at creation
     * and then cleared, so a later onResumeHandler does not take that branch again.
     */
    private void showValidationFailureDialog() {
        if (mInAppValidationFailedDialog == null) {
            mInAppValidationFailedDialog = new PurchaseValidationFailedDialogFragment();
            mInAppValidationFailedDialog.setAlreadyPurchasedError(mAlreadyPurchasedError);
            mAlreadyPurchasedError = false;
        }
        if (mIabListener != null) {
            mIabListener.purchaseCancelled();
        }

        // isAdded keeps a second call, for example from onResumeHandler after startCheckout, from
        // adding the same fragment twice.
        if (!mInAppValidationFailedDialog.isAdded()) {
            mInAppValidationFailedDialog.show(mFragment.getFragmentManager(), null);
        }
    }

    //////// Premium Status /////////////////////////////////////////////////////////////////////

    private void getPremiumStatus() {
        // Offline, nothing is requested and the pending flag stays false. A later startCheckout
        // sees no status and no request and tries again.
        if (!AndroidUtils.isNetworkConnected(mFragment.getActivity())) {
            return;
        }

        synchronized (sCheckoutLock) {
            // The assertions report a duplicate request, and the pending check still returns, so
            // two requests never run at once.
            Preconditions.assertFalse("Premium Status already requested", mPremiumStatusPending);
            Preconditions.assertNull("Premium Status already received", mPremiumStatus);
            if (mPremiumStatusPending) {
                return;
            }
            mPremiumStatusPending = true;
        }

        new PremiumStatus().getFromApi(mFragment.getActivity(), new PremiumStatus.Listener() {
            @Override
            public void premiumStatusReceived(PremiumStatus resp) {
                synchronized (sCheckoutLock) {
                    // Prices and product ids are resolved into the response before it is stored. A
                    // null response is passed too and is ignored there.
                    updatePremiumStatusResponse(resp);
                    mPremiumStatusPending = false;
                    // On failure the user is told, any waiting loading dialog is closed and a
                    // cancel is reported. mIsCheckoutPending stays set, so a later resume retries
                    // checkout.
                    if (resp == null) {
                        if (mFragment.getActivity() != null) {
                            if (mIabListener != null) {
                                mIabListener.purchaseCancelled();
                            }
                            AppUtils.makeCenteredToast(mFragment.getActivity(),
                                    R.string.failed_communication, Toast.LENGTH_LONG)
                                    .show();
                        }
                        hideCheckoutPendingDialog();
                        return;
                    }
                    // Stored and cached only after updatePremiumStatusResponse, so the cached JSON
                    // includes the Play product ids and prices.
                    mPremiumStatus = resp;
                    String premiumInCacheString = new Gson().toJson(resp);
                    if (mFragment.getActivity() != null) {
                        mFragment.getActivity()
                                .getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0)
                                .edit().putString(PREMIUM_RESPONSE_KEY, premiumInCacheString)
                                .apply();
                    }

                    if (mIabListener != null) {
                        mIabListener.premiumStatusUpdated(resp);
                    }

                    // A waiting checkout resumes here only while the fragment is resumed.
                    // Otherwise onResumeHandler picks it up.
                    if (mIsCheckoutPending && mFragment.isResumed()) {
                        Metrics.logEvent("premium-start-checkout", "premium-method-name",
                                "premiumStatusReceived");
                        startCheckout();
                    }
                }
            }
        });
    }

    /**
     * For each package, picks a monthly and a yearly product id with its price and writes them
     * into the status for the package's tier. With the billing service connected, Play prices are
     * used; without it, or when no monthly product resolves, the package's own prices are used
     * with counter-based ids.
     */
    private void updatePremiumStatusResponse(PremiumStatus status) {
        ArrayList<PremiumStatus.Package> packages = status != null ? status.getPackages() : null;
        if (status != null && packages != null && !packages.isEmpty()) {
            int packageIndex = 0;
            for (PremiumStatus.Package p : packages) {
                if (p == null) {
                    continue;
                }

                String skuId = p.getSkuId();

                PremiumTier tier = tierFromString(p.getTier());
                // A package without a usable tier gets one from its sku id: "2" or "3" give
                // TIER_1, and anything else, "4" included, gives TIER_2.
                if (tier == null) {
                    // Old skus tied to Tiers, defaulting if null
                    tier = (TextUtils.equals(skuId, PLUS_SKU_ID) ||
                            TextUtils.equals(skuId, PLUS2_SKU_ID) ?
                            PremiumTier.TIER_1 : PremiumTier.TIER_2);
                }

                String premiumMonthlyProductId = null;
                String premiumYearlyProductId = null;
                String premiumMonthlyPrice = null;
                String premiumYearlyPrice = null;

                if (mBillingService != null) {
                    // Grabbing products if exist

                    Bundle ownedItems;
                    List<String> itemList = new ArrayList<String>();
                    Bundle response = null;
                    String continueToken = null;
                    // Collects every owned subscription id across continuation pages. A failed
                    // call or nonzero response ends the loop and keeps what was collected so far.
                    do {
                        ownedItems = null;
                        try {
                            ownedItems = mBillingService.getPurchases(3, getPackageName(), PRODUCT_TYPE,
                                    continueToken);
                        } catch (RemoteException e) {
                            L360Log.logError(LOG_TAG, "RemoteException", e);
                        }

                        if (ownedItems == null || ownedItems.getInt("RESPONSE_CODE") != 0) {
                            break;
                        }

                        ArrayList<String> ownedSkus = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        if (ownedSkus != null && !ownedSkus.isEmpty()) {
                            Iterator iterator = ownedSkus.iterator();
                            while (iterator.hasNext()) {
                                String responseSku = (String) iterator.next();
                                String inAppPurchaseMessage = "Purchased ID: " + responseSku;
                            }

                            itemList.addAll(ownedSkus);
                        }

                        // A null continuation token means the last page has been read.
                        continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continueToken != null);

                    Bundle products = new Bundle();
                    ArrayList<String> productIds = new ArrayList<String>();
                    if (p.getProductIdsMonthly() != null) {
                        productIds.addAll(p.getProductIdsMonthly());
                    }
                    if (p.getProductIdsYearly() != null) {
                        productIds.addAll(p.getProductIdsYearly());
                    }
                    // Products the user already owns are not queried, so they cannot be offered
                    // again.
                    productIds.removeAll(itemList);
                    products.putStringArrayList("ITEM_ID_LIST", productIds);

                    try {
                        response = null;
                        Bundle skuDetails = mBillingService.getSkuDetails(3, getPackageName(),
                                PRODUCT_TYPE, products);
                        response = skuDetails;
                    } catch (RemoteException e) {
                        L360Log.logError(LOG_TAG, "RemoteException", e);
                    }

                    // Product ids from the status's previous purchases count as used; using one
                    // again means no trial.
                    HashSet<String> usedProducts = new HashSet<String>();
                    if (status.getPrevious() != null) {
                        for (PremiumStatus.Previous previous : status.getPrevious()) {
                            usedProducts.add(previous.getProductId());
                        }
                    }

                    if (response != null && response.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> productDetails =
                                response.getStringArrayList("DETAILS_LIST");
                        String unusedMonthlyProductId = null;
                        String unusedMonthlyPrice = null;
                        String unusedYearlyProductId = null;
                        String lastYearlyPrice = null;

                        // Within each kind, the first unused match wins, and until one is found
                        // the latest used match is remembered. For example, with monthly ids m1
                        // and m2, m1 already used, and details in that order: m1 sets
                        // premiumMonthlyProductId, then m2 becomes unusedMonthlyProductId and
                        // replaces it.
                        for (String productDetail : productDetails) {
                            try {
                                JSONObject object = new JSONObject(productDetail);
                                String tmpProductId = object.getString("productId");
                                String price = object.getString("price");
                                StringBuilder productMessage = new StringBuilder();
                                productMessage.append("Product Detail: ")
                                        .append(productDetail).append(", Product ID: ")
                                        .append(tmpProductId).append(", Price: ").append(price);

                                // Once an unused monthly id is found, later monthly details fail
                                // this test and only reach the yearly check.
                                if (unusedMonthlyProductId == null &&
                                        p.getProductIdsMonthly().contains(tmpProductId)) {
                                    //Attempted monthly products not already used
                                    if (!usedProducts.contains(tmpProductId)) {
                                        unusedMonthlyProductId = tmpProductId;
                                        unusedMonthlyPrice = price;
                                    }
                                    premiumMonthlyProductId = tmpProductId;
                                    premiumMonthlyPrice = price;
                                } else if (unusedYearlyProductId == null &&
                                        p.getProductIdsYearly().contains(tmpProductId)) {
                                    //Attempted yearly products not already used
                                    if (!usedProducts.contains(tmpProductId)) {
                                        unusedYearlyProductId = tmpProductId;
                                        // An unused yearly price is written straight into
                                        // premiumYearlyPrice. lastYearlyPrice always tracks the
                                        // latest yearly match for the fallback below.
                                        premiumYearlyPrice = price;
                                    }
                                    premiumYearlyProductId = tmpProductId;
                                    lastYearlyPrice = price;
                                }
                            } catch (JSONException e) {
                                L360Log.logError(LOG_TAG, "JSONException", e);
                            }
                            // Once both appropriate non-duplicated products are found exit loop
                            if (unusedMonthlyProductId != null
                                    && unusedYearlyProductId != null) {
                                break;
                            }
                        }

                        // Fall back to an already used product, which gets no trial
                        if (unusedMonthlyProductId == null && premiumMonthlyProductId != null) {
                            noTrialProducts.add(premiumMonthlyProductId);
                        } else {
                            premiumMonthlyProductId = unusedMonthlyProductId;
                            premiumMonthlyPrice = unusedMonthlyPrice;
                        }
                        if (unusedYearlyProductId == null && premiumYearlyProductId != null) {
                            noTrialProducts.add(premiumYearlyProductId);
                            premiumYearlyPrice = lastYearlyPrice;
                        } else {
                            premiumYearlyProductId = unusedYearlyProductId;
                        }
                    }
                    // Marked as Play prices whenever the service is connected. The fallback branch
                    // below resets this to false.
                    status.setPlayPrices(true);
                }
                // A resolved monthly id and price are required. The yearly id and price may still
                // be null and are passed as they are.
                if (premiumMonthlyProductId != null && premiumMonthlyPrice != null) {
                    status.initMonthlyProductId(tier, premiumMonthlyProductId, premiumMonthlyPrice);
                    status.initYearlyProductId(tier, premiumYearlyProductId, premiumYearlyPrice);

                } else {
                    // packageIndex advances only in this branch, so ids count fallback packages
                    // only: the first gets "1" monthly and "2" yearly, and the next "3" and "4". A
                    // Play-resolved package before them uses no numbers.
                    String monthId = p.getPriceMonthly();
                    String yearID = p.getPriceYearly();
                    status.setPlayPrices(false);
                    status.initMonthlyProductId(tier, (++packageIndex) + "", monthId);
                    status.initYearlyProductId(tier, (++packageIndex) + "", yearID);
                }
            }
        }
    }

    private PremiumTier getPremiumTier() {
        return mPremiumTier;
    }

    /**
     * Null while no status is loaded or while a request is in flight. Otherwise the status's sku
     * id for mPremiumTier.
     */
    private String getSkuId() {
        return (mPremiumStatus != null && !mPremiumStatusPending) ?
                mPremiumStatus.getSkuIdForPremiumTier(mPremiumTier) : null;
    }

    //////// In App Purchase Start Checkout ////////////////////////////////////////////////////
    public void startCheckout() {
        // Offline, a server-failure toast is shown and no checkout state changes.
        if (!AndroidUtils.isNetworkConnected(mFragment.getActivity())) {
            SupportUtils.showServerFailToast(mFragment.getActivity());
            return;
        }

        // A purchase whose verification failed, or a failed verification being retried from init,
        // blocks a new purchase and shows the matching dialog.
        if (mPremiumPurchased && !mValidationSucceeded) {
            showValidationFailureDialog();
            return;
        }

        if (isVerifyFailedPurchase) {
            showVerificationFailureDialog();
            return;
        }

        synchronized (sCheckoutLock) {
            Preconditions.assertTrue("Premium Status should have been requested already",
                    mPremiumStatus != null || mPremiumStatusPending);
            // Re-entry while a Play flow or a no-commitment request is running is ignored.
            if (mIsInAppCheckoutInProgress) {
                return;
            }

            // No-commitment path: with premiumNoCommitment enabled for the circle, a TIER_2
            // purchase and a premiumNoCommitStatus value of 0 or less, a monthly trial on
            // DRIVER_PROTECT_SKU_ID is requested from the server without Play. The billing service
            // and status are not needed.
            if (Features.isEnabled(mFragment.getContext(), "premiumNoCommitment", mCircle.getId())
                    && mPremiumTier == PremiumTier.TIER_2
                    && Features.get(mFragment.getContext(), "premiumNoCommitStatus", mCircle.getId()) <= 0) {
                // Set before the request, so the check at the end of this method logs metrics and
                // does not show the retry dialog. doFinally clears it when the request ends either
                // way.
                mIsInAppCheckoutInProgress = true;
                Life360Platform.getInterface(mFragment.getContext())
                        .premiumPurchaseNoCommitment(mCircle.getId(), "no_commit_trial", "month",
                                DRIVER_PROTECT_SKU_ID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                mIsInAppCheckoutInProgress = false;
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
                                // handlePurchaseSuccess runs before the flags are set, so the
                                // outcome is recorded for onResumeHandler even if the fragment is
                                // paused.
                                handlePurchaseSuccess(getSkuId());
                                dispose();
                                mPremiumPurchased = true;
                                mValidationSucceeded = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception exception = new Exception(e);
                                L360Log.logError(LOG_TAG, exception.getMessage(), exception);
                                Toast.makeText(mFragment.getContext(), R.string.failed_communication,
                                        Toast.LENGTH_SHORT).show();
                                dispose();
                            }

                            private void dispose() {
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }
                        });
            } else {
                // Without a connected service or a loaded status, checkout waits behind a
                // cancelable loading dialog. A status request is started only if none is in
                // flight, and the connection or status callback resumes checkout.
                if (mBillingService == null || mPremiumStatus == null) {
                    if (mPremiumStatus == null && !mPremiumStatusPending) {
                        getPremiumStatus();
                    }
                    showCheckoutPendingDialog();
                    mIsCheckoutPending = true;
                    return;
                }
                mIsCheckoutPending = false;
                hideCheckoutPendingDialog();

                // When billing is unsupported, nothing starts, the progress flag stays false and
                // the retry dialog is shown at the end.
                if (mIsInAppBillingSupported) {
                    String productId = getProductId(mPlanType, mPremiumStatus);
                    // A product counts as valid only when Play returns exactly one detail entry
                    // for it. Ownership is checked only for valid products.
                    boolean isValidProduct = !TextUtils.isEmpty(productId)
                            && isValidProduct(productId);
                    boolean isPurchasedProduct = isValidProduct
                            && isPurchasedProduct(productId);
                    if (isValidProduct && !isPurchasedProduct) {
                        // A product in noTrialProducts first asks the user to accept paying
                        // without a trial. OK runs startCheckout again with isNoTrialPurchase set.
                        if (!isNoTrialPurchase && noTrialProducts.contains(productId)) {
                            AlertDialog noTrialDialog = new AlertDialog.Builder(mFragment.getActivity())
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
                                    }).create();
                            noTrialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!isContinuePayment && mIabListener != null) {
                                        mIabListener.purchaseCancelled();
                                    }
                                    isContinuePayment = false;
                                }
                            });
                            noTrialDialog.show();
                            // Dialog will intercept; return
                            mIsInAppCheckoutInProgress = false;
                            return;
                        }

                        isNoTrialPurchase = false;
                        try {
                            Bundle buyIntentBundle;
                            String packageName = getPackageName();
                            // The value from UserManager's initialize serves both as the developer
                            // payload and, below, as the identity compared with the owner id.
                            mPayload = UserManager.getInstance(mFragment.getActivity())
                                    .initialize();
                            PremiumStatus.Owned ownedProduct = getOwnedProduct(mPremiumStatus, mCircle.getId());
                            // An existing subscription for this circle turns the purchase into an
                            // upgrade, and the checks below can stop it.
                            if (ownedProduct != null) {
                                String ownerMessage = "Purchaser ID: " + ownedProduct.getOwnerId();
                                String productMessage = "Purchased Product ID: " + ownedProduct.getProductId();
                                String typeMessage = "Type: " + ownedProduct.getType();

                                // Check if payer is not the same SUB
                                if (!TextUtils.equals(ownedProduct.getOwnerId(), UserManager
                                        .getInstance(mFragment.getActivity()).initialize())
                                        && (TextUtils.equals("apple", ownedProduct.getType())
                                        || TextUtils.equals("google", ownedProduct.getType()))) {
                                    Metrics.logEvent("premium-inapp-upgradefail-nonsubscriber");
                                    String tierText;
                                    if (TextUtils.equals(mCircle.getSkuId(), PLUS2_SKU_ID)) {
                                        tierText = mFragment.getString(R.string.premium_promo_plus_tier);
                                    } else {
                                        tierText = mFragment.getString(R.string.premium_upsell_title_premium);
                                    }
                                    FamilyMember owner = CirclesManager.getInstance(mFragment.getActivity())
                                            .getFamilyMember(mCircle.getId(), ownedProduct.getOwnerId());
                                    if (owner != null) {
                                        new AlertDialog.Builder(mFragment.getActivity())
                                                .setTitle(mFragment.getString(
                                                        R.string.upgrade_original_purchaser_title_new,
                                                        mFragment.getString(R.string.premium_driver_protect)))
                                                .setMessage(mFragment.getString(
                                                        R.string.upgrade_original_purchaser_message,
                                                        tierText, owner.getFirstName()))
                                                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).create().show();
                                    }
                                    if (mIabListener != null) {
                                        mIabListener.purchaseCancelled();
                                    }
                                    mIsInAppCheckoutInProgress = false;
                                    return;
                                }
                                // An apple subscription owned by this user cannot be replaced
                                // through Play.
                                if (TextUtils.equals("apple", ownedProduct.getType())) {
                                    // Apple subscription is owned, prevent upgrade
                                    if (mIabListener != null) {
                                        mIabListener.purchaseCancelled();
                                    }
                                    new AlertDialog.Builder(mFragment.getActivity())
                                            .setTitle(mFragment.getString(
                                                            R.string.upgrade_original_purchaser_title_new,
                                                    mFragment.getString(R.string.premium_driver_protect
                                                    )))
                                            .setMessage(R.string.upgrade_apple_message)
                                            .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create().show();
                                    mIsInAppCheckoutInProgress = false;
                                    return;
                                }

                                // Check if upgrades are supported
                                int result = mBillingService.a(5, packageName, PRODUCT_TYPE);
                                if (result != 0) {
                                    Metrics.logEvent("premium-inapp-upgradefail-notsupported");
                                    if (mIabListener != null) {
                                        mIabListener.purchaseCancelled();
                                    }
                                    new AlertDialog.Builder(mFragment.getActivity())
                                            .setTitle(R.string.upgrade_not_supported_title)
                                            .setMessage(R.string.upgrade_not_supported_message)
                                            .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create().show();
                                    mIsInAppCheckoutInProgress = false;
                                    return;
                                }

                                // Without an owned product id there is nothing to replace,
                                // so request a plain purchase
                                if (TextUtils.isEmpty(ownedProduct.getProductId())) {
                                    buyIntentBundle = mBillingService.getBuyIntent(3, packageName,
                                            productId, PRODUCT_TYPE, mPayload);
                                } else {
                                    // The same sku bought monthly over an existing yearly or
                                    // period-less subscription stops silently. This return also
                                    // skips the retry dialog.
                                    if (ownedProduct.getSkuId().equals(getSkuId())
                                            && mPlanType == PlanType.MONTH
                                            && (TextUtils.isEmpty(ownedProduct.getPeriod())
                                            || ownedProduct.isYearly())) {
                                        Metrics.logEvent("premium-same-sku-purchase");
                                        // Same Sku so assume user already paying for upgrade
                                        mIsInAppCheckoutInProgress = false;
                                        return;
                                    }

                                    // The owned product id is the one replaced by the new product.
                                    List<String> subscriptionId = new ArrayList<String>();
                                    subscriptionId.add(ownedProduct.getProductId());
                                    buyIntentBundle = mBillingService.getBuyIntentToReplaceSkus(5, packageName,
                                            subscriptionId, productId, PRODUCT_TYPE, mPayload);
                                }
                            } else {
                                // Not an upgrade
                                buyIntentBundle = mBillingService.getBuyIntent(
                                        3, packageName, productId, PRODUCT_TYPE, mPayload);
                            }
                            // Only response 0 starts the buy flow. Any other code leaves the
                            // progress flag false, so the retry dialog follows.
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            int response = buyIntentBundle.getInt("RESPONSE_CODE");
                            String msg = "In-App Billing Response Code: " + response;
                            triggerMetricForResponse(response);

                            // Response 0 means buyIntent should be valid so show dialog
                            if (response == 0) {
                                // The result comes back through the host to
                                // onActivityResultHandler with this 9876 code.
                                mFragment.getActivity().startIntentSenderForResult(
                                        pendingIntent.getIntentSender(), 9876,
                                        new Intent(), 0, 0, 0);
                                mIsInAppCheckoutInProgress = true;
                            }
                        } catch (RemoteException e) {
                            L360Log.logError(LOG_TAG, "Checkout Exception:", e);
                            mIsInAppCheckoutInProgress = false;
                        } catch (IntentSender.SendIntentException e) {
                            L360Log.logError(LOG_TAG, "Checkout Exception:", e);
                            mIsInAppCheckoutInProgress = false;
                        }
                    } else {
                        // Invalid or already-owned products only log a metric here. The retry
                        // dialog at the end then offers another try or the card.
                        if (!isValidProduct) {
                            Metrics.logEvent("inappbilling-unavailable-item-unavailable");
                        } else if (isPurchasedProduct) {
                            Metrics.logEvent("inappbilling-unavailable-item-already-owned");
                        }
                    }
                }
            }

            // Reached inside the lock by every path that did not return early. A started flow logs
            // the plan's metric; otherwise the user chooses between another Play attempt and the
            // card.
            if (mIsInAppCheckoutInProgress) {
                if (mPlanType == PlanType.MONTH) {
                    Metrics.logEvent("premium-inapp-monthly", "productID",
                            getProductIdMetric());
                } else if (mPlanType == PlanType.YEAR) {
                    Metrics.logEvent("premium-inapp-annually", "productID",
                            getProductIdMetric());
                }
            } else {
                showRetryDialog();
            }
        }
    }

    ///Checkout Helpers///
    public static PremiumStatus.Owned getOwnedProduct(PremiumStatus status, String circleId) {
        ArrayList<PremiumStatus.Owned> owned = status.getOwned();
        if (owned != null) {
            for (PremiumStatus.Owned item : owned) {
                if (TextUtils.equals(item.getCircleId(), circleId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the activity's package name and falls back to the fragment context's. Both are null
     * only when the fragment is detached.
     */
    private String getPackageName() {
        String packageName = mFragment.getActivity() != null ?
                mFragment.getActivity().getPackageName() : null;
        return packageName == null ? (mFragment.getContext() != null ?
                mFragment.getContext().getPackageName() : null) : packageName;
    }

    /**
     * Any dialog already showing is closed first, so only one is shown. Cancelling it drops the
     * pending checkout and reports a cancel.
     */
    private void showCheckoutPendingDialog() {
        hideCheckoutPendingDialog();
        mCheckoutPendingDialog = ProgressDialog.show(mFragment.getActivity(),
                null, mFragment.getString(R.string.loading), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        synchronized (sCheckoutLock) {
                            mIsCheckoutPending = false;
                            if (mIabListener != null) {
                                mIabListener.purchaseCancelled();
                            }
                        }
                    }
                });
    }

    private void hideCheckoutPendingDialog() {
        if (mCheckoutPendingDialog != null && mCheckoutPendingDialog.isShowing()) {
            mCheckoutPendingDialog.dismiss();
        }
    }

    /**
     * True only when Play returns exactly one detail entry for the id. A remote failure, a nonzero
     * response, an empty id or no service give false.
     */
    private boolean isValidProduct(String productId) {
        Preconditions.assertFalse(TextUtils.isEmpty(productId));
        Preconditions.assertNotNull(mBillingService);
        if (TextUtils.isEmpty(productId) || mBillingService == null) {
            return false;
        }

        Bundle productQuery = new Bundle();
        ArrayList<String> itemList =
                new ArrayList<String>(1);
        itemList.add(productId);
        productQuery.putStringArrayList("ITEM_ID_LIST", itemList);
        try {
            Bundle details = mBillingService.getSkuDetails(3, getPackageName(),
                    PRODUCT_TYPE, productQuery);
            if (details.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> detailsList =
                        details.getStringArrayList("DETAILS_LIST");
                return detailsList.size() == 1;
            }
        } catch (RemoteException e) {
            // Fall through and return false
        }
        return false;
    }

    private boolean isPurchasedProduct(String productId) {
        return isPurchasedProduct(productId, null);
    }

    /**
     * Walks the purchase pages recursively, passing each continuation token on, until the id is
     * found or the tokens run out. A remote failure or a nonzero response on any page gives false.
     */
    private boolean isPurchasedProduct(String productId, String continuationToken) {
        Preconditions.assertFalse(TextUtils.isEmpty(productId));
        Preconditions.assertNotNull(mBillingService);
        if (TextUtils.isEmpty(productId) || mBillingService == null) {
            return false;
        }
        try {
            Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(),
                    PRODUCT_TYPE, continuationToken);
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                String nextToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                if (ownedSkus.contains(productId)) {
                    return true;
                }
                if (!TextUtils.isEmpty(nextToken)) {
                    return isPurchasedProduct(productId, nextToken);
                }
            }
        } catch (RemoteException e) {
            // Fall through and return false
        }
        return false;
    }

    /**
     * Logs a metric for the buy-intent response. Codes other than the six listed log nothing.
     */
    private void triggerMetricForResponse(int response) {
        switch (response) {
            case 0:
                Metrics.logEvent("inappbilling-available");
                break;
            case 3:
                Metrics.logEvent("inappbilling-unavailable");
                break;
            case 4:
                Metrics.logEvent("inappbilling-unavailable-item-unavailable");
                break;
            case 5:
                Metrics.logEvent("inappbilling-unavailable-developer-error");
                break;
            case 6:
                Metrics.logEvent("inappbilling-unavailable-unknown-error");
                break;
            case 7:
                Metrics.logEvent("inappbilling-unavailable-item-already-owned");
                break;
        }
    }

    /**
     * Reads the id for mPremiumTier, ignoring any tier on the status itself. NONE and INVALID
     * report a failed precondition and give null.
     */
    private String getProductId(PlanType planType, PremiumStatus status) {
        Preconditions.assertNotNull(status);
        switch (planType) {
            case YEAR:
                return status.getYearlyProductId(getPremiumTier());
            case MONTH:
                return status.getMonthlyProductId(getPremiumTier());
            case NONE:
                Preconditions.fail("Missing plan type");
                break;
            case INVALID:
                Preconditions.fail("Invalid plan type");
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Null until both a plan type and a loaded status exist.
     */
    public String getProductIdMetric() {
        return (mPlanType != null && mPremiumStatus != null) ?
                getProductId(mPlanType, mPremiumStatus) : null;
    }

    //////// Regular Credit Card Checkout ////////////////////////////////////////////////////////

    private void startCreditCardCheckout() {
        // Both assertions only report. Execution continues with whatever plan type is set.
        Preconditions.assertNotEquals("Invalid plan type", PlanType.INVALID, mPlanType);
        Preconditions.assertNotEquals("Missing plan type", PlanType.NONE, mPlanType);

        PremiumStatus.Owned ownedProduct = getOwnedProduct(mPremiumStatus, mCircle.getId());

        // check if a Google Play subscription is owned, prevent upgrade
        if (ownedProduct != null && TextUtils.equals("google", ownedProduct.getType())) {
            new AlertDialog.Builder(mFragment.getActivity())
                    .setTitle(mFragment.getString(R.string.upgrade_original_purchaser_title_new,
                            mFragment.getString(R.string.premium_driver_protect)))
                    .setMessage(R.string.upgrade_google_message)
                    .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            if (mIabListener != null) {
                mIabListener.purchaseCancelled();
            }
            return;
        }

        // Needs a loaded status, since its tier prices, trial days and locale are passed to the
        // screen. The result returns with REQUEST_CODE_PREMIUM_CHECKOUT.
        PremiumCheckoutFragment.startForResult(
                mFragment, REQUEST_CODE_PREMIUM_CHECKOUT, mPlanType, getSkuId(),
                mPremiumStatus.getMonthPriceForPremiumTier(mPremiumTier),
                mPremiumStatus.getYearPriceForPremiumTier(mPremiumTier), mPremiumTier,
                mPremiumStatus.getMonthTrialDaysForPremiumTier(mPremiumTier),
                mPremiumStatus.getYearTrialDaysForPremiumTier(mPremiumTier),
                mPremiumStatus.getLocaleForPremiumTier(mPremiumTier));
    }

    private void showInAppBillingFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
        builder.setMessage(R.string.error_during_in_app_billing)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // isStartCC is set before the dialog closes, so the dismiss listener below
                        // does not report a cancel.
                        startCreditCardCheckout();
                        isStartCC = true;
                    }
                });
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();
        // The dismiss listener is attached only when a listener exists, because its only job is to
        // report a cancel.
        if (mIabListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //if regular credit card checkout not called then cancel purchase
                    if (!isStartCC) {
                        mIabListener.purchaseCancelled();
                    }
                    isStartCC = false;
                }
            });
        }
        dialog.show();
    }

    //////// Verification Failure Dialog ////////////////////////////////////////////////////////

    private void showVerificationFailureDialog() {
        // Built once and reused, so repeated failures do not stack dialogs. Each call still
        // reports a cancel.
        if (verifyFailedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
            builder.setMessage(R.string.verification_failed)
                    .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            verifyFailedDialog = builder.create();
        }

        if (!verifyFailedDialog.isShowing()) {
            verifyFailedDialog.show();
        }
        if (mIabListener != null) {
            mIabListener.purchaseCancelled();
        }
    }

    //////// In App Billing Retry Dialog ////////////////////////////////////////////////////////

    private AlertDialog.Builder getRetryBuilder() {
        // The credit-card button does nothing by itself: the dismiss listener in showRetryDialog
        // starts card checkout because userSelectedRetry stays false.
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
        builder.setMessage(R.string.iap_how_to_pay)
                .setNegativeButton(R.string.credit_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.google_play, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Reset Service Connection and store the fact that we want to checkout
                        destroy();
                        mFragment.getActivity().bindService(PremiumStatus.getServiceIntent(),
                                mBillingServiceConnection,
                                Context.BIND_AUTO_CREATE);
                        numRetries++;
                        userSelectedRetry = true;
                        mIsCheckoutPending = true;
                    }
                });
        return builder;
    }

    /**
     * The dialog is created once and reused. A second call while it is showing does nothing.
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
                    // Any dismissal except the Google Play button falls through to card checkout.
                    if (!userSelectedRetry) {
                        startCreditCardCheckout();
                    }
                    userSelectedRetry = false;
                }
            });
        }
        // Only after the first Play retry does the wording switch to try again with yes and no.
        // The buttons keep that wording from then on.
        if (numRetries == 1) {
            retryDialog.setMessage(mFragment.getString(R.string.iap_try_again));
            retryDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.no);
            retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.yes);
        }
        // Not shown while the activity is missing or finishing.
        if (mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()) {
            retryDialog.show();
        }
    }

    ///////// HELPER METHODS ///////////////////////////////////////////
    public static double getDefaultMonthlyPrice(PremiumTier premiumTier, Context context) {
        // TIER_2 prices depend on whether premiumDpLite is enabled for any circle. Every other
        // tier, null included, gets the plus price.
        if (premiumTier == PremiumTier.TIER_2) {
            if (Features.isEnabledForAnyCircle(context, "premiumDpLite")) {
                return DRIVER_PROTECT_LITE_SKU_DEFAULT_MONTHLY_PRICE;
            } else {
                return DRIVER_PROTECT_SKU_DEFAULT_MONTHLY_PRICE;
            }
        } else {
            return PLUS2_SKU_DEFAULT_MONTHLY_PRICE;
        }
    }

    public static double getDefaultYearlyPrice(PremiumTier premiumTier, Context context) {
        if (premiumTier == PremiumTier.TIER_2) {
            if (Features.isEnabledForAnyCircle(context, "premiumDpLite")) {
                return DRIVER_PROTECT_LITE_SKU_DEFAULT_YEARLY_PRICE;
            } else {
                return DRIVER_PROTECT_SKU_DEFAULT_YEARLY_PRICE;
            }
        } else {
            return PLUS2_SKU_DEFAULT_YEARLY_PRICE;
        }
    }

    /**
     * A null circle or an unknown sku id gives null; an empty or null sku id on a circle gives
     * "not_premium".
     */
    public static String getPremiumTag(Circle circle) {
        if (circle != null) {
            String skuId = circle.getSkuId();

            if (TextUtils.isEmpty(skuId)) {
                return "not_premium";
            } else if (PREMIUM_SKU_ID.equals(skuId)) {
                return "legacy_premium_sku_1";
            } else if (PLUS_SKU_ID.equals(skuId)) {
                return "intl_plus_sku_2";
            } else if (PLUS2_SKU_ID.equals(skuId)) {
                return "plus_sku_3";
            } else if (DRIVER_PROTECT_SKU_ID.equals(skuId)) {
                return "driver_protect_sku_4";
            } else if (DRIVER_PROTECT_LITE_SKU_ID.equals(skuId)) {
                return "driver_protect_sku_5";
            }
        }

        return null;
    }

    /**
     * Of two sku ids, returns the one of the higher tier: driver protect (4, 5) over plus (1, 2, 3),
     * and any known sku over an empty or unknown one. On a tie the second id is kept.
     */
    public static String getHigherSku(String skuId, String otherSkuId) {
        // For example, ("3", "5") compares rank 1 with rank 2 and returns "5", while ("2", "3")
        // ties at rank 1 and returns "3".
        return getSkuRank(skuId) > getSkuRank(otherSkuId) ? skuId : otherSkuId;
    }

    /**
     * The premium tier name of a sku id: "driver-protect" for the driver protect skus, else "plus".
     */
    public static String getSwrvePremiumTierProperty(String skuId) {
        // Any id that is not 4 or 5, null included, gives "plus".
        return getSkuRank(skuId) == 2 ? "driver-protect" : "plus";
    }

    /**
     * Equality is checked on the constants, so a null id ranks 0 without throwing.
     */
    private static int getSkuRank(String skuId) {
        if (DRIVER_PROTECT_SKU_ID.equals(skuId) || DRIVER_PROTECT_LITE_SKU_ID.equals(skuId)) {
            return 2;
        }
        return PREMIUM_SKU_ID.equals(skuId) || PLUS_SKU_ID.equals(skuId) || PLUS2_SKU_ID.equals(skuId) ? 1 : 0;
    }

    /**
     * Yearly savings as a percentage of twelve monthly payments, with two decimals. For example,
     * 2.99 and 24.99 give 35.88, then (35.88 − 24.99) / 35.88 ≈ 0.3035, which rounds to 30.35. An
     * unparseable or non-positive price gives null; a yearly price above twelve months gives a
     * negative value.
     */
    public static BigDecimal calcYearlySavings(Locale locale, String monthlyPrice,
                                               String yearlyPrice) {
        double monthly = parseNumberFromPrice(locale, monthlyPrice);
        double yearly = parseNumberFromPrice(locale, yearlyPrice);

        if (yearly <= 0 || monthly <= 0) {
            return null;
        }
        double yearlyBaseMultiplied = monthly * 12;
        double calculatedPercent = (yearlyBaseMultiplied - yearly) / yearlyBaseMultiplied;
        BigDecimal precisePercent = new BigDecimal(calculatedPercent * 100);
        BigDecimal roundedPercent = precisePercent.setScale(2, RoundingMode.HALF_UP);
        return roundedPercent;
    }

    /**
     * Divides the parsed yearly price by 12 and formats it as currency. For example, "$24.99"
     * gives 2.0825, shown with two decimals as $2.08. A null or unparseable price gives null; zero
     * is allowed.
     */
    public static String getMonthlyPriceForYearlyPlan(Locale locale, String yearPrice) {
        double yearlyNumericSevered = parseNumberFromPrice(locale, yearPrice);
        if (yearlyNumericSevered < 0) {
            return null;
        }
        NumberFormat currencyFormat;
        // A "$" or "USD" in the text switches to US currency formatting in the locale's language.
        // A price in dollars therefore keeps the dollar symbol even under a non-US locale.
        if (!yearPrice.contains("$") && !yearPrice.contains("USD")) {
            currencyFormat = NumberFormat.getCurrencyInstance(locale);
        } else {
            // Get USD local given $ sign or USD
            currencyFormat = NumberFormat.getCurrencyInstance(
                    new Locale(locale.getLanguage(), "US"));
        }
        currencyFormat.setMinimumFractionDigits(2);
        return currencyFormat.format(yearlyNumericSevered / 12);
    }

    /**
     * Reformats a price string with the currency format and at least two decimals; grouping
     * separators come from the chosen format. Like the monthly helper, it picks US formatting when
     * "$" or "USD" appears, and it returns null when the price cannot be parsed.
     */
    public static String getCurrencyFormattedPrice(Locale currencyLocale, String priceWithSymbol) {
        // Put a comma every three digits
        double numSevered = parseNumberFromPrice(currencyLocale, priceWithSymbol);
        if (numSevered < 0) {
            return null;
        }

        NumberFormat currencyFormat;
        if (!priceWithSymbol.contains("$") && !priceWithSymbol.contains("USD")) {
            currencyFormat = NumberFormat.getCurrencyInstance(currencyLocale);
        } else {
            // Get USD local given $ sign or USD
            currencyFormat = NumberFormat.getCurrencyInstance(
                    new Locale(currencyLocale.getLanguage(), "US"));
        }
        currencyFormat.setMinimumFractionDigits(2);
        return currencyFormat.format(numSevered);
    }

    /**
     * Parses with the locale's currency format first. If that throws, the text is stripped of
     * currency markers and spaces and parsed as a US number. Null inputs, or a second failure,
     * give -1, which the callers treat as unparseable.
     */
    public static double parseNumberFromPrice(Locale currencyLocale, String priceWithSymbol) {
        if (currencyLocale == null || priceWithSymbol == null) {
            return -1;
        }
        // Parse with the locale's currency format
        Number parsedNumber;
        NumberFormat nf = NumberFormat.getCurrencyInstance(currencyLocale);
        nf.setMinimumFractionDigits(2);
        try {
            parsedNumber = nf.parse(priceWithSymbol);
        } catch (ParseException pe) {
            // Strip all currency symbols from the string and parse it as a US number
            String suspectedPrice = priceWithSymbol.replace("$", "").replace("USD", "")
                    .replace("US", "").replace(nf.getCurrency().getSymbol(), "").replace(
                            nf.getCurrency().getSymbol(currencyLocale), "").replace(" ", "");
            // Decides what a comma means by the digits after the last one. Fewer than three means
            // a decimal comma, so "12,5" becomes 12.5; three or more means grouping, so "1,299"
            // becomes 1299.
            if (suspectedPrice.contains(",")) {
                if (suspectedPrice.substring(suspectedPrice.lastIndexOf(',') +
                        1).length() < 3) {
                    suspectedPrice = suspectedPrice.replace(",", ".");
                } else {
                    suspectedPrice = suspectedPrice.replace(",", "");
                }
            }

            // NumberFormat.parse reads the longest valid prefix and fails only when nothing at the
            // start parses.
            NumberFormat usNF = NumberFormat.getNumberInstance(new Locale("en", "US"));
            usNF.setMinimumFractionDigits(2);
            try {
                parsedNumber = usNF.parse(suspectedPrice);
            } catch (ParseException pe2) {
                return -1;
            }
        }
        return parsedNumber.doubleValue();
    }

    //Enums for Tiered Premium
    public static enum PremiumTier {
        /**
         * TIER_1 is the tier given to packages with plus sku ids; TIER_2 gets the driver protect
         * default prices and the no-commitment path.
         */
        TIER_1, TIER_2, TIER_3
    }

    //Listener for state changes in fragments
    public static interface IABListener {
        /**
         * Called after a purchase is confirmed and the feature flags have been refreshed.
         */
        public void purchaseCompleted();

        /**
         * Called whenever a checkout ends without a purchase: user cancel, a blocking dialog, a
         * status failure or a failed verification.
         */
        public void purchaseCancelled();

        /**
         * Called once the premium status loads, with prices and product ids already resolved.
         */
        public void premiumStatusUpdated(PremiumStatus status);
    }

    /**
     * Sends the purchase to the server for validation off the main thread. On final failure the
     * credentials are saved so init can retry later, and onComplete turns the result into the
     * success or failure flow.
     */
    public class VerifyPurchaseTask extends ProgressAsyncTask<Void, Void, Exception> {

        private final Context aContext;

        private final PlanType aPlanType;
        private final String aProductId;
        private final String aSkuId;
        private final String aPurchaseToken;

        public VerifyPurchaseTask(Context context, PlanType planType, String productId, String skuId,
                                  String purchaseToken) {
            super(context, R.string.wait_txt, false);

            // The application context is used for the background calls, so the activity is not
            // needed while the task sleeps between attempts.
            aContext = context.getApplicationContext();
            aPlanType = planType;
            aProductId = productId;
            aSkuId = skuId;
            aPurchaseToken = purchaseToken;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Any exception from sendInApp counts as a failed attempt. The wait doubles after each
            // one: 5000, 10000, then 20000 ms.
            int sleepTime = 5000;
            for (int tries = 0; tries < MAX_VALIDATION_RETRIES; tries++) {
                try {
                    CheckoutPremium.sendInApp(aContext, aPlanType, aProductId, aSkuId,
                            aPurchaseToken);
                    return null;
                } catch (Exception e) {
                    AppUtils.sleepQuietly(sleepTime);
                    sleepTime *= 2;
                    // On the last attempt, the credentials are added to any already stored, so
                    // failures for several purchases or circles accumulate until init re-verifies
                    // them.
                    if (tries == MAX_VALIDATION_RETRIES - 1) {
                        CheckoutCredentials checkoutCredentials =
                                new CheckoutCredentials(mCircle.getId(),
                                        PlanType.getPlanString(aPlanType),
                                        aProductId, aSkuId, aPurchaseToken);
                        String credentialsString = new Gson().toJson(checkoutCredentials);
                        SharedPreferences preferences = mFragment.getActivity()
                                .getSharedPreferences(FILE_PREMIUM_STATUS_RESPONSE, 0);
                        Set<String> failedPurchases = preferences
                                .getStringSet(PREMIUM_PURCHASE_FAILURE_KEY, null);
                        Set<String> updatedFailedPurchases = new HashSet<String>();
                        updatedFailedPurchases.add(credentialsString);
                        if (failedPurchases != null) {
                            updatedFailedPurchases.addAll(failedPurchases);
                        }
                        preferences.edit()
                                .putStringSet(PREMIUM_PURCHASE_FAILURE_KEY, updatedFailedPurchases)
                                .apply();

                        // The last exception is returned so onComplete can tell an
                        // already-purchased error from other failures.
                        return e;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onComplete(Exception e) {
            // mPremiumPurchased becomes true even on failure, so onResumeHandler and startCheckout
            // show the failure dialog instead of allowing another purchase.
            mIsInAppCheckoutInProgress = false;
            mPremiumPurchased = true;
            mValidationSucceeded = (e == null);
            isVerifyFailedPurchase = false;

            if (e == null) {
                Metrics.logEvent("premium-new-confirm");
                Metrics.logEvent("premium-inapp-success", "productID",
                        getProductIdMetric(), "sku_id", aSkuId,
                        "package", (aPlanType == PlanType.MONTH) ? "month" : "year");
                handlePurchaseSuccess(aSkuId);
            } else {
                // The already-purchased exception selects the validation-failure dialog; any other
                // error shows the generic verification-failure dialog.
                if (e instanceof CheckoutPremium.PremiumAlreadyPurchasedException) {
                    mAlreadyPurchasedError = true;
                }
                L360Log.logError(LOG_TAG, e.getLocalizedMessage());
                Metrics.logEvent("premium-inapp-lostconnection");
                // When not resumed, the dialog is left to onResumeHandler, which reads the same
                // flags.
                if (mFragment.isResumed()) {
                    if (mAlreadyPurchasedError) {
                        showValidationFailureDialog();
                    } else {
                        showVerificationFailureDialog();
                    }
                }
            }
        }

    }
}
