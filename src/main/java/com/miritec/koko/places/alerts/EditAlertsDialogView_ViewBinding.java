/*
 * Butter Knife binder that fills the dialog's annotated view fields from a source view and clears
 * them on unbind. Each lookup is required, so a missing id or a wrong view type throws at bind
 * time, naming the field. unbind works once; a second call throws IllegalStateException.
 */
package com.miritec.koko.places.alerts;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class EditAlertsDialogView_ViewBinding implements Unbinder {
  private EditAlertsDialogView target;

  public EditAlertsDialogView_ViewBinding(EditAlertsDialogView target) {
    // Uses the dialog itself as the view hierarchy to search.
    this(target, target);
  }

  public EditAlertsDialogView_ViewBinding(EditAlertsDialogView target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.alertsRecyclerView = Utils.findRequiredViewAsType(source, R.id.alerts_recycler_view, "field 'alertsRecyclerView'", RecyclerView.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.btn_primary, "field 'doneButton'", Button.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.dialogContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'dialogContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditAlertsDialogView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at once.
    this.target = null;

    target.titleText = null;
    target.alertsRecyclerView = null;
    target.doneButton = null;
    target.progress = null;
    target.dialogContainer = null;
  }
}
