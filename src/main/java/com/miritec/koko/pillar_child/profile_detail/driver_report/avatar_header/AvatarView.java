/*
 * View contract the avatar presenter draws through: a member's avatar, name and color, plus a
 * background resource.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import com.miritec.kokocore.mvp.MvpView;

public interface AvatarView extends MvpView {
    void showMember(String url, String name, int colorId);

    void setBackgroundDrawable(int id);
}
