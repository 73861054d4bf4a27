/*
 * Binds SafetyDetailView's image, title, subtitle and description fields to views found by id
 * under a source view, and unbind clears them again. findRequiredViewAsType fails, naming the
 * field, if an id is missing or the view has the wrong type. The one-argument constructor uses the
 * target itself as the source.
 */
package com.miritec.koko.safety.crime_offender_report.crime_offender_details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class SafetyDetailView_ViewBinding implements Unbinder {
  private SafetyDetailView target;

  public SafetyDetailView_ViewBinding(SafetyDetailView target) {
    this(target, target);
  }

  public SafetyDetailView_ViewBinding(SafetyDetailView target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.safety_detail_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.safety_detail_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.safety_detail_subtitle, "field 'subtitle'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.safety_detail_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    SafetyDetailView target = this.target;
    // The target field doubles as the bound flag, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.description = null;
  }
}
