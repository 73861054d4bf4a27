/*
 * Binds the map view, radius view, marker image and seek bar of a BaseAddPlaceMapLayout by id, and
 * nulls them on unbind.
 */
package com.miritec.koko.places.add;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R2;
import com.miritec.kokocore.base_ui.CustomSeekBar;

public class BaseAddPlaceMapLayout_ViewBinding implements Unbinder {
  private BaseAddPlaceMapLayout target;

  /**
   * Uses the layout itself as the source view.
   */
  public BaseAddPlaceMapLayout_ViewBinding(BaseAddPlaceMapLayout target) {
    this(target, target);
  }

  public BaseAddPlaceMapLayout_ViewBinding(BaseAddPlaceMapLayout target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R2.id.map_view, "field 'mapView'", MapView.class);
    // radiusView is looked up as a plain View with no type check, because the layout only resizes
    // it.
    target.radiusView = Utils.findRequiredView(source, R2.id.place_radius, "field 'radiusView'");
    target.placeMarker = Utils.findRequiredViewAsType(source, R2.id.place_marker, "field 'placeMarker'", ImageView.class);
    // Each required lookup throws when the id is missing, and typed lookups also throw on a type
    // mismatch.
    target.customSeekBar = Utils.findRequiredViewAsType(source, R2.id.custom_seek_bar, "field 'customSeekBar'", CustomSeekBar.class);
  }

  @Override
  public void unbind() {
    BaseAddPlaceMapLayout target = this.target;
    // The target is cleared before the fields, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.radiusView = null;
    target.placeMarker = null;
    target.customSeekBar = null;
  }
}
