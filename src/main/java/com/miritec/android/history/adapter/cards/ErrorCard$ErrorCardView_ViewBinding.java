/*
 * Looks up the error message TextView inside a source view and stores it on an ErrorCardView, then
 * clears that field again on unbind. The one-argument constructor searches the card itself, so the
 * card's layout must already be inflated before binding.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class ErrorCard$ErrorCardView_ViewBinding implements Unbinder {
  private ErrorCard.ErrorCardView target;

  public ErrorCard$ErrorCardView_ViewBinding(ErrorCard.ErrorCardView target) {
    this(target, target);
  }

  public ErrorCard$ErrorCardView_ViewBinding(ErrorCard.ErrorCardView target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it is not a TextView; the quoted field name goes
    // into that error message.
    target.errorMessageView = Utils.findRequiredViewAsType(source, R.id.error_message_tv, "field 'errorMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorCard.ErrorCardView target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes any later unbind call return at the null check.
    this.target = null;

    target.errorMessageView = null;
  }
}
