/*
 * View contract for the email sign-in screen; it adds removing a child screen by its view state.
 */
package com.miritec.koko.logged_out.sign_in.email;

import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public interface SignInEmailContract extends MvpView {
    void removeChild(ViewState viewState);
}
