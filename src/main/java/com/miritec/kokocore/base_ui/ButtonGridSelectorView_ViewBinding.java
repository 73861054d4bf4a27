/*
 * Binds the recycler view of a ButtonGridSelectorView and nulls it again on unbind. The
 * one-argument constructor uses the target view as its own search root. A second unbind throws,
 * because the target reference is cleared on the first call.
 */
package com.miritec.kokocore.base_ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class ButtonGridSelectorView_ViewBinding implements Unbinder {
  private ButtonGridSelectorView target;

  @UiThread
  public ButtonGridSelectorView_ViewBinding(ButtonGridSelectorView target) {
    this(target, target);
  }

  @UiThread
  public ButtonGridSelectorView_ViewBinding(ButtonGridSelectorView target, View source) {
    this.target = target;

    // Throws if source holds no RecyclerView with this id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.selector_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ButtonGridSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
