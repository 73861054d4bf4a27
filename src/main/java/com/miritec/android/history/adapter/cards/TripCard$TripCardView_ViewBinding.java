/*
 * Looks up each child view of a TripCardView by resource id and stores it in the view's public
 * field, then clears those fields again on unbind. The one-argument constructor uses the view
 * itself as the search root. The two-argument form searches a separate source view but writes into
 * the target. Required lookups fail with an error that names the field when a view is missing or
 * has the wrong type.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

public class TripCard$TripCardView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. The null value is what marks the bindings
     * as already cleared.
     */
    private TripCard.TripCardView target;

    public TripCard$TripCardView_ViewBinding(TripCard.TripCardView target) {
        this(target, target);
    }

    public TripCard$TripCardView_ViewBinding(TripCard.TripCardView target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon'", ImageView.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distance'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.event_time_tv, "field 'time'", TextView.class);
        target.map = Utils.findRequiredViewAsType(source, R.id.lite_map, "field 'map'", MapView.class);
        target.lowBattMessage = Utils.findRequiredViewAsType(source, R.id.low_batt_layout, "field 'lowBattMessage'", ViewGroup.class);
        target.lowBattImage = Utils.findRequiredViewAsType(source, R.id.low_batt_iv, "field 'lowBattImage'", ImageView.class);

        // These two views are used only for visibility, so they are looked up as plain Views with
        // no cast.
        target.inTransitBottomMargin = Utils.findRequiredView(source, R.id.in_transit_bottom_margin, "field 'inTransitBottomMargin'");
        target.historyCardLineDivider = Utils.findRequiredView(source, R.id.history_card_line_divider, "field 'historyCardLineDivider'");
    }

    @Override
    public void unbind() {
        TripCard.TripCardView target = this.target;
        // Unbind works only once. A second call throws IllegalStateException because target was
        // nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.distance = null;
        target.time = null;
        target.map = null;

        target.lowBattMessage = null;
        target.lowBattImage = null;

        target.inTransitBottomMargin = null;
        target.historyCardLineDivider = null;
    }
}
