/*
 * Looks up the header TextView and the ProfileCell in a source view and assigns them to a
 * MemberCardView; unbind nulls both. The one-argument constructor searches the card itself, so
 * inflation must come first.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.profile_cell.ProfileCell;

public class MemberCard$MemberCardView_ViewBinding implements Unbinder {
  private MemberCard.MemberCardView target;

  public MemberCard$MemberCardView_ViewBinding(MemberCard.MemberCardView target) {
    this(target, target);
  }

  public MemberCard$MemberCardView_ViewBinding(MemberCard.MemberCardView target, View source) {
    this.target = target;

    // These assignments reach package-private fields, which is why this class sits in the same
    // package as the card.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_tv, "field 'headerView'", TextView.class);
    // Throws if the id is missing or the view is not a ProfileCell, naming the field in the error.
    target.profileCell = Utils.findRequiredViewAsType(source, R.id.profile_cell_view, "field 'profileCell'", ProfileCell.class);
  }

  @Override
  public void unbind() {
    MemberCard.MemberCardView target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target before the fields makes repeated unbind calls return early.
    this.target = null;

    target.headerView = null;
    target.profileCell = null;
  }
}
