/*
 * Looks up the naming view's text field, save button and suggestions grid by id, assigns them to
 * the view's fields, and clears them again on unbind.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.kokocore.base_ui.ButtonGridSelectorView;

public class NameCircleView_ViewBinding implements Unbinder {
  private NameCircleView target;

  public NameCircleView_ViewBinding(NameCircleView target) {
    // Uses the view itself as the root to search.
    this(target, target);
  }

  public NameCircleView_ViewBinding(NameCircleView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type, naming the field in the
    // message.
    target.circleName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.circle_name_edit_text, "field 'circleName'", TextFieldFormView.class);
    target.saveButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'saveButton'", Button.class);
    target.suggestionsGrid = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.suggestions_grid, "field 'suggestionsGrid'", ButtonGridSelectorView.class);
  }

  @Override
  public void unbind() {
    NameCircleView target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleName = null;
    target.saveButton = null;
    target.suggestionsGrid = null;
  }
}
