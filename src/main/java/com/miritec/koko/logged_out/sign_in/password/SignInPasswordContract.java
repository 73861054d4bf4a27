/*
 * Lists the view calls the password presenter makes: reading the typed password and refreshing the
 * title.
 */
package com.miritec.koko.logged_out.sign_in.password;

import com.miritec.kokocore.mvp.MvpView;

public interface SignInPasswordContract extends MvpView {

  String getPasswordText();

  void updateTitle();
}
