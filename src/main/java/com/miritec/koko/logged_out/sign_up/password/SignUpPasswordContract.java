/*
 * View methods the password presenter calls: show a rounded avatar, read the typed password, and
 * set the title from a name.
 */
package com.miritec.koko.logged_out.sign_up.password;

import com.miritec.kokocore.mvp.MvpView;

public interface SignUpPasswordContract extends MvpView {
    void setProfileImage(androidx.core.graphics.drawable.RoundedBitmapDrawable drawable);
    String getPasswordText();
    void setTitleName(String name);
}
