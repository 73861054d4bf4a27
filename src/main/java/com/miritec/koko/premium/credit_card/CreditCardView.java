/*
 * Screen operations the credit card presenter calls: show loading, show an error, display the plan
 * data and set the submit button label.
 */
package com.miritec.koko.premium.credit_card;

import com.miritec.koko.premium.credit_card.model.CreditCardDisplayData;
import com.miritec.kokocore.mvp.MvpView;

public interface CreditCardView extends MvpView {

    void showLoading();

    void showError(String title);

    void setCreditCardDisplayData(CreditCardDisplayData data);

    void setSubmitButtonText(String title);

}
