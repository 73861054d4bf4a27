/*
 * Butter Knife view binding for the activity's nested WeekSelectorCard. The constructor finds the
 * two arrow buttons and the week label in source, stores them on the target and attaches debounced
 * click listeners that call the card's forward and back handlers. unbind reverses all of it and
 * may run only once per binding.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class DriveReportActivity$WeekSelectorCard_ViewBinding implements Unbinder {
  private DriveReportActivity.WeekSelectorCard target;

  private View forwardView;

  private View backwardView;

  public DriveReportActivity$WeekSelectorCard_ViewBinding(final DriveReportActivity.WeekSelectorCard target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string is used in
    // that error message.
    view = Utils.findRequiredView(source, R.id.right_arrow_iv, "field 'forwardIcon' and method 'forwardWeekClicked'");
    target.forwardIcon = Utils.castView(view, R.id.right_arrow_iv, "field 'forwardIcon'", ImageButton.class);
    // Kept so unbind can detach the listener later.
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forwardWeekClicked();
      }
    });
    // Same steps as the forward arrow, wired to backWeekClicked.
    view = Utils.findRequiredView(source, R.id.left_arrow_iv, "field 'backwardsIcon' and method 'backWeekClicked'");
    target.backwardsIcon = Utils.castView(view, R.id.left_arrow_iv, "field 'backwardsIcon'", ImageButton.class);
    backwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backWeekClicked();
      }
    });
    target.weekText = Utils.findRequiredViewAsType(source, R.id.week_tv, "field 'weekText'", TextView.class);
  }

  @Override
  public void unbind() {
    DriveReportActivity.WeekSelectorCard target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forwardIcon = null;
    target.backwardsIcon = null;
    target.weekText = null;

    // Clearing the listeners drops the anonymous listeners that capture target, so the views no
    // longer reach the card.
    forwardView.setOnClickListener(null);
    forwardView = null;
    backwardView.setOnClickListener(null);
    backwardView = null;
  }
}
