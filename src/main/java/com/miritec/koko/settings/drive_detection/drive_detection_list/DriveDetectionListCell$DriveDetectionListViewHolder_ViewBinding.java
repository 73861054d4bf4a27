/*
 * ButterKnife view binding for DriveDetectionListViewHolder: the constructor looks up the switch
 * cell by id and stores it in the holder, and unbind clears it.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.cells.RightSwitchListCell;

public class DriveDetectionListCell$DriveDetectionListViewHolder_ViewBinding implements Unbinder {
  private DriveDetectionListCell.DriveDetectionListViewHolder target;

  public DriveDetectionListCell$DriveDetectionListViewHolder_ViewBinding(
      DriveDetectionListCell.DriveDetectionListViewHolder target, View source) {
    this.target = target;

    // Fails if the view is missing from the layout or is not a RightSwitchListCell.
    target.driveDetectionCell = Utils.findRequiredViewAsType(source, R.id.drive_detection_cell_view, "field 'driveDetectionCell'", RightSwitchListCell.class);
  }

  @Override
  public void unbind() {
    DriveDetectionListCell.DriveDetectionListViewHolder target = this.target;
    // A second unbind is rejected because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driveDetectionCell = null;
  }
}
