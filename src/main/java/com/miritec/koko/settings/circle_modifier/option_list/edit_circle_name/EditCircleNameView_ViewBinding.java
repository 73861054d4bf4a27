/*
 * Binds the edit_circle_name child of the view to its editCircleName field with ButterKnife and
 * clears it again on unbind. The one-argument constructor searches the target view itself.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class EditCircleNameView_ViewBinding implements Unbinder {
  private EditCircleNameView target;

  @UiThread
  public EditCircleNameView_ViewBinding(EditCircleNameView target) {
    this(target, target);
  }

  @UiThread
  public EditCircleNameView_ViewBinding(EditCircleNameView target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a TextFieldFormView.
    target.editCircleName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edit_circle_name, "field 'editCircleName'", TextFieldFormView.class);
  }

  @Override
  public void unbind() {
    EditCircleNameView target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCircleName = null;
  }
}
