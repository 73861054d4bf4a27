/*
 * Binds the views of a BaseFueView.ViewHolder to the widgets found in a given source view, and
 * clears those fields again on unbind. The constructor looks up six ids and assigns each one, cast
 * to the expected widget type, to the matching holder field. Unbind nulls the same fields and can
 * run only once for each binding.
 */
package com.miritec.kokocore.base_ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class BaseFueView$ViewHolder_ViewBinding implements Unbinder {
  private BaseFueView.ViewHolder target;

  @UiThread
  public BaseFueView$ViewHolder_ViewBinding(BaseFueView.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source or has another type; the quoted string
    // names the field in that failure message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.avatarLogo = Utils.findRequiredViewAsType(source, R.id.avatar_logo, "field 'avatarLogo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextBtn'", Button.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'skipBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFueView.ViewHolder target = this.target;
    // A second unbind throws here, because the target reference is nulled just below on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.avatarLogo = null;
    target.title = null;
    target.container = null;
    target.nextBtn = null;
    target.skipBtn = null;
  }
}
