/*
 * Binds the five header views of DriveEventDetailView by id, after the base list bindings. Each
 * lookup is required, so a missing id or a view of the wrong type throws during binding. The
 * one-argument constructor uses the view itself as the root to search.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class DriveEventDetailView_ViewBinding extends BaseListView_ViewBinding {
  private DriveEventDetailView target;

  public DriveEventDetailView_ViewBinding(DriveEventDetailView target) {
    this(target, target);
  }

  public DriveEventDetailView_ViewBinding(DriveEventDetailView target, View source) {
    // The superclass binds the BaseListView fields before the assignments below.
    super(target, source);

    this.target = target;

    target.eventSummaryTextView = Utils.findRequiredViewAsType(source, R2.id.week_tv, "field 'eventSummaryTextView'", TextView.class);
    target.eventCountTextView = Utils.findRequiredViewAsType(source, R2.id.event_count_tv, "field 'eventCountTextView'", TextView.class);
    target.weekInfoTextView = Utils.findRequiredViewAsType(source, R2.id.week_info_tv, "field 'weekInfoTextView'", TextView.class);
    target.noEventsTextView = Utils.findRequiredViewAsType(source, R2.id.empty_event_tv, "field 'noEventsTextView'", TextView.class);
    target.noEventsImageView = Utils.findRequiredViewAsType(source, R2.id.empty_event_circle_iv, "field 'noEventsImageView'", ImageView.class);
  }
}
