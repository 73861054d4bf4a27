/*
 * Looks up each view of a SafetyPillar by id and assigns it to the matching field of the target.
 * It fails with an exception naming the field if a required view is absent or has the wrong type.
 * The one-argument constructor uses the target itself as the source view. unbind nulls every bound
 * field once and throws IllegalStateException if called again.
 */
package com.miritec.safety.safety_pillar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.safety.R;

public class SafetyPillar_ViewBinding implements Unbinder {
  private SafetyPillar target;

  @UiThread
  public SafetyPillar_ViewBinding(SafetyPillar target) {
    this(target, target);
  }

  public SafetyPillar_ViewBinding(SafetyPillar target, View source) {
    this.target = target;

    // Typed lookups cast to the listed class, while plain lookups keep View. The no-data fields
    // use the generic ids image1 to image3, title and description, and the first match under
    // source is taken.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", SafetyPillarRecyclerView.class);
    target.pillarTitle = Utils.findRequiredViewAsType(source, R.id.pillar_title, "field 'pillarTitle'", TextView.class);
    target.pillarNavLeft = Utils.findRequiredView(source, R.id.pillar_nav_left, "field 'pillarNavLeft'");
    target.pillarNavRight = Utils.findRequiredView(source, R.id.pillar_nav_right, "field 'pillarNavRight'");
    target.pillarHeaderView = Utils.findRequiredView(source, R.id.header_view, "field 'pillarHeaderView'");
    target.pillarHeaderText = Utils.findRequiredViewAsType(source, R.id.pillar_header_text, "field 'pillarHeaderText'", TextView.class);
    target.noDataView = Utils.findRequiredViewAsType(source, R.id.no_data_view, "field 'noDataView'", LinearLayout.class);
    target.noDataImage1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'noDataImage1'", ImageView.class);
    target.noDataImage2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'noDataImage2'", ImageView.class);
    target.noDataImage3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'noDataImage3'", ImageView.class);
    target.noDataTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'noDataTitle'", TextView.class);
    target.noDataDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'noDataDescription'", TextView.class);
    target.emptyPillar = Utils.findRequiredView(source, R.id.empty_pillar, "field 'emptyPillar'");
  }

  /**
   * An override must call super so these fields are cleared; target is nulled first, so a second
   * call fails.
   */
  @CallSuper
  @Override
  public void unbind() {
    SafetyPillar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.pillarTitle = null;
    target.pillarNavLeft = null;
    target.pillarNavRight = null;
    target.pillarHeaderView = null;
    target.pillarHeaderText = null;
    target.noDataView = null;
    target.noDataImage1 = null;
    target.noDataImage2 = null;
    target.noDataImage3 = null;
    target.noDataTitle = null;
    target.noDataDescription = null;
    target.emptyPillar = null;
  }
}
