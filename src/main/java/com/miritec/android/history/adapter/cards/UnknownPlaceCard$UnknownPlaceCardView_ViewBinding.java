/*
 * Finds the address text, the event time text and the add-place-name button in an
 * UnknownPlaceCardView by resource id and stores them in its fields. Unbind nulls those fields.
 * The one-argument constructor searches the view itself, and the two-argument form searches a
 * separate source view.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class UnknownPlaceCard$UnknownPlaceCardView_ViewBinding implements Unbinder {
    /**
     * Non-null until the first unbind, which nulls it to mark the bindings as already cleared.
     */
    private UnknownPlaceCard.UnknownPlaceCardView target;

    public UnknownPlaceCard$UnknownPlaceCardView_ViewBinding(UnknownPlaceCard.UnknownPlaceCardView target) {
        this(target, target);
    }

    public UnknownPlaceCard$UnknownPlaceCardView_ViewBinding(UnknownPlaceCard.UnknownPlaceCardView target, View source) {
        this.target = target;

        target.address = Utils.findRequiredViewAsType(source, R.id.near_address_tv, "field 'address'", TextView.class);
        target.eventTime = Utils.findRequiredViewAsType(source, R.id.event_time_tv, "field 'eventTime'", TextView.class);
        target.addPlaceNameButton = Utils.findRequiredViewAsType(source, R.id.add_place_name_btn, "field 'addPlaceNameButton'", Button.class);
    }

    @Override
    public void unbind() {
        UnknownPlaceCard.UnknownPlaceCardView target = this.target;
        // A second unbind throws IllegalStateException instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.address = null;
        target.eventTime = null;
        target.addPlaceNameButton = null;
    }
}
