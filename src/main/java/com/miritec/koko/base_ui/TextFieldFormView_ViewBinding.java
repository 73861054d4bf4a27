/*
 * Binds the edit text, error text and icon of TextFieldFormView by id, and sets them back to null
 * in unbind.
 */
package com.miritec.koko.base_ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class TextFieldFormView_ViewBinding implements Unbinder {
  private TextFieldFormView target;

  /**
   * Uses the view as its own root for the id lookups.
   */
  public TextFieldFormView_ViewBinding(TextFieldFormView target) {
    this(target, target);
  }

  public TextFieldFormView_ViewBinding(TextFieldFormView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Works once only: target is nulled, so a second call throws.
    TextFieldFormView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.errorText = null;
    target.icon = null;
  }
}
