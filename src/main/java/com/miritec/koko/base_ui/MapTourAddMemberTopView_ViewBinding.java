/*
 * Fills and clears the avatar image field of MapTourAddMemberTopView by id for ButterKnife.
 */
package com.miritec.koko.base_ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class MapTourAddMemberTopView_ViewBinding implements Unbinder {
    private MapTourAddMemberTopView target;

    public MapTourAddMemberTopView_ViewBinding(MapTourAddMemberTopView target) {
        this(target, target);
    }

    public MapTourAddMemberTopView_ViewBinding(MapTourAddMemberTopView target, View source) {
        this.target = target;

        // Throws if avatar_img is absent or is not an ImageView.
        target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'avatarImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MapTourAddMemberTopView target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarImg = null;
    }
}
