package com.miritec.android.history.adapter.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.android.history.HistoryR;

public class EmptyHistoryCard$NoHistoryCardView_ViewBinding implements Unbinder {
  private EmptyHistoryCard.NoHistoryCardView target;

  public EmptyHistoryCard$NoHistoryCardView_ViewBinding(EmptyHistoryCard.NoHistoryCardView target) {
    this(target, target);
  }

  /**
   * Only message is set, from the empty_state_message id within source.
   */
  public EmptyHistoryCard$NoHistoryCardView_ViewBinding(EmptyHistoryCard.NoHistoryCardView target,
      View source) {
    this.target = target;

    target.message = Utils.b(source, HistoryR.HistoryIds.empty_state_message, "field 'message'", TextView.class);
  }
}
