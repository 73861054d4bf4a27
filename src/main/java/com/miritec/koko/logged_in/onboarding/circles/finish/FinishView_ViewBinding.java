/*
 * Connects a FinishView to its layout. It looks up the image, the text and the continue button by
 * id, stores the first two in the view's fields and routes button clicks to the view's onClick
 * through a debouncing listener. unbind reverses this and may be called only once.
 */
package com.miritec.koko.logged_in.onboarding.circles.finish;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class FinishView_ViewBinding implements Unbinder {
  private FinishView target;

  private View continueButton;

  public FinishView_ViewBinding(FinishView target) {
    // Uses the view itself as the root for the id lookups.
    this(target, target);
  }

  public FinishView_ViewBinding(final FinishView target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'onClick'");
    continueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FinishView target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    continueButton.setOnClickListener(null);
    continueButton = null;
  }
}
