/*
 * ButterKnife binding that finds the two info text views and the delete button in a source view,
 * routes button clicks to onDeleteAccountClick, and undoes all of this in unbind.
 */
package com.miritec.koko.settings.delete_account;

import android.view.View;
import android.widget.TextView;

import com.miritec.koko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeleteAccountView_ViewBinding implements Unbinder {
  private DeleteAccountView target;

  private View deleteAccountButton;

  public DeleteAccountView_ViewBinding(DeleteAccountView target) {
    // Uses the view itself as the source to search for child views.
    this(target, target);
  }

  public DeleteAccountView_ViewBinding(DeleteAccountView target, View source) {
    this.target = target;

    target.additionalInfoHeadText = Utils.findRequiredViewAsType(source, R.id.additional_info_head, "field 'additionalInfoHeadText'", TextView.class);
    target.additionalInfoText = Utils.findRequiredViewAsType(source, R.id.additional_info, "field 'additionalInfoText'", TextView.class);
    View view;
    // A missing button or text view makes these lookups throw, naming the field or method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.delete_account_button, "method 'onDeleteAccountClick'");
    deleteAccountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteAccountClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteAccountView target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    target.additionalInfoHeadText = null;
    target.additionalInfoText = null;

    // Removes the listener so the button no longer holds a reference back to the target view.
    deleteAccountButton.setOnClickListener(null);
    deleteAccountButton = null;
  }
}
