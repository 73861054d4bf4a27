/*
 * Contract a change-password screen implements so its presenter can read the three password fields
 * and their lengths, toggle each field's error icon, and control the loading indicator.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.kokocore.mvp.MvpView;

public interface ChangePasswordView2 extends MvpView {

    void showLoading();

    void setLoadingVisibility(int visibility);

    String getCurrentPasswordText();

    int getCurrentPasswordTextLength();

    String getNewPasswordRetypeText();

    int getNewPasswordRetypeTextLength();

    String getNewPasswordText();

    int getNewPasswordTextLength();

    void setErrorIconCurrentPasswordMessageVisibility(int visibility);

    void setErrorIconNewPasswordMessageVisibility(int visibility);

    void setErrorIconNewPasswordRetypeMessageVisibility(int visibility);
}
