/*
 * Looks up the drive-details card's top-speed row and its four event rows under a source view and
 * stores them in the card's fields; unbind nulls them all. The four event rows are phone, speed,
 * brake and acceleration, each with a count text and an icon. Every lookup goes through
 * ButterKnife's required-view helper, so a missing id or a view of another type stops construction
 * with an exception naming the field. The binding must be unbound exactly once: the target is
 * dropped before the fields are cleared, so a repeated call throws.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class TransitDetailActivity$DriveDetailsCard_ViewBinding implements Unbinder {
  private TransitDetailActivity.DriveDetailsCard target;

  public TransitDetailActivity$DriveDetailsCard_ViewBinding(
      TransitDetailActivity.DriveDetailsCard target, View source) {
    this.target = target;

    // Lookups run in field order, and the first failure aborts the rest, leaving the earlier
    // fields already assigned.
    target.topSpeedLayout = Utils.findRequiredViewAsType(source, R.id.top_speed_layout, "field 'topSpeedLayout'", LinearLayout.class);
    target.topSpeedText = Utils.findRequiredViewAsType(source, R.id.top_speed_tv, "field 'topSpeedText'", TextView.class);
    target.speedUnitText = Utils.findRequiredViewAsType(source, R.id.speed_metric_tv, "field 'speedUnitText'", TextView.class);
    target.phoneEventCountText = Utils.findRequiredViewAsType(source, R.id.phone_events_tv, "field 'phoneEventCountText'", TextView.class);
    target.phoneEventImageView = Utils.findRequiredViewAsType(source, R.id.phone_event_iv, "field 'phoneEventImageView'", ImageView.class);
    target.speedEventCountText = Utils.findRequiredViewAsType(source, R.id.speed_events_tv, "field 'speedEventCountText'", TextView.class);
    target.speedEventImageView = Utils.findRequiredViewAsType(source, R.id.speed_event_iv, "field 'speedEventImageView'", ImageView.class);
    target.brakeEventCountText = Utils.findRequiredViewAsType(source, R.id.brake_events_tv, "field 'brakeEventCountText'", TextView.class);
    target.brakeEventImageView = Utils.findRequiredViewAsType(source, R.id.brake_event_iv, "field 'brakeEventImageView'", ImageView.class);
    target.accelEventCountText = Utils.findRequiredViewAsType(source, R.id.accel_events_tv, "field 'accelEventCountText'", TextView.class);
    target.accelEventImageView = Utils.findRequiredViewAsType(source, R.id.accel_event_iv, "field 'accelEventImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TransitDetailActivity.DriveDetailsCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every view field of the card is null, so the card's bind methods must not run
    // again without a new binding.
    target.topSpeedLayout = null;
    target.topSpeedText = null;
    target.speedUnitText = null;
    target.phoneEventCountText = null;
    target.phoneEventImageView = null;
    target.speedEventCountText = null;
    target.speedEventImageView = null;
    target.brakeEventCountText = null;
    target.brakeEventImageView = null;
    target.accelEventCountText = null;
    target.accelEventImageView = null;
  }
}
