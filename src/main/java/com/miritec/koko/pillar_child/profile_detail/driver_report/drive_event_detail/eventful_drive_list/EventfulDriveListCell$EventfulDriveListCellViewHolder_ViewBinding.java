/*
 * Connects the four views of an eventful drive row to the view holder's fields by id, and sets
 * those fields back to null on unbind. Every lookup is required, so a layout that lacks any of
 * these ids throws at bind time, with a message naming the field.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class EventfulDriveListCell$EventfulDriveListCellViewHolder_ViewBinding implements Unbinder {
  private EventfulDriveListCell.EventfulDriveListCellViewHolder target;

  public EventfulDriveListCell$EventfulDriveListCellViewHolder_ViewBinding(
      EventfulDriveListCell.EventfulDriveListCellViewHolder target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R2.id.root_layout, "field 'rootLayout'", LinearLayout.class);
    target.driveEventCount = Utils.findRequiredViewAsType(source, R2.id.drive_event_count_tv, "field 'driveEventCount'", TextView.class);
    target.driveDistance = Utils.findRequiredViewAsType(source, R2.id.drive_distance_tv, "field 'driveDistance'", TextView.class);
    target.driveTime = Utils.findRequiredViewAsType(source, R2.id.drive_time_tv, "field 'driveTime'", TextView.class);
  }

  @Override
  public void unbind() {
    EventfulDriveListCell.EventfulDriveListCellViewHolder target = this.target;
    // unbind works only once. The target is cleared first, so a second call fails this check
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.driveEventCount = null;
    target.driveDistance = null;
    target.driveTime = null;
  }
}
