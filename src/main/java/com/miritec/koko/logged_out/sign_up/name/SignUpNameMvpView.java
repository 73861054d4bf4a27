/*
 * View contract for the name step. It exposes the text of the two name fields, shows the cropped
 * avatar and shows the two permission-denied dialogs.
 */
package com.miritec.koko.logged_out.sign_up.name;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.miritec.kokocore.mvp.MvpView;

public interface SignUpNameMvpView extends MvpView {
    String getEditFirstNameText();

    String getEditLastNameText();

    void setProfileImage(RoundedBitmapDrawable avatar);

    void showPermissionDeniedDialog();

    void showPermissionDeniedLastChanceDialog();
}
