/*
 * Lists what the presenter may ask of the share-code screen: show a message, the code and its
 * expiry, and control the send button.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import com.miritec.kokocore.mvp.MvpView;

public interface ShareCodeMvpView extends MvpView {

    void showMessage(String message);

    void setCodeText(String code);

    void setExpirationDetailText(long expiryDays);

    void enableSendButton();

    void updateSendButton(String text);
}
