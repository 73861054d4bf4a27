package com.miritec.android.history.adapter.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.android.history.HistoryR;

public class DriveReportCard$DriveReportCardView_ViewBinding implements Unbinder {
  private DriveReportCard.DriveReportCardView target;

  public DriveReportCard$DriveReportCardView_ViewBinding(DriveReportCard.DriveReportCardView target) {
    this(target, target);
  }

  /**
   * Only summaryView is set, from the view_summary_tv id within source.
   */
  public DriveReportCard$DriveReportCardView_ViewBinding(DriveReportCard.DriveReportCardView target,
      View source) {
    this.target = target;

    target.summaryView = Utils.b(source, HistoryR.HistoryIds.view_summary_tv, "field 'summaryView'", TextView.class);
  }
}
