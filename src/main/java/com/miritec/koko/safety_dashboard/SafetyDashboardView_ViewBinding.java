/*
 * Connects SafetyDashboardView's three @BindView fields to the child views that have matching ids,
 * and clears them again. The constructor looks each id up under the source view and casts the
 * result to the field's type. Utils.findRequiredViewAsType throws if an id is missing or has the
 * wrong type, and the quoted field name appears in the message. unbind sets the fields back to
 * null.
 */
package com.miritec.koko.safety_dashboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewBottom;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewTop;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardTooltipView;

public class SafetyDashboardView_ViewBinding implements Unbinder {
  private SafetyDashboardView target;

  public SafetyDashboardView_ViewBinding(SafetyDashboardView target) {
    // The single-argument form uses the view itself as the root for the id lookups.
    this(target, target);
  }

  public SafetyDashboardView_ViewBinding(SafetyDashboardView target, View source) {
    this.target = target;

    target.safetyDashboardFeedViewTop = Utils.findRequiredViewAsType(source, R.id.safety_dashboard_feed_view_top, "field 'safetyDashboardFeedViewTop'", SafetyDashboardFeedViewTop.class);
    target.safetyDashboardFeedViewBottom = Utils.findRequiredViewAsType(source, R.id.safety_dashboard_feed_view_bottom, "field 'safetyDashboardFeedViewBottom'", SafetyDashboardFeedViewBottom.class);
    target.safetyDashboardTooltip = Utils.findRequiredViewAsType(source, R.id.safety_dashboard_tooltip, "field 'safetyDashboardTooltip'", SafetyDashboardTooltipView.class);
  }

  @Override
  public void unbind() {
    SafetyDashboardView target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.safetyDashboardFeedViewTop = null;
    target.safetyDashboardFeedViewBottom = null;
    target.safetyDashboardTooltip = null;
  }
}
