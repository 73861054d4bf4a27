/*
 * Android form view for entering card details and choosing a monthly or annual plan. On attach it
 * binds its widgets, gives the presenter's billing manager the hosting activity, attaches itself
 * to the presenter and sets up the toolbar. The CreditCardView methods fill in display data, the
 * submit label and the title and price content. The monthly flag starts from the display data's
 * plan type and follows the price switcher, and submit parses the expiry before passing the fields
 * and that flag to the presenter. setPresenter must run before attach, and
 * setCreditCardDisplayData before setupToolbar or showError, since both read displayData.
 */
package com.miritec.koko.premium.credit_card;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.premium.credit_card.model.CreditCardDisplayData;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;
import com.miritec.model_store.base.localstore.CircleFeatures;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PremiumCreditCardView extends FrameLayout implements CreditCardView {
    @BindView(R2.id.card_number) EditText cardEdit;
    @BindView(R2.id.submit_order_btn) Button submitButton;
    @BindView(R2.id.premium_checkout_title) TextView titleView;
    @BindView(R2.id.price_switcher) PremiumUpsellPriceSwitcher priceSwitcher;
    @BindView(R2.id.disclaimerTextView) TextView disclaimerText;
    @BindView(R2.id.cc_name) EditText nameEdit;
    @BindView(R2.id.expire) EditText expireEdit;
    @BindView(R2.id.premium_checkout_description) TextView checkoutDescription;

    /**
     * Set by setCreditCardDisplayData and read without null checks by showError, updateDisclaimer
     * and setupToolbar.
     */
    private CreditCardDisplayData displayData;
    /**
     * True for monthly billing; it is submitted with the card and flipped by the price switcher.
     */
    private boolean monthly;

    CreditCardPresenter presenter;

    public PremiumCreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(CreditCardPresenter creditCardPresenter) {
        this.presenter = creditCardPresenter;
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding has to come first, because setupToolbar and the later callbacks use the bound
        // widgets.
        ButterKnife.bind(this);
        // Requires presenter to have been set through setPresenter before the view is attached.
        presenter.getBillingManager().setActivity(ViewUtils.getActivity(getContext()));
        presenter.attachView(this);
        // setupToolbar dereferences displayData, so the display data must already be set when this
        // runs after attachView.
        setupToolbar();
        ViewUtils.addStatusBarMargin(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public void render(@NonNull ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCreditCardDisplayData(final CreditCardDisplayData creditCardDisplayData) {
        this.displayData = creditCardDisplayData;
        // Only PlanType.MONTH counts as monthly; any other plan type starts the view in annual
        // mode.
        monthly = creditCardDisplayData.getPlanType() == CheckoutPremium.PlanType.MONTH;
    }

    @Override
    public void showError(String tierName) {
        String tierString;
        // TIER_1 and TIER_2 get a try-this-tier title, and any other tier falls back to the
        // generic checkout title.
        switch (displayData.getTier()) {
            case TIER_1:
                tierString = getResources().getString(R.string.try_prem, getResources().getString(R.string.premium_promo_plus_tier));
                break;
            case TIER_2:
                tierString = getResources().getString(R.string.try_prem, getResources().getString(R.string.premium_promo_driver_protect_tier));
                break;
            default:
                tierString = getResources().getString(R.string.premium_checkout_title);
                break;
        }
        titleView.setText(tierString);

        // The trial day count follows the current plan flag, and the formatted text is rendered as
        // HTML.
        String descriptionText = String.format(getResources().getString(R.string.premium_checkout_description), tierName, monthly ? displayData.getMonthTrialDays() : displayData.getYearTrialDays());
        checkoutDescription.setText(Html.fromHtml(descriptionText));

        //set switcher text
        Locale locale = new Locale(getResources().getConfiguration().locale.getLanguage(), displayData.getCountry());
        // Prices are formatted for a locale that combines the UI language with the display data's
        // country.
        String monthlyPrice = PremiumUtils.getCurrencyFormattedPrice(locale, displayData.getMonthlyPrice());
        String yearlyPrice = PremiumUtils.getCurrencyFormattedPrice(locale, displayData.getYearlyPrice());
        // Savings are 100 minus yearly / (12 × monthly) × 100. With monthly "10" and yearly "96":
        // 96 / 120 = 0.8, giving 20. The int cast truncates, so 16.7 shows as 16. Both prices must
        // parse as numbers, otherwise parseDouble throws NumberFormatException.
        double monthlyYearly = Double.parseDouble(displayData.getYearlyPrice()) / (Double.parseDouble(displayData.getMonthlyPrice()) * 12);
        double savingsPercentage = (100 - monthlyYearly * 100);
        PremiumUpsellPriceSwitcher.PriceInfo priceInfo = new PremiumUpsellPriceSwitcher.PriceInfo((int) savingsPercentage,
                getResources().getString(R.string.prem_multi_tier_per_month_label, monthlyPrice),
                getResources().getString(R.string.prem_multi_tier_per_year_label, yearlyPrice));
        priceSwitcher.setPriceInfo(priceInfo);
        // Switcher changes update the monthly flag and the disclaimer.
        priceSwitcher.setChangeListener(this::onPlanSwitched);
        // Passes true for annual, the same sense as the isAnnual value the listener receives.
        priceSwitcher.setSide(!monthly);

        updateDisclaimer();
    }

    private void onPlanSwitched(boolean isAnnual) {
        this.monthly = !isAnnual;
        updateDisclaimer();
    }

    private void updateDisclaimer() {
        // Monthly shows the monthly price in the monthly disclaimer, otherwise the yearly price in
        // the annual one. Both use the raw price strings, not the currency-formatted ones.
        if (monthly) {
            disclaimerText.setText(String.format(getResources().getString(R.string.premium_checkout_disclaimer), displayData.getMonthlyPrice()));
        } else {
            disclaimerText.setText(String.format(getResources().getString(R.string.premium_checkout_disclaimer_year), displayData.getYearlyPrice()));
        }
    }

    @Override
    public void setSubmitButtonText(String submitText) {
        submitButton.setText(submitText);
    }

    @Override
    public void showLoading() {
        // Hides the keyboard, then pops the current controller off the router found for this view.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void removeChild(@NonNull MvpView childView) {

    }

    @Override
    public void renderOverlay(@NonNull ViewState childViewState) {

    }

    @Override
    public void addChild(@NonNull MvpView childView) {

    }

    @OnClick(R2.id.submit_order_btn)
    void onClickSubmit(View view) {
        // A four-digit entry is read as month and year, so "0927" gives "09" and "27". Anything
        // else is split on '/', so "09/27" also gives two parts.
        Pattern fourDigitPattern = Pattern.compile("(\\d{2})(\\d{2})");
        Matcher fourDigitMatcher = fourDigitPattern.matcher(expireEdit.getText().toString());
        String[] expireText;
        if (fourDigitMatcher.matches()) {
            expireText = new String[] { fourDigitMatcher.group(1), fourDigitMatcher.group(2) };
        } else {
            expireText = expireEdit.getText().toString().split("/");
        }
        // Only exactly two parts are submitted. "09/27/1" or an empty field gives another count,
        // and the tap does nothing.
        if (expireText.length == 2) {
            presenter.submitCreditCard(nameEdit.getText().toString(), expireText[0], expireText[1], cardEdit.getText().toString(), monthly);
        }
    }

    @OnClick(R2.id.tos_link)
    void onClickTosLink(View view) {
        // The terms link only tells the presenter that the flow finished.
        presenter.onFlowFinished();
    }

    private void setupToolbar() {
        final Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        // Any tier other than TIER_1 gets the driver-protect title.
        if (displayData.getTier() == CircleFeatures.PremiumTier.TIER_1) {
            toolbar.setTitle(R.string.premium_promo_plus_tier);
        } else {
            toolbar.setTitle(R.string.premium_promo_driver_protect_tier);
        }
        toolbar.setVisibility(VISIBLE);
    }

}
