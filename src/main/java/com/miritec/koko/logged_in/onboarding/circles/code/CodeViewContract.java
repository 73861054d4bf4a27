/*
 * Actions the presenter invokes on the code view after validation.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import com.miritec.kokocore.mvp.MvpView;

public interface CodeViewContract extends MvpView {
    void resetSubmitButton();

    void hideKeyboard();

    void clearCode();
}
