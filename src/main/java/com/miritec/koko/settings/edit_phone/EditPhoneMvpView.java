/*
 * Operations the edit-phone presenter needs from its view: filling, reading and flagging the phone
 * field, showing a toast, and closing the screen.
 */
package com.miritec.koko.settings.edit_phone;

import com.miritec.kokocore.mvp.MvpView;

public interface EditPhoneMvpView extends MvpView{
    void setPhoneNumber(int countryCode, String nationalNumber);
    void setErrorIconPhoneMessageVisibility(int visibility);
    void closeScreen();
    void showToast(int resourceId);
    int getCountryCode();
    String getNationalNumber();
}
