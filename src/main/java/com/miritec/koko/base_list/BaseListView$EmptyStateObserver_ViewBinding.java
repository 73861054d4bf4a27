/*
 * Fills the six empty-state view fields of an EmptyStateObserver by looking up ids in the inflated
 * empty-state view, and sets them back to null on unbind. Every lookup is optional, so a layout
 * that lacks one of these views leaves that field null, and bindEmptyState checks for null before
 * using any of them.
 */
package com.miritec.koko.base_list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class BaseListView$EmptyStateObserver_ViewBinding implements Unbinder {
  private BaseListView.EmptyStateObserver target;

  public BaseListView$EmptyStateObserver_ViewBinding(BaseListView.EmptyStateObserver target,
      View source) {
    this.target = target;

    target.icon0 = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_icon0, "field 'icon0'", ImageView.class);
    target.icon1 = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_icon1, "field 'icon1'", ImageView.class);
    target.icon2 = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_icon2, "field 'icon2'", ImageView.class);
    target.title = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_title, "field 'title'", TextView.class);
    target.message = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_message, "field 'message'", TextView.class);
    target.resolutionButton = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.empty_state_resolution_button, "field 'resolutionButton'", Button.class);
  }

  @Override
  public void unbind() {
    BaseListView.EmptyStateObserver target = this.target;
    // A second unbind throws, because the first call drops the target before it clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon0 = null;
    target.icon1 = null;
    target.icon2 = null;
    target.title = null;
    target.message = null;
    target.resolutionButton = null;
  }
}
