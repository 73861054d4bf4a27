/*
 * Connects the credit card purchase screen to a PremiumCreditCardInteractor. Attaching and
 * detaching the view start and stop the interactor, and card submission and the end of the flow
 * are passed on to it. The show and set methods turn results into view calls, but only while a
 * view is attached. setFlow must be called before the view attaches or the card is submitted,
 * because every forwarding method dereferences flow directly.
 */
package com.miritec.koko.premium.credit_card;

import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.CreditCardBillingManager;
import com.miritec.koko.premium.credit_card.model.CreditCardDisplayData;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseMapper;

public class CreditCardPresenter<V extends CreditCardView> extends LifecyclePresenter<V> {

    private CreditCardBillingManager billingManager;
    private PremiumCreditCardInteractor flow;
    /**
     * Stateless mapper, created with the presenter and used only by showPurchaseInfo.
     */
    private CreditCardDataMapper mapper = new CreditCardDataMapper();


    public CreditCardBillingManager getBillingManager() {
        return this.billingManager;
    }

    public CreditCardPresenter(CreditCardBillingManager billingManager) {
        super();
        this.billingManager = billingManager;
    }

    public void setFlow(PremiumCreditCardInteractor flow) {
        this.flow = flow;
    }

    @Override
    protected void onViewAttached(V view) {
        this.flow.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        this.flow.onStop();
    }

    public void submitCreditCard(String ccn, String expiration, String name, String zip, boolean updateAccount) {
        this.flow.purchasePremium(ccn, expiration, name, zip, updateAccount);
    }

    public void showPurchaseInfo(CheckoutPremium.CreditCardPurchaseInfo info) {
        // When no view is attached the update is dropped, not queued, so a view that attaches
        // later shows nothing until this is called again. The three methods below follow the same
        // rule.
        if (getView() != null) {
            getView().setCreditCardDisplayData(mapper.map(info));
        }
    }

    public void showMessage(String message) {
        if (getView() != null) {
            getView().showError(message);
        }
    }

    public void showProgress() {
        if (getView() != null) {
            getView().showLoading();
        }
    }

    public void setSubmitText(String buttonText) {
        if (getView() != null) {
            getView().setSubmitButtonText(buttonText);
        }
    }

    /**
     * The end of the flow leads to the terms of service screen, which the interactor opens.
     */
    public void onFlowFinished() {
        this.flow.openTermsOfService();
    }

    private static class CreditCardDataMapper extends BaseMapper<CheckoutPremium.CreditCardPurchaseInfo, CreditCardDisplayData> {

        @Override
        public CreditCardDisplayData map(CheckoutPremium.CreditCardPurchaseInfo info) {
            // The seven values are passed by position, so their order must match the
            // CreditCardDisplayData constructor.
            return new CreditCardDisplayData(info.getPlanType(), info.getMonthlyPrice(), info.getYearlyPrice(), info.getPremiumTier(), info.getMonthlyTrialDays(), info.getYearlyTrialDays(), info.getLocale());
        }
    }
}
