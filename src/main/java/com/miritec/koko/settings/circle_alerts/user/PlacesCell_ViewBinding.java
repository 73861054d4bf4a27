/*
 * Binds and releases the info text view of a PlacesCell; the one-argument constructor searches the
 * cell itself for the view.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class PlacesCell_ViewBinding implements Unbinder {
  private PlacesCell target;

  public PlacesCell_ViewBinding(PlacesCell target) {
    this(target, target);
  }

  public PlacesCell_ViewBinding(PlacesCell target, View source) {
    this.target = target;

    target.info = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    PlacesCell target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
  }
}
