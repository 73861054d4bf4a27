/*
 * Binds BaseListView's three view fields to views found by id under a source view and clears them
 * on unbind; the one-argument constructor searches the view itself. The RecyclerView is required,
 * so binding throws if it is missing, while the other two fields stay null when their views are
 * absent.
 */
package com.miritec.koko.base_list;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.miritec.koko.R;
import com.miritec.kokocore.base_ui.CustomNestedScrollView;

public class BaseListView_ViewBinding implements Unbinder {
  private BaseListView target;

  public BaseListView_ViewBinding(BaseListView target) {
    this(target, target);
  }

  public BaseListView_ViewBinding(BaseListView target, View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = butterknife.internal.Utils.findOptionalViewAsType(source, android.R.id.empty, "field 'emptyView'", ViewStub.class);
    target.customNestedScrollView = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.custom_nested_scroll_view, "field 'customNestedScrollView'", CustomNestedScrollView.class);
  }

  @Override
  public void unbind() {
    BaseListView target = this.target;
    // A second unbind throws, because the target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.customNestedScrollView = null;
  }
}
