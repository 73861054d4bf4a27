/*
 * View contract the send-code presenter needs on top of MvpView: showing the user's phone number.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import com.miritec.koko.logged_out.UserData;
import com.miritec.kokocore.mvp.MvpView;

public interface SendCodeViewContract extends MvpView {
    void setPhoneNumber(UserData userData);
}
