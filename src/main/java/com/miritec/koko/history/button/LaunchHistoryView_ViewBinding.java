/*
 * Connects LaunchHistoryView to its layout: finds the required history_layout view, stores it in
 * the target's layout field, and routes its clicks to onClicked through a debouncing listener.
 * unbind clears the field and the click listener, and can succeed only once.
 */
package com.miritec.koko.history.button;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LaunchHistoryView_ViewBinding implements Unbinder {
  private LaunchHistoryView target;

  private View historyLayoutView;

  public LaunchHistoryView_ViewBinding(LaunchHistoryView target) {
    this(target, target);
  }

  public LaunchHistoryView_ViewBinding(final LaunchHistoryView target, View source) {
    this.target = target;

    View view;
    // Throws if the inflated hierarchy lacks history_layout, naming both the field and the method
    // in the message.
    view = Utils.findRequiredView(source, R.id.history_layout, "field 'layout' and method 'onClicked'");
    target.layout = Utils.castView(view, R.id.history_layout, "field 'layout'", FrameLayout.class);
    historyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LaunchHistoryView target = this.target;
    // A second unbind throws because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;

    historyLayoutView.setOnClickListener(null);
    historyLayoutView = null;
  }
}
