/*
 * Lists the display and flow operations the invite presenter drives: loading state, messages and
 * errors, the code and its expiration, the send button, and finishing the flow.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import com.miritec.kokocore.mvp.MvpView;

public interface InviteView extends MvpView {
    void showLoading();
    void showMessage(String message);
    void hideLoading();
    void showError(String message);
    void setExpirationDetailText(long expirationDate);
    void setInviteCodeText(String text);
    void finishFlow();
    void showToast(String message);
    void updateSendButton(String message);
    void enableSendButton();
}
