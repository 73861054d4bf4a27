/*
 * View contract the presenter drives: loading state, error text and member avatars placed in
 * numbered slots 1 to 3.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import com.miritec.kokocore.mvp.MvpView;

public interface CircleCodeConfirmView2 extends MvpView {
    void showLoading();

    void showError(String error);

    void showMemberAvatar(String firstName, String memberPhoto, int memberId);

    void hideLoading();
}
