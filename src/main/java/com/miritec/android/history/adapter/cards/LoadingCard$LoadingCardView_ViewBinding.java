/*
 * Finds the loading spinner in a source view and stores it on a LoadingCardView, then nulls it on
 * unbind. The one-argument constructor uses the card as its own search root.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class LoadingCard$LoadingCardView_ViewBinding implements Unbinder {
  private LoadingCard.LoadingCardView target;

  public LoadingCard$LoadingCardView_ViewBinding(LoadingCard.LoadingCardView target) {
    this(target, target);
  }

  public LoadingCard$LoadingCardView_ViewBinding(LoadingCard.LoadingCardView target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a ProgressBar, naming the field in the error
    // message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoadingCard.LoadingCardView target = this.target;
    if (target == null) {
      return;
    }
    // Nulling target first makes later unbind calls stop at the null check.
    this.target = null;

    target.progressBar = null;
  }
}
