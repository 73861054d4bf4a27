/*
 * Binds the list view's carousel slot after the base binding has set up the inherited fields. The
 * one-argument constructor treats the view as its own source, and a view of the wrong type, or one
 * the layout lacks, fails at once.
 */
package com.miritec.koko.safety.crash_detection;

import android.view.View;
import android.widget.FrameLayout;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class CrashDetectionListView_ViewBinding extends BaseListView_ViewBinding {
  private CrashDetectionListView target;

  public CrashDetectionListView_ViewBinding(CrashDetectionListView target) {
    this(target, target);
  }

  public CrashDetectionListView_ViewBinding(CrashDetectionListView target, View source) {
    super(target, source);

    this.target = target;

    target.carouselView = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.crime_detection_carousel_view, "field 'carouselView'", FrameLayout.class);
  }
}
