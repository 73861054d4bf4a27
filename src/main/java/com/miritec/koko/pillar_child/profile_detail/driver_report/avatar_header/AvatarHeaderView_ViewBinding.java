/*
 * ButterKnife binding that looks up the four header views by id in the source view and assigns
 * them to the target's package-visible fields. Each lookup is required, so a layout missing any of
 * these ids, or holding a view of another type there, throws at bind time. unbind only drops the
 * reference to the target and leaves the target's fields set.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AvatarHeaderView_ViewBinding implements Unbinder {
    private AvatarHeaderView target;

    public AvatarHeaderView_ViewBinding(AvatarHeaderView target) {
        // Uses the target itself as the root to search, which fits a view that inflated its layout
        // into itself.
        this(target, target);
    }

    public AvatarHeaderView_ViewBinding(AvatarHeaderView target, View source) {
        this.target = target;

        target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", ViewGroup.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImageView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameView'", TextView.class);
        target.navigateBackImageView = Utils.findRequiredViewAsType(source, R.id.backspace, "field 'navigateBackImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
