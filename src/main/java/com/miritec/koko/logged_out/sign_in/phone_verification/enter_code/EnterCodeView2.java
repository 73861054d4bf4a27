/*
 * View contract that the enter-code presenter drives: show the phone number, read the typed SMS
 * code, and clear it.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.mvp.MvpView;

public interface EnterCodeView2 extends MvpView {
    void setPhoneNumber(UserData userData);
    String getSmsCode();
    void clearCode();
}
