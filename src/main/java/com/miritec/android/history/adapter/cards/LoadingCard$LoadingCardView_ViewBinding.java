package com.miritec.android.history.adapter.cards;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.android.history.HistoryR.HistoryIds;

/**
 * Fills and clears the bound spinner of a LoadingCardView.
 */
public class LoadingCard$LoadingCardView_ViewBinding implements Unbinder {
  private LoadingCard.LoadingCardView target;

  public LoadingCard$LoadingCardView_ViewBinding(LoadingCard.LoadingCardView target) {
    this(target, target);
  }

  /**
   * Throws at construction if the layout has no loading_spinner progress bar.
   */
  public LoadingCard$LoadingCardView_ViewBinding(LoadingCard.LoadingCardView target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, HistoryIds.loading_spinner, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoadingCard.LoadingCardView target = this.target;
    // Target is cleared on the first call, so later calls return here.
    if (target == null) {
      return;
    }
    this.target = null;

    target.progressBar = null;
  }
}
