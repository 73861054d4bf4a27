/*
 * Binds and unbinds SearchInputView's text field by looking it up under its id in a source view.
 */
package com.miritec.koko.places.search_input;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormViewWithCancel;

public class SearchInputView_ViewBinding implements Unbinder {
  private SearchInputView target;

  public SearchInputView_ViewBinding(SearchInputView target) {
    this(target, target);
  }

  public SearchInputView_ViewBinding(SearchInputView target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is missing or holds another view type.
    target.inputSuggestionEditText = Utils.findRequiredViewAsType(source, R.id.input_suggestion_edit_text, "field 'inputSuggestionEditText'", TextFieldFormViewWithCancel.class);
  }

  @Override
  public void unbind() {
    SearchInputView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputSuggestionEditText = null;
  }
}
