/*
 * Finds the time-period TextView in a source view and assigns it to a TimeLineCardView, then nulls
 * it on unbind. The one-argument constructor searches the card itself, so its layout must be
 * inflated first.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class TimeLineCard$TimeLineCardView_ViewBinding implements Unbinder {
  private TimeLineCard.TimeLineCardView target;

  public TimeLineCard$TimeLineCardView_ViewBinding(TimeLineCard.TimeLineCardView target) {
    this(target, target);
  }

  public TimeLineCard$TimeLineCardView_ViewBinding(TimeLineCard.TimeLineCardView target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView, and names the field in the error.
    target.timePeriod = Utils.findRequiredViewAsType(source, R.id.time_period_tv, "field 'timePeriod'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeLineCard.TimeLineCardView target = this.target;
    if (target == null) {
      return;
    }
    // Nulling target first makes any repeat unbind return at the check above.
    this.target = null;

    target.timePeriod = null;
  }
}
