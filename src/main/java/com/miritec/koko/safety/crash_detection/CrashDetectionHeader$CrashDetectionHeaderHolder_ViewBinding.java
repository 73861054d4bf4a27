/*
 * Binds the three views of a crash detection header holder from its item view and clears them
 * again on unbind.
 */
package com.miritec.koko.safety.crash_detection;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.miritec.koko.R2;

public class CrashDetectionHeader$CrashDetectionHeaderHolder_ViewBinding implements Unbinder {
  private CrashDetectionHeader.CrashDetectionHeaderHolder target;

  public CrashDetectionHeader$CrashDetectionHeaderHolder_ViewBinding(CrashDetectionHeader.CrashDetectionHeaderHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view has another type, so the
    // holder fields are never left null after construction.
    target.textView = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.list_header_text_view, "field 'textView'", TextView.class);
    target.textSecondaryView = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.list_header_text_secondary_view, "field 'textSecondaryView'", TextView.class);
    target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.container, "field 'container'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    CrashDetectionHeader.CrashDetectionHeaderHolder target = this.target;
    // The target is nulled before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.textSecondaryView = null;
    target.container = null;
  }
}
