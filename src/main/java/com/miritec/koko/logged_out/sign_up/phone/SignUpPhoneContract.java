/*
 * Lets the presenter read the entered country code and national number, or prefill both.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.mvp.MvpView;

public interface SignUpPhoneContract extends MvpView {
    String getCountryCode();

    String getNationalNumber();

    void setNumber(UserData userData);
}
