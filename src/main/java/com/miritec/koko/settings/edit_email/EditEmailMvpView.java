/*
 * Declares what the edit-email presenter needs from its view: setting, reading and flagging the
 * email text, closing the screen and showing toasts.
 */
package com.miritec.koko.settings.edit_email;

import com.miritec.kokocore.mvp.MvpView;

public interface EditEmailMvpView extends MvpView{

    void setEmail(String email);
    void setErrorIconEmailMessageVisibility(int errorIcon);
    String getEditEmailText();
    void closeScreen();
    void showToast(int ResId);
}
