/*
 * Adds to MvpView the call that shows an avatar URL, a name and a position.
 */
package com.miritec.koko.settings.home.profile_header;

import com.miritec.kokocore.mvp.MvpView;

public interface ProfileHeaderMvpView extends MvpView {
    void showProfile(String imageUrl, String name, int position);
}
