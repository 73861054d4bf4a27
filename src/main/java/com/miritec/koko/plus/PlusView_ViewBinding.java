/*
 * Looks up PlusView's seven button fields by id inside a root view, and clears them again on
 * unbind.
 */
package com.miritec.koko.plus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class PlusView_ViewBinding implements Unbinder {
  private PlusView target;

  public PlusView_ViewBinding(PlusView target) {
    // Uses the PlusView itself as the root to search.
    this(target, target);
  }

  public PlusView_ViewBinding(PlusView target, View view) {
    this.target = target;
    // findRequiredView throws an IllegalStateException naming the field when the id is missing, so
    // every button must exist in the inflated layout.
    target.addPlaceButt = Utils.findRequiredView(view, R.id.butt_add_place, "field 'addPlaceButt'");
    target.inviteButt = Utils.findRequiredView(view, R.id.butt_invite, "field 'inviteButt'");
    target.checkinButt = Utils.findRequiredView(view, R.id.butt_checkin, "field 'checkinButt'");
    target.helpAlertButt = Utils.findRequiredView(view, R.id.butt_help_alert, "field 'helpAlertButt'");
    target.addCircleButt = Utils.findRequiredView(view, R.id.butt_add_circle, "field 'addCircleButt'");
    target.plusButt = Utils.findRequiredView(view, R.id.butt_plus, "field 'plusButt'");
    target.loveNoteButt = Utils.findRequiredView(view, R.id.butt_love_note, "field 'loveNoteButt'");
  }

  @Override
  public void unbind() {
    PlusView target = this.target;
    // Unbinding twice throws, because the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addPlaceButt = null;
    target.inviteButt = null;
    target.checkinButt = null;
    target.helpAlertButt = null;
    target.addCircleButt = null;
    target.plusButt = null;
    target.loveNoteButt = null;
  }
}
