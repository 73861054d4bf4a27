/*
 * Looks up the cancel and join widgets by id in a source view and stores them on the target.
 * unbind clears both fields and may run only once.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class JoinConfirmationView_ViewBinding implements Unbinder {
  private JoinConfirmationView target;

  public JoinConfirmationView_ViewBinding(JoinConfirmationView target) {
    // With a single argument, the ids are looked up in the target view itself.
    this(target, target);
  }

  public JoinConfirmationView_ViewBinding(JoinConfirmationView target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancel'", TextView.class);
    target.join = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'join'", Button.class);
  }

  @Override
  public void unbind() {
    JoinConfirmationView target = this.target;
    // A second unbind throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.join = null;
  }
}
