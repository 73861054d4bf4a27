/*
 * Finds each bound view by id in the inflated layout, stores it in the MapOptionsView's fields,
 * wires the click handlers and resolves the two colours; unbind clears all of it. Required lookups
 * throw an exception naming the field or method if an id is missing or has the wrong type. Clicks
 * go through DebouncingOnClickListener, which ignores a click that arrives right after another
 * one, before calling the view's handler.
 */
package com.miritec.koko.map_options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.core.content.ContextCompat;

import com.miritec.koko.R2;

public class MapOptionsView_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind throws instead of repeating the cleanup.
   */
  private MapOptionsView target;

  /**
   * The clickable views are held separately so unbind can remove their listeners after the
   * target's fields are cleared.
   */
  private View viewBackgroundFade;

  private View viewBtnAuto;

  private View viewBtnStreet;

  private View viewBtnSatellite;

  private View viewCloseBtn;

  public MapOptionsView_ViewBinding(MapOptionsView target) {
    // Uses the view itself as the root for the lookups, which works because the layout is inflated
    // into it.
    this(target, target);
  }

  public MapOptionsView_ViewBinding(final MapOptionsView target, View source) {
    this.target = target;

    View view;
    target.mapOptionsContainer = Utils.findRequiredViewAsType(source, R2.id.map_options_container, "field 'mapOptionsContainer'", ViewGroup.class);
    // background_fade is both a field and a click target, so it is found once, cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R2.id.background_fade, "field 'backgroundFade' and method 'onCloseClick'");
    target.backgroundFade = Utils.castView(view, R2.id.background_fade, "field 'backgroundFade'", ViewGroup.class);
    viewBackgroundFade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    target.selectionView = Utils.findRequiredViewAsType(source, R2.id.selection_view, "field 'selectionView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R2.id.btnAuto, "field 'btnAuto' and method 'onAutoClick'");
    target.btnAuto = view;
    viewBtnAuto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAutoClick();
      }
    });
    // autoStreet and autoSatellite are stored as plain Views with no type check, since the view
    // only changes their alpha and scale.
    target.autoStreet = Utils.findRequiredView(source, R2.id.btnAutoStreet, "field 'autoStreet'");
    target.autoSatellite = Utils.findRequiredView(source, R2.id.btnAutoSatellite, "field 'autoSatellite'");
    target.ivAutoZoomArrows = Utils.findRequiredViewAsType(source, R2.id.ivAutoZoomArrows, "field 'ivAutoZoomArrows'", ImageView.class);
    target.tvAutoLabel = Utils.findRequiredViewAsType(source, R2.id.tvAutoLabel, "field 'tvAutoLabel'", TextView.class);
    view = Utils.findRequiredView(source, R2.id.btnStreet, "field 'btnStreet' and method 'onStreetClick'");
    target.btnStreet = view;
    viewBtnStreet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStreetClick();
      }
    });
    target.tvStreetLabel = Utils.findRequiredViewAsType(source, R2.id.tvStreetLabel, "field 'tvStreetLabel'", TextView.class);
    view = Utils.findRequiredView(source, R2.id.btnSatellite, "field 'btnSatellite' and method 'onSatelliteClick'");
    target.btnSatellite = view;
    viewBtnSatellite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSatelliteClick();
      }
    });
    target.tvSatelliteLabel = Utils.findRequiredViewAsType(source, R2.id.tvSatelliteLabel, "field 'tvSatelliteLabel'", TextView.class);
    // close_btn has no field; it is looked up only to attach the close handler.
    view = Utils.findRequiredView(source, R2.id.close_btn, "method 'onCloseClick'");
    viewCloseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });

    Context context = source.getContext();
    // Colours are resolved once at bind time from the source view's context and stored as ints for
    // setActiveMapMode.
    target.grape500Color = ContextCompat.getColor(context, R2.color.grape_500);
    target.grey700Color = ContextCompat.getColor(context, R2.color.grey_700);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapOptionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the cleanup, so any later call trips the IllegalStateException
    // check above.
    this.target = null;

    target.mapOptionsContainer = null;
    target.backgroundFade = null;
    target.selectionView = null;
    target.btnAuto = null;
    target.autoStreet = null;
    target.autoSatellite = null;
    target.ivAutoZoomArrows = null;
    target.tvAutoLabel = null;
    target.btnStreet = null;
    target.tvStreetLabel = null;
    target.btnSatellite = null;
    target.tvSatelliteLabel = null;

    // Removing the listeners drops each handler's reference to the target view.
    viewBackgroundFade.setOnClickListener(null);
    viewBackgroundFade = null;
    viewBtnAuto.setOnClickListener(null);
    viewBtnAuto = null;
    viewBtnStreet.setOnClickListener(null);
    viewBtnStreet = null;
    viewBtnSatellite.setOnClickListener(null);
    viewBtnSatellite = null;
    viewCloseBtn.setOnClickListener(null);
    viewCloseBtn = null;
  }
}
