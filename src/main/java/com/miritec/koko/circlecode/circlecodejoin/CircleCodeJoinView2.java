/*
 * Display contract that the join presenter drives: loading, message, error and success states.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.kokocore.mvp.MvpView;

public interface CircleCodeJoinView2 extends MvpView {
    void showLoading();

    void showMessage(String message);

    void hideLoading();

    void showError();

    void showSuccess();
}
