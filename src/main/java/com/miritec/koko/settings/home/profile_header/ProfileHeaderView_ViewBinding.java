/*
 * Looks up the header's three bound views by id, stores them in the view's fields, and clears them
 * again on unbind.
 */
package com.miritec.koko.settings.home.profile_header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class ProfileHeaderView_ViewBinding implements Unbinder {
    private ProfileHeaderView target;

    public ProfileHeaderView_ViewBinding(ProfileHeaderView target) {
        // Uses the view itself as the search root, which fits because the layout is inflated into
        // it.
        this(target, target);
    }

    public ProfileHeaderView_ViewBinding(ProfileHeaderView target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted field
        // name appears in that message.
        target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", ViewGroup.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImageView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameView'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileHeaderView target = this.target;
        // A second unbind fails instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.headerView = null;
        target.avatarImageView = null;
        target.nameView = null;
    }
}
