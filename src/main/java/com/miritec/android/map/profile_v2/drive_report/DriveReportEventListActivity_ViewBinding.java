/*
 * Looks up each view that the activity declares with @BindView by its id and assigns it to the
 * matching field, then clears them all on unbind. The one-argument constructor searches the
 * window's decor view, and the two-argument one searches any root it is given.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.miritec.android.shared.views.StatusAvatarView;

/**
 * Binds the views of DriveReportEventListActivity
 */
public class DriveReportEventListActivity_ViewBinding implements Unbinder {

    private DriveReportEventListActivity target;

    public DriveReportEventListActivity_ViewBinding(DriveReportEventListActivity target) {
        // Uses the activity's whole decor view, so the views can sit anywhere in its window.
        this(target, target.getWindow().getDecorView());
    }

    public DriveReportEventListActivity_ViewBinding(DriveReportEventListActivity target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field description if the id is absent or the view has
        // another type.
        target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'",
            CollapsingToolbarLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'",
            AppBarLayout.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarImageView'",
            StatusAvatarView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.event_list_recycler_view, "field 'recyclerView'",
            RecyclerView.class);
        target.actionBarInfoImage = Utils.findRequiredViewAsType(source, R.id.top_info_icon_iv, "field 'actionBarInfoImage'",
            ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        DriveReportEventListActivity target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.collapsingToolbar = null;
        target.appBarLayout = null;
        target.avatarImageView = null;
        target.recyclerView = null;
        target.actionBarInfoImage = null;
        target.toolbar = null;
    }
}
