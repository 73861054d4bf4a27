/*
 * Runs the card-payment checkout screen for a premium subscription and submits the order to the
 * server in the background. Callers open it through startForResult, which packs the plan, SKU,
 * prices, tier, trial days and country into arguments that onCreate reads back into fields.
 * onCreateView builds the form and the monthly and yearly tabs, and the tabs switch
 * mIsMonthlyPayment. Submit checks the form and runs a CheckoutTask, whose result sets mPurchased.
 * A purchase then finishes the host activity with RESULT_OK and opens a post-purchase screen
 * chosen by tier and feature flag.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.CheckoutPremiumInfo;
import com.miritec.android.premium.DatePickerAlert;
import com.miritec.android.premium.MonthYearDialog;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;

import java.math.BigDecimal;
import java.util.Locale;

public class PremiumCheckoutFragment extends Life360Fragment {

    private static final String EXTRA_CHECKOUT_TYPE = "EXTRA_CHECKOUT_TYPE";
    private static final String EXTRA_SKU_ID = "EXTRA_SKU_ID";
    private static final String EXTRA_MONTHLY_PRICE = "EXTRA_MONTHLY_PRICE";
    private static final String EXTRA_YEARLY_PRICE = "EXTRA_YEARLY_PRICE";
    private static final String EXTRA_PREMIUM_TIER = "EXTRA_PREMIUM_TIER";
    private static final String EXTRA_MONTHLY_TRIAL_DAYS = "EXTRA_MONTHLY_TRIAL_DAYS";
    private static final String EXTRA_YEARLY_TRIAL_DAYS = "EXTRA_YEARLY_TRIAL_DAYS";
    private static final String EXTRA_LOCALE = "EXTRA_LOCALE";
    protected static final String LOG_TAG = "PremiumCheckoutActivity";

    private static final int DATE_DIALOG = 10;

    private View mMainView;
    private EditText name_edit;
    private EditText card_number_edit;
    private EditText date_edit;
    /**
     * Request code for the DatePickerAlert activity started from the expiration field's focus
     * listener.
     */
    final int EXPIRE_DATE = 1;
    /**
     * Expiration year and month, set only by the MonthYearDialog listener; they stay empty until a
     * date is picked.
     */
    String exp_year = "";
    String exp_month = "";
    /**
     * Which tab is selected. Submit reads it to choose the plan sent, and onComplete reads it to
     * choose the metric sent.
     */
    private boolean mIsMonthlyPayment = true;
    /**
     * Set by CheckoutTask.onComplete when the send succeeded; onResume and onBackPressed read it
     * to finish with RESULT_OK.
     */
    private boolean mPurchased = false;
    /**
     * An AsyncTask runs only once, so onComplete replaces this with a new instance after each run.
     */
    private CheckoutTask checkoutTask;
    private CheckoutPremium.PlanType mCheckoutType = CheckoutPremium.PlanType.MONTH;
    private String mSkuId;
    private String mMonthlyPrice;
    private String mYearlyPrice;
    private int monthlyTrialDays;
    private int yearlyTrialDays;
    private PremiumInAppBillingManager.PremiumTier mPremiumTier;
    private String localeCountry;

    /**
     * Puts the checkout options into a Bundle and opens this fragment in a MainFragmentActivity
     * for a result. The plan type and tier are stored by enum name and rebuilt with valueOf in
     * onCreate. A null tier is left out of the Bundle, so onCreate leaves mPremiumTier null.
     */
    public static void startForResult(Fragment fragment, int requestCode, CheckoutPremium.PlanType type,
                                      String skuId, String monthlyPrice, String yearlyPrice, PremiumInAppBillingManager.PremiumTier premiumTier,
                                      int monthlyTrialDays, int yearlyTrialDays, String localeCountry) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CHECKOUT_TYPE, type.name());
        args.putString(EXTRA_SKU_ID, skuId);
        args.putString(EXTRA_MONTHLY_PRICE, monthlyPrice);
        args.putString(EXTRA_YEARLY_PRICE, yearlyPrice);
        if (premiumTier != null) {
            args.putString(EXTRA_PREMIUM_TIER, premiumTier.name());
        }
        args.putInt(EXTRA_MONTHLY_TRIAL_DAYS, monthlyTrialDays);
        args.putInt(EXTRA_YEARLY_TRIAL_DAYS, yearlyTrialDays);
        args.putString(EXTRA_LOCALE, localeCountry);

        MainFragmentActivity.startForResult(fragment, PremiumCheckoutFragment.class, args, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments written by startForResult are required; a fragment created without them
        // fails here.
        Preconditions.checkState(args != null);
        mCheckoutType = CheckoutPremium.PlanType.valueOf(args.getString(EXTRA_CHECKOUT_TYPE));
        mIsMonthlyPayment = mCheckoutType == CheckoutPremium.PlanType.MONTH;
        mSkuId = args.getString(EXTRA_SKU_ID);
        // The tier is optional. When it is absent, mPremiumTier stays null, and the title and
        // default prices fall back to their non-tier forms.
        String tier = getArguments().getString(EXTRA_PREMIUM_TIER);
        if (tier != null) {
            mPremiumTier = PremiumInAppBillingManager.PremiumTier.valueOf(tier);
        }
        mMonthlyPrice = args.getString(EXTRA_MONTHLY_PRICE);
        // A missing price is replaced by the tier's default, turned into a string so it can go
        // through the same parsing and formatting as a passed-in price.
        if (mMonthlyPrice == null) {
            mMonthlyPrice = String.valueOf(PremiumInAppBillingManager.getDefaultMonthlyPrice(mPremiumTier, mActivity));
        }
        mYearlyPrice = args.getString(EXTRA_YEARLY_PRICE);
        if (mYearlyPrice == null) {
            mYearlyPrice = String.valueOf(PremiumInAppBillingManager.getDefaultYearlyPrice(mPremiumTier, mActivity));
        }
        // Bundle.getInt returns 0 for a missing key, so absent trial days show as 0 in the
        // description.
        monthlyTrialDays = args.getInt(EXTRA_MONTHLY_TRIAL_DAYS);
        yearlyTrialDays = args.getInt(EXTRA_YEARLY_TRIAL_DAYS);
        localeCountry = args.getString(EXTRA_LOCALE);

        checkoutTask = new CheckoutTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.premium_checkout_screen, null);
        mMainView.findViewById(R.id.submit_order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorStr = "";
                // Strips every non-digit so spaces or dashes don't break the Luhn check; "4111
                // 1111-1111 1111" becomes "4111111111111111".
                String trimmedCardNumber = card_number_edit.getText().toString().replaceAll("\\D", "");
                // Checks in order: name, then card number, then expiration date. Only the first
                // failure is shown in the toast.
                if (TextUtils.isEmpty(name_edit.getText().toString())) {
                    errorStr = getResources().getString(R.string.premium_checkout_required_name);
                } else if (TextUtils.isEmpty(trimmedCardNumber)
                        || !AppUtils.isValidLuhn(trimmedCardNumber)) {
                    errorStr = getResources().getString(R.string.premium_checkout_required_valid_card_number);
                } else if (TextUtils.isEmpty(exp_month) && TextUtils.isEmpty(exp_year)) {
                    errorStr = getResources().getString(R.string.premium_checkout_required_valid_expiration_date);
                }

                if (!TextUtils.isEmpty(errorStr)) {
                    Toast.makeText(mActivity, errorStr, Toast.LENGTH_SHORT).show();
                } else if (checkoutTask.getStatus() == AsyncTask.Status.PENDING) {
                    String plan;
                    if (mIsMonthlyPayment) {
                        plan = "month";
                        Metrics.logEvent("premium-notinapp-monthly");
                    } else {
                        plan = "year";
                        Metrics.logEvent("premium-notinapp-annually");
                    }
                    // The argument order must match the params indexes read in
                    // CheckoutTask.doInBackground: name, month, year, card number, plan, SKU.
                    checkoutTask.execute(name_edit.getText().toString(), exp_month, exp_year, trimmedCardNumber, plan, mSkuId);
                }
            }
        });

        date_edit = (EditText) mMainView.findViewById(R.id.expire);
        // Gaining focus opens DatePickerAlert at once. It also attaches a click listener that
        // opens it again, and that listener replaces the MonthYearDialog click listener set below.
        date_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    date_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dialogIntent = new Intent();
                            dialogIntent.setClass(mActivity, DatePickerAlert.class);
                            startActivityForResult(dialogIntent, EXPIRE_DATE);
                        }
                    });
                    Intent dialogIntent = new Intent();
                    dialogIntent.setClass(mActivity, DatePickerAlert.class);
                    startActivityForResult(dialogIntent, EXPIRE_DATE);
                }
            }
        });

        name_edit = (EditText) mMainView.findViewById(R.id.cc_name);

        card_number_edit = (EditText) mMainView.findViewById(R.id.card_number);

        // Until the field gains focus, a click opens the MonthYearDialog picker through
        // createDialog.
        mMainView.findViewById(R.id.expire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog(DATE_DIALOG);
            }
        });

        // The description names the active circle, so a circle must already be active when this
        // view is built.
        Circle circle = mCirclesManager.getActiveCircle();

        // set title text
        String premiumText;
        // TIER_1 and TIER_2 get a "try" title naming their tier. A null tier or any other tier
        // uses the generic checkout title.
        if (mPremiumTier == null) {
            premiumText = getString(R.string.premium_checkout_title);
        } else {
            switch (mPremiumTier) {
                case TIER_1:
                    premiumText = getString(com.miritec.inapppurchase.R.string.try_prem, getString(R.string.premium_promo_plus_tier));
                    break;
                case TIER_2:
                    premiumText = getString(com.miritec.inapppurchase.R.string.try_prem,
                            getString(com.miritec.inapppurchase.R.string.premium_promo_driver_protect_tier));
                    break;
                default:
                    premiumText = getString(R.string.premium_checkout_title);
                    break;
            }
        }

        ((TextView) mMainView.findViewById(R.id.premium_checkout_title)).setText(premiumText);

        // set description text
        int trialDays = mIsMonthlyPayment ? monthlyTrialDays : yearlyTrialDays;
        String descriptionText = String.format(
                getString(R.string.premium_checkout_description), circle.getName(),
                trialDays);
        ((TextView) mMainView.findViewById(R.id.premium_checkout_description))
                .setText(Html.fromHtml(descriptionText));

        // set tos link text
        // Include see tos link
        String tosLinkText = getResources().getString(R.string.see_tos_for_details);
        // Makes the terms-of-service text tappable. Tapping logs a metric and opens the terms
        // intent, and the link is drawn without an underline. LinkMovementMethod is what lets the
        // TextView send taps to the span.
        Spannable spannableTosString = Spannable.Factory.getInstance().newSpannable(tosLinkText);
        spannableTosString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Metrics.logEvent("premium-new-tos");
                startActivity(AppUtils.createTosIntent());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, 0, tosLinkText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tosLink = (TextView) mMainView.findViewById(R.id.tos_link);
        tosLink.setText(spannableTosString);
        tosLink.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView subTabMonthly = (TextView) mMainView.findViewById(R.id.subscription_tab_monthly);
        final TextView subTabYearly = (TextView) mMainView.findViewById(R.id.subscription_tab_yearly);
        final TextView subYearlySavings = (TextView) mMainView.findViewById(R.id.subscription_yearly_savings);
        final TextView disclaimerText = (TextView) mMainView.findViewById(R.id.disclaimerTextView);

        // Joins the device language with the country passed in, so prices use that country's
        // currency format in the user's language.
        final Locale locale = new Locale(mActivity.getResources().getConfiguration().locale.getLanguage(), localeCountry);
        final String monthlyPrice = PremiumInAppBillingManager.getCurrencyFormattedPrice(locale, mMonthlyPrice);
        final String yearlyPrice = PremiumInAppBillingManager.getCurrencyFormattedPrice(locale, mYearlyPrice);
        // Savings as a percent of twelve monthly payments: monthly "4.99" and yearly "49.99" give
        // 100 - (49.99 / 59.88) * 100 ≈ 16.52. Both prices must parse as plain decimal numbers, or
        // parseDouble throws.
        double yearlySavings = 100 - ((Double.parseDouble(mYearlyPrice) / (Double.parseDouble(mMonthlyPrice) * 12)) * 100);

        subTabMonthly.setSelected(true);

        subTabMonthly.setText(String.format(getString(R.string.cost_per_month), monthlyPrice));

        // When the formatted yearly text has a parenthesised part, the tab shows only the text
        // before "(". The savings then go in a separate badge computed by calcYearlySavings, which
        // is hidden when that returns null. With no "(", the whole text goes on the tab and the
        // badge is hidden.
        String yearlyTabText = String.format(getString(R.string.cost_per_year_savings), yearlyPrice, yearlySavings);
        int indexOfSavings = yearlyTabText.indexOf('(');

        if (indexOfSavings >= 0) {
            subTabYearly.setText(yearlyTabText.substring(0, indexOfSavings).trim());
            BigDecimal yearlySavingsPercentage = PremiumInAppBillingManager.calcYearlySavings(locale, monthlyPrice, yearlyPrice);
            if (yearlySavingsPercentage != null) {
                subYearlySavings.setVisibility(View.VISIBLE);
                subYearlySavings.setText(mActivity.getResources().getString(R.string.save_percent, yearlySavingsPercentage.intValue()));
            } else {
                subYearlySavings.setVisibility(View.GONE);
            }
        } else {
            subYearlySavings.setVisibility(View.GONE);
            subTabYearly.setText(yearlyTabText);
        }

        disclaimerText.setText(String.format(getResources().getString(R.string.premium_checkout_disclaimer), monthlyPrice));

        // Each tab sets mIsMonthlyPayment, flips the selected state of both tabs and the savings
        // badge, and swaps the disclaimer to that plan's price.
        subTabMonthly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsMonthlyPayment = true;

                subTabMonthly.setSelected(true);
                subTabYearly.setSelected(false);
                subYearlySavings.setSelected(false);

                disclaimerText.setText(String.format(getResources().getString(R.string.premium_checkout_disclaimer), monthlyPrice));
            }
        });

        subTabYearly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsMonthlyPayment = false;

                subTabMonthly.setSelected(false);
                subTabYearly.setSelected(true);
                subYearlySavings.setSelected(true);

                disclaimerText.setText(String.format(getResources().getString(R.string.premium_checkout_disclaimer_year), yearlyPrice));
            }
        });

        // Reuses the yearly click handler so a yearly checkout opens with that tab, badge and
        // disclaimer already selected.
        if (!mIsMonthlyPayment) {
            subTabYearly.performClick();
        }

        capitalizeFirstLetterOfEachWord((TextView) mMainView.findViewById(R.id.premium_checkout_select_text));
        capitalizeFirstLetterOfEachWord((TextView) mMainView.findViewById(R.id.premium_checkout_billing_info_text));

        return mMainView;
    }

    /**
     * Lowercases the text and then capitalises the first letter of each word: "SELECT your PLAN"
     * becomes "Select Your Plan". Words must be separated by single spaces, because an empty piece
     * from two spaces in a row would make charAt(0) throw.
     */
    private void capitalizeFirstLetterOfEachWord(TextView textView) {
        String text = textView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            String[] splitText = text.toLowerCase().split(" ");
            StringBuffer capitalizedText = new StringBuffer();
            for (String word : splitText) {
                capitalizedText.append(Character.toUpperCase(word.charAt(0)));
                capitalizedText.append(word.substring(1));
                capitalizedText.append(" ");
            }
            textView.setText(capitalizedText.toString().trim());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a purchase that finished while no activity was active, when onComplete set
        // mPurchased but showed nothing.
        if (mPurchased) {
            showSuccessDialog();
        }

        // set title
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setTitle(getString(R.string.premium_title));
        }
    }

    @Override
    public boolean onBackPressed() {
        // After a purchase, back closes the screen with RESULT_OK and consumes the event.
        // Otherwise it reports RESULT_CANCELED and lets the base class handle it.
        if (mPurchased) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
            return true;
        }
        mActivity.setResult(Activity.RESULT_CANCELED);
        return super.onBackPressed();
    }

    @Override
    protected void invalidateData(Intent invalidationIntent) {

    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only DATE_DIALOG is handled. The picker writes the month and year into the fields and shows
     * them as month/last two characters of the year, so a year shorter than two characters would
     * throw in substring.
     */
    protected void createDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                MonthYearDialog.MonthYearListener dateListener = new MonthYearDialog.MonthYearListener() {
                    public void onMonthYearChanged(String month, String year) {
                        exp_month = month;
                        exp_year = year;
                        ((EditText) mMainView.findViewById(R.id.expire))
                                .setText(exp_month + "/" + exp_year.substring(2));
                    }
                };
                MonthYearDialog dialog = new MonthYearDialog(mActivity, dateListener);
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the checkout with a progress indicator that shows purchasing_in_progress. It returns
     * the failure, or null on success, to onComplete.
     */
    private class CheckoutTask extends ProgressAsyncTask<String, Void, Exception> {

        public CheckoutTask() {
            super(PremiumCheckoutFragment.this.mActivity, R.string.purchasing_in_progress);
        }

        @Override
        protected Exception doInBackground(String... params) {
            CheckoutPremiumInfo c = new CheckoutPremiumInfo();
            c.billing_name = params[0];
            c.card_exp_month = params[1];
            c.card_exp_year = params[2];
            c.card_number = params[3];
            c.plan_type = params[4];
            c.sku_id = params[5];

            try {
                // Any exception from the send is logged and returned, so the failure reaches the
                // UI thread without being thrown there.
                CheckoutPremium.send(PremiumCheckoutFragment.this.mActivity, c);
            } catch (Exception e) {
                L360Log.logError(LOG_TAG, "Couldn't send checkout info", e);
                return e;
            }

            // After a successful send, pauses one second and then waits for the circles to update
            // before reporting success.
            AppUtils.sleepQuietly(1000);

            UpdateService.waitForAllCircles(PremiumCheckoutFragment.this.mActivity);

            return null;
        }

        @Override
        protected void onComplete(Exception e) {

            // Only a null result marks the purchase. On failure e is non-null, so e.getMessage()
            // below can be called.
            if (e == null) {
                mPurchased = true;
            }

            // communicate the results
            if (ActivityUtils.hasActiveActivities()) {

                if (mPurchased) {
                    Metrics.logEvent("premium-new-confirm");
                    Metrics.logEvent("premium-notinapp-success", "sku_id", mSkuId, "package", mIsMonthlyPayment ? "month" : "year");

                    showSuccessDialog();
                } else {
                    Metrics.logEvent("premium-notinapp-fail");

                    String error = e.getMessage();
                    // An exception with no message falls back to the generic server failure text.
                    if (TextUtils.isEmpty(error)) {
                        error = getString(R.string.server_fail);
                    }

                    Toast.makeText(PremiumCheckoutFragment.this.mActivity, error, Toast.LENGTH_LONG).show();
                }
            }

            // create a new one for reuse
            checkoutTask = new CheckoutTask();
        }
    }

    /**
     * Finishes the host with RESULT_OK before opening the next screen. TIER_2 goes to the
     * post-purchase landing. Other tiers go to the FUE landing when the "nativeFUEUpsell" feature
     * is off for the active circle, and to the PLUS post-purchase screen when it is on.
     */
    private void showSuccessDialog() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();

        if (mPremiumTier == PremiumInAppBillingManager.PremiumTier.TIER_2) {
            PremiumPostPurchaseLandingActivity.start(mActivity, mCheckoutType);
        } else if (!Features.isEnabledForActiveCircle(mActivity, "nativeFUEUpsell")){
            PremiumPlusFUELandingActivity.start(mActivity, mCheckoutType);
        } else {
            PremiumPostPurchasePLUSActivity.start(getContext(), mCheckoutType);
        }
    }
}
