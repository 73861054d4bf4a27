/*
 * Connects the event info text view of a day header row to its view holder field, and sets the
 * field back to null on unbind. A layout without that id throws at bind time.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class EventfulDriveListHeader$EventfulDriveListHeaderViewHolder_ViewBinding implements Unbinder {
  private EventfulDriveListHeader.EventfulDriveListHeaderViewHolder target;

  public EventfulDriveListHeader$EventfulDriveListHeaderViewHolder_ViewBinding(
      EventfulDriveListHeader.EventfulDriveListHeaderViewHolder target, View source) {
    this.target = target;

    target.eventInfo = Utils.findRequiredViewAsType(source, R2.id.event_info_tv, "field 'eventInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    EventfulDriveListHeader.EventfulDriveListHeaderViewHolder target = this.target;
    // A second unbind fails here, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventInfo = null;
  }
}
