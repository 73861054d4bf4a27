/*
 * Butter Knife view binding for DriveCardView that extends the trip card binding. The parent
 * constructor binds the shared trip card views first. Each drive-specific field is then looked up
 * by id under the source view and cast to its declared type, and Butter Knife's
 * findRequiredViewAsType fails at once if a view is missing or has the wrong type.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;


public class DriveCard$DriveCardView_ViewBinding extends TripCard$TripCardView_ViewBinding {
  private DriveCard.DriveCardView target;

  public DriveCard$DriveCardView_ViewBinding(DriveCard.DriveCardView target) {
    // The card view acts as both the target object and the root of the view lookup.
    this(target, target);
  }

  public DriveCard$DriveCardView_ViewBinding(DriveCard.DriveCardView target, View source) {
    // The parent binding fills the fields that every trip card shares before the drive-only fields
    // below are set.
    super(target, source);

    this.target = target;

    target.driveInfo = Utils.findRequiredViewAsType(source, R.id.drive_info, "field 'driveInfo'", ViewGroup.class);
    target.driveDetails = Utils.findRequiredViewAsType(source, R.id.drive_details, "field 'driveDetails'", ViewGroup.class);
    target.topSpeedTv = Utils.findRequiredViewAsType(source, R.id.top_speed_tv, "field 'topSpeedTv'", TextView.class);
    target.eventsCountTv = Utils.findRequiredViewAsType(source, R.id.events_tv, "field 'eventsCountTv'", TextView.class);
    target.eventsLabelTv = Utils.findRequiredViewAsType(source, R.id.events_label, "field 'eventsLabelTv'", TextView.class);
    target.crashDetectionStatusTv = Utils.findRequiredViewAsType(source, R.id.crash_detection_status_tv, "field 'crashDetectionStatusTv'", TextView.class);
    target.driveDetectionOffLayout = Utils.findRequiredViewAsType(source, R.id.drive_detection_off_layout, "field 'driveDetectionOffLayout'", ViewGroup.class);
    // The help icon field is bound from the info_iv id, so the layout must contain a view with
    // that id.
    target.driveDetectionOffHelp = Utils.findRequiredViewAsType(source, R.id.info_iv, "field 'driveDetectionOffHelp'", ImageView.class);
  }
}
