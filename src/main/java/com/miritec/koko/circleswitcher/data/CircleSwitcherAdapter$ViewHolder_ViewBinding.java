/*
 * Fills the five view fields of a CircleSwitcherAdapter.ViewHolder from its row view and clears
 * them again on unbind.
 */
package com.miritec.koko.circleswitcher.data;

import com.miritec.koko.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.GroupAvatarWithNumberView;

public class CircleSwitcherAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CircleSwitcherAdapter.ViewHolder target;

  public CircleSwitcherAdapter$ViewHolder_ViewBinding(CircleSwitcherAdapter.ViewHolder target,
      View source) {
    this.target = target;
    // Each required lookup throws when its id is missing from the row layout, with the quoted
    // field name in the message; the typed lookups also fail if the found view is not of the given
    // class.
    target.circleRow = Utils.findRequiredView(source, R.id.circle_row, "field 'circleRow'");
    target.circleAvatar = Utils.findRequiredViewAsType(source, R.id.circle_avatar, "field 'circleAvatar'", GroupAvatarWithNumberView.class);
    target.circleName = Utils.findRequiredViewAsType(source, R.id.circle_name, "field 'circleName'", TextView.class);
    target.selectionIndicator = Utils.findRequiredView(source, R.id.selection_indicator, "field 'selectionIndicator'");
    target.iconSelected = Utils.findRequiredView(source, R.id.ic_selected, "field 'iconSelected'");
  }

  // Releases the view references held by the bound holder
  @Override
  public void unbind() {
    if (target == null) {
      return;
    }
    target.circleRow = null;
    target.circleAvatar = null;
    target.circleName = null;
    target.selectionIndicator = null;
    target.iconSelected = null;
    // Clearing target makes a second unbind() return early at the null check.
    target = null;
  }
}
