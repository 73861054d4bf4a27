/*
 * Binds MapViewLite's mapView field to the lite_map view under a source view and fails, naming the
 * field, if that view is missing or is not a MapView. unbind nulls the field and throws if it is
 * called a second time.
 */
package com.miritec.koko.safety.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R;

public class MapViewLite_ViewBinding implements Unbinder {
  private MapViewLite target;

  public MapViewLite_ViewBinding(com.miritec.koko.safety.dialog.MapViewLite target) {
    this(target, target);
  }

  public MapViewLite_ViewBinding(com.miritec.koko.safety.dialog.MapViewLite target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.lite_map, "field 'mapView'", MapView.class);
  }

  @Override
  public void unbind() {
    MapViewLite target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
  }
}
