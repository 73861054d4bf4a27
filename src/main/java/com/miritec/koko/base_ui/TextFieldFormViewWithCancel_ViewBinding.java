/*
 * Binds the search edit text and cancel button of TextFieldFormViewWithCancel by id, and sets them
 * back to null in unbind.
 */
package com.miritec.koko.base_ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class TextFieldFormViewWithCancel_ViewBinding implements Unbinder {
  private TextFieldFormViewWithCancel target;

  /**
   * Uses the view as its own root for the id lookups.
   */
  public TextFieldFormViewWithCancel_ViewBinding(TextFieldFormViewWithCancel target) {
    this(target, target);
  }

  public TextFieldFormViewWithCancel_ViewBinding(TextFieldFormViewWithCancel target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type; the string names the field in
    // that error.
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    target.cancelImageButton = Utils.findRequiredViewAsType(source, R.id.cancel_image_button, "field 'cancelImageButton'", ImageButton.class);
  }

  /**
   * Works once only: target is nulled, so a second call throws.
   */
  @Override
  public void unbind() {
    TextFieldFormViewWithCancel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEditText = null;
    target.cancelImageButton = null;
  }
}
