/*
 * Connects ProfileView's recycler view field to the view with id profile_recycler_view under a
 * source view, and clears that field again on unbind.
 */
package com.miritec.koko.pillar_child.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class ProfileView_ViewBinding implements Unbinder {
    private ProfileView target;

    public ProfileView_ViewBinding(ProfileView target) {
        this(target, target);
    }

    public ProfileView_ViewBinding(ProfileView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the found view is not a
        // RecyclerView.
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile_recycler_view, "field 'recyclerView'"
                , RecyclerView.class);
    }

    @Override
    public void unbind() {
        ProfileView target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
