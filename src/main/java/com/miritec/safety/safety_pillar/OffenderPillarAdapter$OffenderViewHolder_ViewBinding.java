/*
 * Links an OffenderViewHolder's image, title and subtitle fields to the views with the same ids
 * inside the row view, and unbind sets those fields back to null.
 */
package com.miritec.safety.safety_pillar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.safety.R;

public class OffenderPillarAdapter$OffenderViewHolder_ViewBinding implements Unbinder {
  private OffenderPillarAdapter.OffenderViewHolder target;

  public OffenderPillarAdapter$OffenderViewHolder_ViewBinding(
      OffenderPillarAdapter.OffenderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the row or the view has another type, so the
    // row layout must provide all three views.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OffenderPillarAdapter.OffenderViewHolder target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.subtitle = null;
  }
}
