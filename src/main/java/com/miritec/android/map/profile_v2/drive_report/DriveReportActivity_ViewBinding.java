/*
 * Butter Knife view binding for DriveReportActivity: the constructor looks up nine required views
 * by id and assigns each to the activity field of matching type, and unbind nulls those fields.
 * Binding must finish before the activity's setup code reads the fields, and a binding can be
 * unbound only once.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.miritec.android.shared.views.StatusAvatarView;

public class DriveReportActivity_ViewBinding implements Unbinder {
  private DriveReportActivity target;

  /**
   * Binds against the window's decor view, so every id must be found somewhere in the whole
   * window.
   */
  public DriveReportActivity_ViewBinding(DriveReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType throws if its id is missing or the view is not of the given class,
   * naming the field in the message.
   */
  public DriveReportActivity_ViewBinding(DriveReportActivity target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'avatarImageView'", StatusAvatarView.class);
    target.weekSelectorLayout = Utils.findRequiredViewAsType(source, R.id.week_selector_layout, "field 'weekSelectorLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.report_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.actionBarDpIconImage = Utils.findRequiredViewAsType(source, R.id.top_dp_icon_iv, "field 'actionBarDpIconImage'", ImageView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.noDrivesLayout = Utils.findRequiredViewAsType(source, R.id.no_drive_layout, "field 'noDrivesLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DriveReportActivity target = this.target;
    // Guards against a second unbind; target is cleared so a repeat call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the bound views.
    target.appBarLayout = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.avatarImageView = null;
    target.weekSelectorLayout = null;
    target.recyclerView = null;
    target.actionBarDpIconImage = null;
    target.coordinatorLayout = null;
    target.noDrivesLayout = null;
  }
}
