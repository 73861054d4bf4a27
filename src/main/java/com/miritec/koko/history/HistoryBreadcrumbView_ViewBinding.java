/*
 * Connects HistoryBreadcrumbView's annotated fields to the child views with matching IDs and
 * routes clicks on the back, forward and map options buttons to the view's handler methods. Each
 * lookup is required: if an ID is missing from the layout, binding fails with a message naming the
 * field, instead of leaving the field null. unbind reverses this by nulling the target's fields
 * and removing the three click listeners, and it can run only once.
 */
package com.miritec.koko.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R;

public class HistoryBreadcrumbView_ViewBinding implements Unbinder {
  private HistoryBreadcrumbView target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the target's fields
   * have been cleared.
   */
  private View viewDayBackButton;

  private View viewMapOptionsButton;

  private View viewDayForwardButton;

  /**
   * The target itself is the root that the child views are searched in.
   */
  public HistoryBreadcrumbView_ViewBinding(HistoryBreadcrumbView target) {
    this(target, target);
  }

  public HistoryBreadcrumbView_ViewBinding(final HistoryBreadcrumbView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.day_back_button, "field 'dayBackButton' and method 'onHistoryBackTimeClick'");
    target.dayBackButton = Utils.castView(view, R.id.day_back_button, "field 'dayBackButton'", ImageView.class);
    viewDayBackButton = view;
    // The debouncing listener ignores further clicks that arrive in quick succession before
    // calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryBackTimeClick();
      }
    });
    target.dateHeader = Utils.findRequiredViewAsType(source, R.id.txt_top_bar, "field 'dateHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.day_forward_button, "field 'dayForwardButton' and method 'onHistoryForwardTimeClick'");
    target.dayForwardButton = Utils.castView(view, R.id.day_forward_button, "field 'dayForwardButton'", ImageView.class);
    viewDayForwardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryForwardTimeClick();
      }
    });
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
    target.emptyStateView = Utils.findRequiredView(source, R.id.empty_state, "field 'emptyStateView'");
    target.emptyStateMessage = Utils.findRequiredViewAsType(source, R.id.empty_state_message, "field 'emptyStateMessage'", TextView.class);
    target.periodSelector = Utils.findRequiredViewAsType(source, R.id.period_selector, "field 'periodSelector'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
    target.mapOptionsButton = Utils.castView(view, R.id.map_options_button, "field 'mapOptionsButton'", ImageView.class);
    viewMapOptionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapOptionsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryBreadcrumbView target = this.target;
    // A second unbind fails, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayBackButton = null;
    target.dateHeader = null;
    target.dayForwardButton = null;
    target.mapView = null;
    target.emptyStateView = null;
    target.emptyStateMessage = null;
    target.periodSelector = null;
    target.mapOptionsButton = null;

    // Removing the listeners means later clicks no longer reach the view through this binding.
    viewDayBackButton.setOnClickListener(null);
    viewDayBackButton = null;
    viewMapOptionsButton.setOnClickListener(null);
    viewMapOptionsButton = null;
    viewDayForwardButton.setOnClickListener(null);
    viewDayForwardButton = null;
  }
}
