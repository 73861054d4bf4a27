/*
 * Binds the label text view and the seek bar inside a CustomSeekBar and nulls both on unbind. The
 * one-argument constructor uses the view itself as search root, each lookup throws when its id is
 * missing or has another type, and a second unbind throws since the target is already cleared.
 */
package com.miritec.kokocore.base_ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class CustomSeekBar_ViewBinding implements Unbinder {
  private CustomSeekBar target;

  @UiThread
  public CustomSeekBar_ViewBinding(CustomSeekBar target) {
    this(target, target);
  }

  @UiThread
  public CustomSeekBar_ViewBinding(CustomSeekBar target, View source) {
    this.target = target;

    target.seekBarTextView = Utils.findRequiredViewAsType(source, R.id.seek_bar_text_view, "field 'seekBarTextView'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", AppCompatSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomSeekBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBarTextView = null;
    target.seekBar = null;
  }
}
