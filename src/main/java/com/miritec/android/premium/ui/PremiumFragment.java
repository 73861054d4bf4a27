/*
 * Shows a circle's current premium plan and lets the user open details, contact support and, for
 * some monthly subscribers, upgrade to a yearly plan. onCreateView inflates the layout and reads
 * the circle's SKU and tier, then fills every feature row with default text and icons. It replaces
 * icons and the heading for legacy or tier 1 plans and hides each row whose feature flag is off,
 * which also decides the page tag used in metrics. A background premium-status request may later
 * reveal the annual-upgrade section, whose button runs an in-app checkout through
 * setUpBillingManager. The inner async task sends the lost-phone email, and the inner listener
 * toggles one row's details open or closed.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.belroria.android.friendlocator.R;
import com.helpshift.support.k;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.CallDialogFragment;
import com.miritec.android.shared.utils.CurrencyFormatter;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.units.LocaleUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PremiumFragment extends Life360Fragment {

    /**
     * Tag used for every error this fragment logs.
     */
    private static final String LOG_TAG = "PremiumFragment";

    /**
     * Filled from the current user in onCreate; the resend button checks it for null before
     * sending the lost-phone email.
     */
    private String mUserEmail = "";
    /**
     * Captured once in onCreate and used for all feature-flag checks, the circle lookup and the
     * billing manager for as long as this fragment lives.
     */
    private String mCircleId;
    /**
     * Replaced with a new instance each time a send finishes, because an AsyncTask instance can
     * only be executed once.
     */
    private SendPhoneProtectEmailTask sendPhoneProtectEmailTask;
    /**
     * Request code for the upsell screen; onActivityResult compares against it to decide whether
     * to finish the host activity.
     */
    private static final int UPSELL_FRAGMENT_REQUEST_CODE = 0;
    /**
     * Created only when the annual-upgrade button is clicked and destroyed and cleared once that
     * purchase completes.
     */
    private PremiumInAppBillingManager premiumInAppBillingManager;
    /**
     * Parsed from the circle's tier string in onCreateView; selects the heading, icons, price
     * lookups and badge colour.
     */
    private PremiumInAppBillingManager.PremiumTier premiumTier;
    /**
     * This view and the next two are assigned in onCreateView before checkCanUpgrade runs, because
     * its asynchronous callback writes to them.
     */
    private TextView upgradeMonthlyButton;
    private RelativeLayout upgradeToAnnualSection;
    private View upgradeToAnnualLine;
    /**
     * Set by activateOrHideSection whenever any row stays visible; read once after all sections
     * are handled to tag the page-show metric as empty or not.
     */
    private boolean anyPremiumFeaturesEnabled = false;

    /**
     * Opens this screen through the base fragment launcher with no arguments.
     */
    public static void start(Context context) {
        Life360Fragment.start(context, PremiumFragment.class, null);
    }

    /**
     * Opens this screen inside the main map activity with no arguments, the path used when
     * starting from launch.
     */
    public static void startFromLaunch(Context context) {
        MainMapActivity.startFragmentActivity(context, PremiumFragment.class, null);
    }

    /* Life360Fragment callbacks */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is expected to be loaded by now; the stored email only gates the lost-phone
        // resend button.
        mUserEmail = mUserManager.getUser().getEmail();
        sendPhoneProtectEmailTask = new SendPhoneProtectEmailTask();
        // The active circle at creation time is fixed here, so switching circles later does not
        // change what this screen shows.
        mCircleId = CirclesManager.getInstance(mActivity).getActiveCircleId();
    }

    /**
     * Sends the lost or stolen phone protection email off the main thread while a progress message
     * is shown; it returns the caught exception, or null on success, so onComplete can choose the
     * toast and metric.
     */
    private class SendPhoneProtectEmailTask extends ProgressAsyncTask<Void, Void, Exception> {

        public SendPhoneProtectEmailTask() {
            // Binds the progress dialog to the hosting activity with a "sending" message.
            super(getActivity(), R.string.sending_ellipsis);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(Void... arg0) {
            Exception ex = null;

            try {
                // Uses the application context and reads the active circle at run time, not
                // mCircleId, when building the email request.
                Context context = getActivity().getApplicationContext();
                final CirclesManager circleManager = CirclesManager.getInstance(context);
                com.miritec.android.premium.Premium.sendPhoneProtectEmail(
                        context, circleManager.getActiveCircleId());
            } catch (Exception e) {
                // Any failure is caught and returned instead of thrown so that it reaches
                // onComplete on the main thread.
                ex = e;
                L360Log.logError(LOG_TAG, "Could not send the premium support email");
            }

            return ex;
        }

        @Override
        protected void onComplete(Exception e) {
            // Prepares a fresh task so the resend button can be pressed again after this run ends.
            sendPhoneProtectEmailTask = new SendPhoneProtectEmailTask();
            if (e == null) {
                Metrics.logEvent("supportemail-sent-success");
                Toast.makeText(getActivity(), R.string.toast_email_sent, Toast.LENGTH_LONG).show();
            } else {
                Metrics.logEvent("supportemail-sent-fail");
                String msg = e.getLocalizedMessage();
                // Falls back to a generic "could not contact" message when the exception carries
                // no readable text.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.could_not_contact_life360);
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // No action broadcasts are listened for, so invalidateData below never has anything to
        // react to.
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Builds the whole screen; all steps below run in order on this one inflated view.
        View v = inflater.inflate(R.layout.premium_purchased, container, false);

        // The circle id read in onCreate must resolve to a cached circle here, since its SKU, tier
        // and name are read without a null check.
        Circle circle = CirclesManager.getInstance(getActivity()).getCircle(mCircleId);
        String sku = circle.getSkuId();
        // SKU values "1" and "2" mark a legacy premium plan, which takes its own branch for
        // heading, icons and the live advisor row.
        boolean isLegacyPremium = ("1".equals(sku) || "2".equals(sku));
        premiumTier = PremiumInAppBillingManager.tierFromString(circle.getTier());

        TextView circleFamilyNameTxt = (TextView) v.findViewById(R.id.circle_family_name);
        circleFamilyNameTxt.setText(circle.getName());

        final LinearLayout hookView = (LinearLayout) v.findViewById(R.id.hook_view);
        final RelativeLayout upgradeLink = (RelativeLayout) v.findViewById(R.id.upgrade_link);

        upgradeMonthlyButton = (TextView) v.findViewById(R.id.btn_upgrade_monthly);
        upgradeToAnnualSection = (RelativeLayout) v.findViewById(R.id.upgrade_to_annual_section);
        upgradeToAnnualLine = v.findViewById(R.id.upgrade_to_annual_line);

        // Default page tag for legacy premium; the tier branches below change it to "plus" or
        // "driver", and it is passed to metrics, the help centre and the advisor button.
        String page = "premium";
        // Starts the asynchronous status request early; its callback can only change the upgrade
        // views, which are already bound above.
        checkCanUpgrade();
        // Must run before the tier branches, since they overwrite some of the default
        // driver-protect icons set there; TIER_2 keeps those defaults.
        setUpUI(v);

        if (isLegacyPremium) {

            TextView premiumTierTitle = (TextView) v.findViewById(R.id.premium_tier_title);
            ImageView premiumTierIcon = (ImageView) v.findViewById(R.id.premium_tier_icon);
            // Legacy heading uses the neutral colour and the premium shield icon.
            setPremiumTierTitle(premiumTierTitle, R.color.neutral_000, R.string.premium_upsell_title_premium, R.drawable.premium_icon_shield, premiumTierIcon);

            setIcon((ViewGroup) v.findViewById(R.id.unlimited_places_section), R.drawable.ic_legacy_premium_unlimited_places);
            setIcon((ViewGroup) v.findViewById(R.id.extended_history_section), R.drawable.ic_legacy_premium_30_days_history);
            setIcon((ViewGroup) v.findViewById(R.id.location_updates_section), R.drawable.ic_legacy_premium_priority_location_updates);
            setIcon((ViewGroup) v.findViewById(R.id.crime_section), R.drawable.ic_legacy_premium_crime);
            setIcon((ViewGroup) v.findViewById(R.id.email_support_section), R.drawable.ic_legacy_premium_email_support);
            setIcon((ViewGroup) v.findViewById(R.id.roadside_assistance_section), R.drawable.ic_legacy_premium_roadside_assistance);

            TextView liveAdvisorButtonText = (TextView) v.findViewById(R.id.call_live_advisor_btn_text);
            liveAdvisorButtonText.setText(R.string.premium_call_live_advisor);

            // The crash-detection upgrade hook is offered only when drive analysis is available
            // for this activity.
            if(DriverBehaviorService.isDriveAnalysisEnabled(mActivity)) {
                hookView.setVisibility(View.VISIBLE);
                Metrics.logEvent("crashdetection-postpurchase-upgrade-show");
                upgradeLink.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Metrics.logEvent("crashdetection-postpurchase-upgrade-click");
                        final Intent intent = MainFragmentActivity.createIntent(mActivity, PremiumUpsellFragment.class,
                                PremiumUpsellFragment.createBundle(true, null));
                        // A RESULT_OK reply from the upsell screen makes onActivityResult close
                        // this screen.
                        startActivityForResult(intent, UPSELL_FRAGMENT_REQUEST_CODE);
                    }

                });
            }
        } else {

            // Tier 1 shows the "plus" heading and swaps in its own icons for the five basic
            // feature rows.
            if(premiumTier == PremiumInAppBillingManager.PremiumTier.TIER_1) {
                page = "plus";
                TextView premiumTierTitle = (TextView) v.findViewById(R.id.premium_tier_title);
                ImageView premiumTierIcon = (ImageView) v.findViewById(R.id.premium_tier_icon);
                setPremiumTierTitle(premiumTierTitle, R.color.prem_tier1_light, R.string.premium_promo_plus_tier, R.drawable.ic_plus_shield, premiumTierIcon);

                setIcon((ViewGroup) v.findViewById(R.id.unlimited_places_section), R.drawable.ic_plus_unlimited_places);
                setIcon((ViewGroup) v.findViewById(R.id.extended_history_section), R.drawable.ic_plus_30_days_history);
                setIcon((ViewGroup) v.findViewById(R.id.location_updates_section), R.drawable.ic_plus_priority_location_updates);
                setIcon((ViewGroup) v.findViewById(R.id.crime_section), R.drawable.ic_plus_crime);
                setIcon((ViewGroup) v.findViewById(R.id.email_support_section), R.drawable.ic_plus_email_support);

                // Same hook setup as the legacy branch, offering the upgrade from tier 1.
                if (DriverBehaviorService.isDriveAnalysisEnabled(mActivity)) {
                    hookView.setVisibility(View.VISIBLE);
                    Metrics.logEvent("crashdetection-postpurchase-upgrade-show");
                    upgradeLink.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Metrics.logEvent("crashdetection-postpurchase-upgrade-click");
                            final Intent intent = MainFragmentActivity.createIntent(mActivity, PremiumUpsellFragment.class,
                                    PremiumUpsellFragment.createBundle(true, null));
                            startActivityForResult(intent, UPSELL_FRAGMENT_REQUEST_CODE);
                        }

                    });
                }
            } else if(premiumTier == PremiumInAppBillingManager.PremiumTier.TIER_2) {
                // Tier 2 already includes driver protection, so the upgrade hook is hidden and its
                // click handler removed.
                page = "driver";
                TextView premiumTierTitle = (TextView) v.findViewById(R.id.premium_tier_title);
                ImageView premiumTierIcon = (ImageView) v.findViewById(R.id.premium_tier_icon);
                setPremiumTierTitle(premiumTierTitle, R.color.main_kiwi_500, com.miritec.inapppurchase.R.string.premium_promo_driver_protect_tier, R.drawable.ic_driver_protect_shield, premiumTierIcon);
                hookView.setVisibility(View.GONE);
                upgradeLink.setOnClickListener(null);
            }
        }

        // If DP Lite is enabled, we want to hide the upsell link
        if (Features.isEnabledForAnyCircle(getContext(), "premiumDpLite")) {
            // Runs after the tier branches so that it hides the hook whatever they decided.
            hookView.setVisibility(View.GONE);
        }

        // Each call below hides a row whose flag is off for this circle, or makes it expandable
        // and marks the page non-empty.
        activateOrHideSection(Features.isEnabled(getContext(), "skuUnlimitedPlaces", mCircleId),
                (ViewGroup) v.findViewById(R.id.unlimited_places_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuOneMonthHistory", mCircleId),
                (ViewGroup) v.findViewById(R.id.extended_history_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuPriorityLocation", mCircleId),
                (ViewGroup) v.findViewById(R.id.location_updates_section));
        // The crime row needs two flags at once.
        activateOrHideSection(Features.isEnabled(getContext(), "skuCrime", mCircleId)
                        && Features.isEnabled(getContext(), "premiumCrimeSex", mCircleId),
                (ViewGroup) v.findViewById(R.id.crime_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuSameDayEmail", mCircleId),
                (ViewGroup) v.findViewById(R.id.email_support_section));
        // The combined driver and passenger protection row is shown only when both crash detection
        // and driver behaviour are enabled.
        activateOrHideSection(Features.isEnabled(getContext(), "skuCrashDetection", mCircleId)
                        && Features.isEnabled(getContext(), "skuDriverBehavior", mCircleId),
                (ViewGroup) v.findViewById(R.id.driver_passenger_protection_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuDriverBehavior", mCircleId),
                (ViewGroup) v.findViewById(R.id.driving_analysis_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuCrashDetection", mCircleId),
                (ViewGroup) v.findViewById(R.id.crash_detection_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuRoadsideAssistance", mCircleId),
                (ViewGroup) v.findViewById(R.id.roadside_assistance_section));
        activateOrHideSection(Features.isEnabled(getContext(), "skuStolenPhone", mCircleId),
                (ViewGroup) v.findViewById(R.id.phone_insurance_section));

        // Live advisor requires both a North American locale and the circle flag; the result
        // drives both the call button and which advisor row is shown.
        boolean isLiveAdvisor = LocaleUtils.isNorthAmerican() && Features.isEnabled(getContext(), "skuLiveAdvisor", mCircleId);
        activateLiveAdvisorButton(isLiveAdvisor, v, isLegacyPremium, page);

        // Legacy plans show the advisor as its own row and never the driver-care row; other plans
        // do the reverse, so exactly one of the two rows can remain.
        if(isLegacyPremium) {
            activateOrHideSection(isLiveAdvisor, (ViewGroup) v.findViewById(R.id.live_advisor_section));
            activateOrHideSection(false, (ViewGroup) v.findViewById(R.id.driver_care_section));

            // The phone coverage cap is always formatted as a US currency amount of 100, whatever
            // the device locale.
            String strPremiumPhoneMaxCovValue = CurrencyFormatter.formatCurrency(100.0F, Locale.US, true);
            TextView phoneInsuranceSections = (TextView) v.findViewById(R.id.phone_insurance_summary);
            phoneInsuranceSections.setText(getString(R.string.stolen_phone_summary) + " " + getString(R.string.stolen_phone_details, strPremiumPhoneMaxCovValue));
            // Only legacy plans wire up the lost-phone resend button.
            activateStolenPhone(v.findViewById(R.id.phone_insurance_section));
        } else {
            activateOrHideSection(isLiveAdvisor, (ViewGroup) v.findViewById(R.id.driver_care_section));
            activateOrHideSection(false, (ViewGroup) v.findViewById(R.id.live_advisor_section));
        }

        activateHelpCenter(v, page);

        // Must come after every activateOrHideSection call above, since those are what set the
        // flag.
        if(!anyPremiumFeaturesEnabled) {
            Metrics.logEvent("premium-post-purchase-show", "page", page, "empty", true);
        } else {
            Metrics.logEvent("premium-post-purchase-show", "page", page);
        }

        // Runs last so that any notice dialog appears over the fully built screen.
        checkNonUsSubscriptions(premiumTier);
        return v;
    }

    private void checkNonUsSubscriptions(PremiumInAppBillingManager.PremiumTier tier) {
        // A tier 2 plan on a device where drive analysis is not enabled gets a notice dialog;
        // every other case shows nothing.
        if(tier == PremiumInAppBillingManager.PremiumTier.TIER_2 && !DriverBehaviorService.isDriveAnalysisEnabled(mActivity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            // The message template is filled with the driver-protect product name.
            alertDialog.setTitle(R.string.notice)
                    .setMessage(mActivity.getString(R.string.prem_dp_non_us_error_new, mActivity.getString(R.string.premium_driver_protect)))
                    .setPositiveButton(R.string.ok_caps, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    private void checkCanUpgrade() {

        // Asks the server for premium status; the listener runs later, so every view it touches
        // must already be bound.
        new PremiumStatus().getFromApi(getActivity(), new PremiumStatus.Listener() {
            @Override
            public void premiumStatusReceived(PremiumStatus premiumStatus) {
                // A null status or a fragment that is no longer resumed ends the callback with no
                // change to the screen.
                if(premiumStatus == null) {
                    return;
                }

                if(!isResumed()) {
                    return;
                }


                // Looks up the subscription owned for this fragment's circle; no owned product
                // means no upgrade offer.
                PremiumStatus.Owned owned = PremiumInAppBillingManager.getOwnedProduct(premiumStatus, mCircleId);

                if(owned != null) {
                    if(owned.isMonthly()) {
                        // The offer needs a monthly plan that is either paid by card ("cc") or
                        // bought through Google by the current user.
                        if("cc".equals(owned.getType())
                                || (owned.getOwnerId().equals(mUserManager.getUserId()) && "google".equals(owned.getType()))) {

                            TextView discountTxt = (TextView) upgradeToAnnualSection.findViewById(R.id.icon_savings);
                            // Badge colour follows the tier: the kiwi colour for tier 2, the tier
                            // 1 colour otherwise.
                            int draw = premiumTier == PremiumInAppBillingManager.PremiumTier.TIER_2 ? R.color.main_kiwi_500 : R.color.prem_tier1_light;

                            AndroidUtils.setViewBackgroundColor(mActivity.getResources(), discountTxt, draw);

                            // Combines the device language with the country that the status
                            // reports for this tier, so the prices are parsed with the right
                            // number format.
                            Locale locale = new Locale(mActivity.getResources().getConfiguration().locale.getLanguage(),
                                    premiumStatus.getLocaleForPremiumTier(premiumTier));
                            String monthlyPrice = premiumStatus.getMonthPriceForPremiumTier(premiumTier);
                            String yearlyPrice = premiumStatus.getYearPriceForPremiumTier(premiumTier);
                            // Savings from switching to yearly are computed from the monthly and
                            // yearly price strings for this tier.
                            BigDecimal discount = PremiumInAppBillingManager.calcYearlySavings(locale, monthlyPrice, yearlyPrice);


                            // Only the whole-number part of the savings is shown, both in the
                            // badge and in the description.
                            discountTxt.setText(mActivity.getResources().getString(R.string.upgrade_discount, discount.intValue()));
                            TextView description = (TextView) upgradeToAnnualSection.findViewById(R.id.upgrade_body);
                            description.setText(mActivity.getResources().getString(R.string.upgrade_to_annual_desc, discount.intValue()));

                            upgradeToAnnualSection.setVisibility(View.VISIBLE);
                            upgradeToAnnualLine.setVisibility(View.VISIBLE);

                            // The click handler is attached only once the offer is shown, so the
                            // button does nothing before then.
                            upgradeMonthlyButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setUpBillingManager();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs a fresh checkout for the yearly plan of the current circle at its current tier; each
     * click builds a new manager.
     */
    private void setUpBillingManager() {
        premiumInAppBillingManager = new PremiumInAppBillingManager(this, CirclesManager.getInstance(getActivity()).getCircle(mCircleId));
        // init is called before the tier, plan and listener are set, and startCheckout comes last,
        // after all of them.
        premiumInAppBillingManager.init();

        premiumInAppBillingManager.setPremiumTier(premiumTier);
        premiumInAppBillingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
        premiumInAppBillingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
            @Override
            public void purchaseCompleted() {
                // Releases the manager after a successful purchase, then hides the upgrade offer,
                // since the plan is now yearly.
                if(premiumInAppBillingManager != null) {
                    premiumInAppBillingManager.destroy();
                    premiumInAppBillingManager = null;
                }

                upgradeToAnnualSection.setVisibility(View.GONE);
                upgradeToAnnualLine.setVisibility(View.GONE);
            }

            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatus) {
            }

            @Override
            public void purchaseCancelled() {
            }
        });

        premiumInAppBillingManager.startCheckout();
    }

    /**
     * Sets the titles, bodies and icons of the premium feature frames
     */
    private void setUpUI(View v) {

        // The icons set here are the driver-protect defaults; legacy and tier 1 branches in
        // onCreateView replace some of them afterwards.
        setUpRow((ViewGroup) v.findViewById(R.id.driver_passenger_protection_section),
                R.string.prem_detail_driver_protection_title,
                R.string.prem_detail_driver_protection_body,
                R.drawable.ic_driver_protect_driver_passenger_protection);

        setUpRow((ViewGroup) v.findViewById(R.id.driving_analysis_section),
                R.string.prem_detail_driver_behavior_title,
                R.string.prem_detail_driver_behavior_body,
                R.drawable.ic_driver_protect_driving_analysis);

        setUpRow((ViewGroup) v.findViewById(R.id.crash_detection_section),
                R.string.prem_multi_tier_crash_detection,
                R.string.prem_detail_crash_body,
                R.drawable.ic_driver_protect_crash_detection);

        setUpRow((ViewGroup) v.findViewById(R.id.roadside_assistance_section),
                R.string.extended_roadside_assistance,
                R.string.prem_detail_roadside_body,
                R.drawable.ic_driver_protect_roadside_assistance);

        setUpRow((ViewGroup) v.findViewById(R.id.driver_care_section),
                R.string.prem_detail_driver_care_title,
                R.string.prem_detail_driver_care_body,
                R.drawable.ic_driver_protect_driver_care_support);

        // The live advisor row reuses the driver-care body text with its own title and icon.
        setUpRow((ViewGroup) v.findViewById(R.id.live_advisor_section),
                R.string.live_advisor_title,
                R.string.prem_detail_driver_care_body,
                R.drawable.ic_legacy_premium_driver_care_support);

        setUpRow((ViewGroup) v.findViewById(R.id.unlimited_places_section),
                R.string.prem_detail_places_title,
                R.string.prem_detail_places_body,
                R.drawable.ic_driver_protect_unlimited_places);

        setUpRow((ViewGroup) v.findViewById(R.id.extended_history_section),
                R.string.prem_detail_history_title,
                R.string.prem_detail_history_body,
                R.drawable.ic_driver_protect_30_days_history);

        setUpRow((ViewGroup) v.findViewById(R.id.location_updates_section),
                R.string.prem_multi_tier_priority_location_updates,
                R.string.prem_detail_priority_body,
                R.drawable.ic_driver_protect_priority_location_updates);

        setUpRow((ViewGroup) v.findViewById(R.id.crime_section),
                R.string.prem_detail_crime_title,
                R.string.prem_detail_crime_body,
                R.drawable.ic_driver_protect_crime);

        // Email support gets its own setup because its body joins two strings rather than using a
        // single resource.
        setUpEmailRow((ViewGroup) v.findViewById(R.id.email_support_section),
                R.string.prem_multi_tier_email_support,
                R.drawable.ic_driver_protect_email_support);
    }

    /**
     * Sets the title and icon like setUpRow, but builds the body from the email-support text
     * followed by a space and the English-only note.
     */
    private void setUpEmailRow(ViewGroup row, int title, int icon) {
        ((TextView) row.findViewById(butterknife.R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.body)).setText(getString(R.string.prem_detail_email_body) + " " + getString(R.string.english_only));
        setIcon(row, icon);
    }

    /**
     * Fills one feature row: each row is expected to contain a title text, a body text and an icon
     * image.
     */
    private void setUpRow(ViewGroup row, int title, int body, int icon) {
        ((TextView) row.findViewById(butterknife.R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.body)).setText(body);
        setIcon(row, icon);
    }

    /**
     * Replaces the icon image of a row; used both for the defaults and for the tier-specific
     * overrides.
     */
    private void setIcon(ViewGroup row, int icon) {
        ((ImageView) row.findViewById(butterknife.R.id.icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), icon));
    }

    /**
     * Writes the "this circle has ..." heading with the plan name coloured and bold, and sets the
     * tier icon.
     */
    private void setPremiumTierTitle(TextView textView, int premiumTierColor, int premiumTierText, int tierLogo, ImageView tierIconView) {

        String formattedCircleString = mActivity.getResources().getString(R.string.this_circle_has);
        // Position of the placeholder in the unformatted template; the plan name starts at the
        // same index once formatted, because only text after it moves.
        int planColorOffset = formattedCircleString.indexOf("%s");

        String circleTitle = mActivity.getResources().getString(R.string.this_circle_has, getString(premiumTierText));
        // Index of the last character, e.g. "This circle has %s" with "Plus" gives offset 16,
        // length 20, so 19 here and a span of 16 to 20 covering "Plus".
        int circleTitleLength = circleTitle.length() - 1;

        // Falls back to plain text when the template has no "%s", the result is empty, or the
        // placeholder sits at or past the last character.
        if (planColorOffset < 0 || circleTitleLength < 0 || planColorOffset >= circleTitleLength) {
            textView.setText(getString(R.string.this_circle_has, getString(premiumTierText)));
        } else {
            Spannable styledText = new SpannableString(circleTitle);
            // The span runs to the end of the whole string, so any text after the placeholder in
            // the template is styled too.
            styledText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(premiumTierColor)), planColorOffset, circleTitleLength + 1, 0);
            styledText.setSpan(new StyleSpan(Typeface.BOLD), planColorOffset, circleTitleLength + 1, 0);
            textView.setText(styledText);
        }

        tierIconView.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), tierLogo, null));
    }


    /**
     * Sets up the layout for the lost or stolen phone protection feature.
     */
    private void activateStolenPhone(View v) {
        // Same fixed US-dollar cap of 100 as in the summary text.
        String strPremiumPhoneMaxCovValue = CurrencyFormatter.formatCurrency(100.0F, Locale.US, true);

        TextView stolenPhoneInsuranceTextView = (TextView) v.findViewById(R.id.stolen_phone_txt);
        stolenPhoneInsuranceTextView.setText(String.format(getString(R.string.lost_or_stolen_phone_protection), strPremiumPhoneMaxCovValue));

        View stolenPhoneResendBtn = v.findViewById(R.id.stolen_phone_resend);
        stolenPhoneResendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends only when an email is set; otherwise it shows an error toast instead.
                if (mUserEmail != null) {
                    Metrics.logEvent("premium-lost");
                    sendPhoneProtectEmailTask.execute();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_creating_email), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Makes the help centre row open support with metadata tied to this page.
     */
    private void activateHelpCenter(View v, final String page) {
        ViewGroup helpCenterSection = (ViewGroup) v.findViewById(R.id.help_center_support);
        helpCenterSection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the help tap with the page tag chosen in onCreateView.
                Metrics.logEvent("premium-help", "page", page);

                Map<String, Object> customData = new HashMap<>();
                String phoneNumber = CirclesManager.getInstance(mActivity.getApplicationContext()).getMeFamilyMember()
                        .getE164PhoneNumberString();
                // The phone number of the current member is added only when one exists.
                if (phoneNumber != null) {
                    customData.put("phonenumber", phoneNumber);
                }

                // Three tags go with the request: the premium tag of the active circle, the app
                // name in lower case, and the device language named in English, in lower case.
                String[] tags = new String[]{PremiumInAppBillingManager.getPremiumTag(CirclesManager.getInstance(getActivity())
                        .getActiveCircle()), getActivity().getString(com.miritec.inapppurchase.R.string.app_name)
                        .toLowerCase(), Locale.getDefault().getDisplayLanguage(Locale.US)
                        .toLowerCase()};
                customData.put("hs-tags", tags);
                HashMap<String, Object> configMap = new HashMap<>();
                configMap.put("enableContactUs", k.a_2.c);
                // The custom data above goes into the config under its own key, next to the
                // contact-us setting.
                configMap.put("hs-custom-metadata", customData);
                k.b(mActivity, configMap);
            }
        });
    }

    /**
     * Sets up the on click listeners for the category sections
     */
    private void activateOrHideSection(boolean enabled, final ViewGroup v) {
        // Enabled rows stay visible and toggle their details; child 3 must be the detail body and
        // child 1 the arrow image.
        if(enabled) {
            anyPremiumFeaturesEnabled = true;
            v.setOnClickListener(new ExpandCollapseOnClickListener(v.getChildAt(3), (ImageView) v.getChildAt(1)));
        } else {
            v.setVisibility(View.GONE);
            // A hidden row also hides the view right after it in its parent, so a row must never
            // be the last child.
            final ViewGroup parent = (ViewGroup) v.getParent();
            final int index = parent.indexOfChild(v);
            parent.getChildAt(index + 1).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the onclick listener for the call to LIVE advisor button
     */
    private void activateLiveAdvisorButton(boolean enabled, View v, final boolean showLiveAdvisorAsHeading, final String page) {
        // Disabled hides the button and attaches no listener.
        final View liveAdvisorButton = v.findViewById(R.id.call_live_advisor_btn);

        if (!enabled) {
            liveAdvisorButton.setVisibility(View.GONE);
            return;
        }

        liveAdvisorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Metrics.logEvent("premium-advisor", "page", page);
                // Legacy plans title the call dialog as live advisor; other plans use the pillar
                // advisor title.
                CallDialogFragment dialog = CallDialogFragment.newInstance(showLiveAdvisorAsHeading ? R.string.live_advisor_title : R.string.premium_pillar_live_advisor_title, CallDialogFragment.DialogType.LIVE_ADVISOR);
                dialog.show(getFragmentManager(), "callDialog");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title on every resume, skipped when the activity has no action bar.
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setTitle(getString(R.string.premium_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UPSELL_FRAGMENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful upsell closes the host activity, so this screen does not stay open
                // after the upgrade.
                mActivity.finish();
            }
        }
    }

    /**
     * Toggles one row's detail body between shown and gone and swaps the arrow image; each row has
     * its own instance and state.
     */
    private class ExpandCollapseOnClickListener implements OnClickListener {

        private View mView;
        private ImageView mButton;
        /**
         * Starts collapsed, so the first click shows the details and sets the collapse icon.
         */
        private boolean mIsExpanded = false;

        public ExpandCollapseOnClickListener(View view, ImageView imageView) {
            mView = view;
            mButton = imageView;
        }

        @Override
        public void onClick(View arg0) {
            if (mIsExpanded) {
                mView.setVisibility(View.GONE);
                mButton.setImageResource(R.drawable.ic_expand);
            } else {
                mView.setVisibility(View.VISIBLE);
                mButton.setImageResource(R.drawable.ic_collapse);
            }

            // Flips only after the views are updated, so the next click does the opposite action.
            mIsExpanded = !mIsExpanded;
        }
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the base class start behaviour.
        super.onStart();
    }
}
