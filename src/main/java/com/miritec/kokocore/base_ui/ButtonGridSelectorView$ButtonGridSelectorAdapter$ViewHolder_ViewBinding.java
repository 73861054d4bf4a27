/*
 * Binds the single text view of a grid item holder, found by the item id in the given source view,
 * and nulls it on unbind. Unbinding a second time throws, because the target reference is cleared
 * on the first call.
 */
package com.miritec.kokocore.base_ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class ButtonGridSelectorView$ButtonGridSelectorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ButtonGridSelectorView.ButtonGridSelectorAdapter.ViewHolder target;

  @UiThread
  public ButtonGridSelectorView$ButtonGridSelectorAdapter$ViewHolder_ViewBinding(ButtonGridSelectorView.ButtonGridSelectorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if source has no TextView with this id.
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ButtonGridSelectorView.ButtonGridSelectorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
  }
}
