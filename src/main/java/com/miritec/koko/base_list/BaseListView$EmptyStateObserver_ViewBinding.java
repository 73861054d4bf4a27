package com.miritec.koko.base_list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R;

/**
 * Looks up each empty-state view by id in source and assigns it to the matching field of target.
 * bindEmptyState null-checks every one of these fields afterwards.
 */
public class BaseListView$EmptyStateObserver_ViewBinding implements Unbinder {
  private BaseListView.EmptyStateObserver target;

  public BaseListView$EmptyStateObserver_ViewBinding(BaseListView.EmptyStateObserver target,
      View source) {
    this.target = target;

    target.icon0 = butterknife.a.b_2.a(source, R.id.empty_state_icon0, "field 'icon0'", ImageView.class);
    target.icon1 = butterknife.a.b_2.a(source, R.id.empty_state_icon1, "field 'icon1'", ImageView.class);
    target.icon2 = butterknife.a.b_2.a(source, R.id.empty_state_icon2, "field 'icon2'", ImageView.class);
    target.title = butterknife.a.b_2.a(source, R.id.empty_state_title, "field 'title'", TextView.class);
    target.message = butterknife.a.b_2.a(source, R.id.empty_state_message, "field 'message'", TextView.class);
    target.resolutionButton = butterknife.a.b_2.a(source, R.id.empty_state_resolution_button, "field 'resolutionButton'", Button.class);
  }
}
