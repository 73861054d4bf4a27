package com.miritec.android.map.profile_v2.detail_2_0;

import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellBaseDialog;

import io.reactivex.subjects.PublishSubject;

/**
 * This {@link PremiumInAppBillingManager.IABListener} dismisses the dialog and completes the subject
 * when a purchase completes, and reports the purchase result to the dialog.
 */
public class PurchaseListener implements PremiumInAppBillingManager.IABListener {
    private PremiumUpsellBaseDialog dialog;
    private final PublishSubject<Void> subject;

    public PurchaseListener(final PremiumUpsellBaseDialog dialog, final PublishSubject<Void> subject) {
        this.dialog = dialog;
        this.subject = subject;
    }

    @Override
    public void premiumStatusUpdated(final PremiumStatus status) {
    }

    @Override
    public void purchaseCompleted() {
        // On success the dialog is dismissed and the subject completed before the dialog gets the
        // result. The subject never emits an item here.
        dialog.dismiss();

        subject.onComplete();
        dialog.purchaseFinished(true);
    }

    @Override
    public void purchaseCancelled() {
        // Cancellation leaves the dialog open and the subject not completed.
        dialog.purchaseFinished(false);
    }
}
