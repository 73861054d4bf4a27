/*
 * Calls the presenter makes on its view: read the entered number, replace the shown screen, and
 * hide the keyboard later.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public interface SignInPhoneMvpView extends MvpView {

    String getCountryCode();

    String getNationalNumber();

    void dismissModal(ViewState viewState);

    void hideKeyboardDelayed();
}
