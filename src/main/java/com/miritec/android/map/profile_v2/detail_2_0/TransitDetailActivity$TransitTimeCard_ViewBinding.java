/*
 * Fills the time card's start-time, start-address, end-time and end-address fields from views
 * found under a source view, and nulls them on unbind. Each lookup throws if its id is absent or
 * is not a TextView. Unbind throws if it is repeated, because the first call clears the target
 * reference.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class TransitDetailActivity$TransitTimeCard_ViewBinding implements Unbinder {
  private TransitDetailActivity.TransitTimeCard target;

  public TransitDetailActivity$TransitTimeCard_ViewBinding(
      TransitDetailActivity.TransitTimeCard target, View source) {
    this.target = target;

    target.startTimeText = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeText'", TextView.class);
    target.startAddresText = Utils.findRequiredViewAsType(source, R.id.start_address_tv, "field 'startAddresText'", TextView.class);
    target.endTimeText = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'endTimeText'", TextView.class);
    target.endAddresText = Utils.findRequiredViewAsType(source, R.id.end_address_tv, "field 'endAddresText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local lets the field be cleared before the views are nulled, so the null check
    // above stops any repeat.
    TransitDetailActivity.TransitTimeCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTimeText = null;
    target.startAddresText = null;
    target.endTimeText = null;
    target.endAddresText = null;
  }
}
