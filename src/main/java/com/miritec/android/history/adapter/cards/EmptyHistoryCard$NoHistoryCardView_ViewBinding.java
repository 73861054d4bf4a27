/*
 * Butter Knife binding for NoHistoryCardView. It finds the empty-state message view by id under
 * the source view and clears that field on unbind. The one-argument constructor uses the card view
 * as its own lookup root.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class EmptyHistoryCard$NoHistoryCardView_ViewBinding implements Unbinder {
  private EmptyHistoryCard.NoHistoryCardView target;

  public EmptyHistoryCard$NoHistoryCardView_ViewBinding(EmptyHistoryCard.NoHistoryCardView target) {
    this(target, target);
  }

  public EmptyHistoryCard$NoHistoryCardView_ViewBinding(EmptyHistoryCard.NoHistoryCardView target,
      View source) {
    this.target = target;

    target.message = Utils.findRequiredViewAsType(source, R.id.empty_state_message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyHistoryCard.NoHistoryCardView target = this.target;
    // unbind works once; calling it again throws because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
  }
}
