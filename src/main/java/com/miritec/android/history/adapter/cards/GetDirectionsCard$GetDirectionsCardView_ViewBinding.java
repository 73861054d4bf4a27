/*
 * Finds the ETA TextView in a source view and assigns it to a GetDirectionsCardView, and nulls it
 * again on unbind. The one-argument constructor uses the card as its own search root.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class GetDirectionsCard$GetDirectionsCardView_ViewBinding implements Unbinder {
  private GetDirectionsCard.GetDirectionsCardView target;

  public GetDirectionsCard$GetDirectionsCardView_ViewBinding(
      GetDirectionsCard.GetDirectionsCardView target) {
    this(target, target);
  }

  public GetDirectionsCard$GetDirectionsCardView_ViewBinding(
      GetDirectionsCard.GetDirectionsCardView target, View source) {
    this.target = target;
    // Throws if the id is missing or the view is not a TextView, naming the field in the error.
    target.eta = Utils.findRequiredViewAsType(source, R.id.eta_tv, "field 'eta'", TextView.class);
  }

  @Override
  public void unbind() {
    GetDirectionsCard.GetDirectionsCardView target = this.target;
    if (target == null) {
      return;
    }
    // Nulling target first turns every later unbind call into an early return.
    this.target = null;

    target.eta = null;
  }
}
