/*
 * Connects LocateOnMapView's three fields to child views by id and routes options-button clicks to
 * onMapOptionsButtonClicked. The required lookups fail when an id or type does not match; unbind
 * clears the fields and the click listener.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R2;

public class LocateOnMapView_ViewBinding implements Unbinder {
  private LocateOnMapView target;

  private View mapOptionsView;

  public LocateOnMapView_ViewBinding(LocateOnMapView target) {
    // Uses the target view itself as the root for all lookups.
    this(target, target);
  }

  public LocateOnMapView_ViewBinding(final LocateOnMapView target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R2.id.map_view, "field 'mapView'", MapView.class);
    View view;
    view = Utils.findRequiredView(source, R2.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsButtonClicked'");
    target.mapOptionsButton = Utils.castView(view, R2.id.map_options_button, "field 'mapOptionsButton'", ImageView.class);
    // Kept so that unbind can remove the listener after the target's fields are cleared.
    mapOptionsView = view;
    // A debouncing listener suppresses rapid repeated clicks, so a quick double tap emits one
    // options click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapOptionsButtonClicked();
      }
    });
    target.nextButton = Utils.findRequiredViewAsType(source, R2.id.next_button, "field 'nextButton'", Button.class);
  }

  public void unbind() {
    LocateOnMapView target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.mapOptionsButton = null;
    target.nextButton = null;

    // Uses the saved view rather than the nulled field, which is already cleared above.
    mapOptionsView.setOnClickListener(null);
    mapOptionsView = null;
  }
}
