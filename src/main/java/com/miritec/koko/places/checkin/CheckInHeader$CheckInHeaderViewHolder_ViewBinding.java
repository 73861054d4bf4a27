/*
 * Binds the header and attribution TextViews of a CheckInHeaderViewHolder to views found by id in
 * the source view, and clears them again on unbind.
 */
package com.miritec.koko.places.checkin;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class CheckInHeader$CheckInHeaderViewHolder_ViewBinding implements Unbinder {
  private CheckInHeader.CheckInHeaderViewHolder target;

  public CheckInHeader$CheckInHeaderViewHolder_ViewBinding(
      CheckInHeader.CheckInHeaderViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view is not a TextView; the quoted
    // field name is used in that error message.
    target.attribution = Utils.findRequiredViewAsType(source, R.id.attribution, "field 'attribution'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckInHeader.CheckInHeaderViewHolder target = this.target;
    // Unbind may run only once; a second call throws because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attribution = null;
    target.header = null;
  }
}
