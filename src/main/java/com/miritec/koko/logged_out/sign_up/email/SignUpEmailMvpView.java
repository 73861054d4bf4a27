/*
 * View contract for the email step: the presenter pushes a rounded avatar in and reads the typed
 * email out.
 */
package com.miritec.koko.logged_out.sign_up.email;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.miritec.kokocore.mvp.MvpView;

public interface SignUpEmailMvpView extends MvpView {

    void setProfileImage(RoundedBitmapDrawable profileImage);

    String getEmail();
}
