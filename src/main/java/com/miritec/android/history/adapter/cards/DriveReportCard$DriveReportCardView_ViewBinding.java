/*
 * Butter Knife binding for DriveReportCardView. It finds the summary text view by id under the
 * source view and clears that field on unbind. The one-argument constructor searches the card view
 * itself.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class DriveReportCard$DriveReportCardView_ViewBinding implements Unbinder {
  private DriveReportCard.DriveReportCardView target;

  public DriveReportCard$DriveReportCardView_ViewBinding(DriveReportCard.DriveReportCardView target) {
    this(target, target);
  }

  public DriveReportCard$DriveReportCardView_ViewBinding(DriveReportCard.DriveReportCardView target,
      View source) {
    this.target = target;

    target.summaryView = Utils.findRequiredViewAsType(source, R.id.view_summary_tv, "field 'summaryView'", TextView.class);
  }

  @Override
  public void unbind() {
    DriveReportCard.DriveReportCardView target = this.target;
    // unbind works once; a second call throws because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summaryView = null;
  }
}
