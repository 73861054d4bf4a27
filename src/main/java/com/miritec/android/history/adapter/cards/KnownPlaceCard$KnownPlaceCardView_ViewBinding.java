/*
 * Looks up the icon, place text and event time views in a source view and assigns them to a
 * KnownPlaceCardView; unbind nulls all three. The one-argument constructor searches the card
 * itself, so its layout must be inflated first.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class KnownPlaceCard$KnownPlaceCardView_ViewBinding implements Unbinder {
  private KnownPlaceCard.KnownPlaceCardView target;

  public KnownPlaceCard$KnownPlaceCardView_ViewBinding(KnownPlaceCard.KnownPlaceCardView target) {
    this(target, target);
  }

  public KnownPlaceCard$KnownPlaceCardView_ViewBinding(KnownPlaceCard.KnownPlaceCardView target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has the wrong view type, and the quoted field
    // name appears in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon'", ImageView.class);
    target.atPlace = Utils.findRequiredViewAsType(source, R.id.at_place_tv, "field 'atPlace'", TextView.class);
    target.eventTime = Utils.findRequiredViewAsType(source, R.id.event_time_tv, "field 'eventTime'", TextView.class);
  }

  @Override
  public void unbind() {
    KnownPlaceCard.KnownPlaceCardView target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target before the fields means a second unbind returns early instead of repeating
    // the work.
    this.target = null;

    target.icon = null;
    target.atPlace = null;
    target.eventTime = null;
  }
}
