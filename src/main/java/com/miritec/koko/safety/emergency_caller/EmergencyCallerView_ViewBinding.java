/*
 * Wires EmergencyCallerView to its layout. The constructor looks up the countdown text and ten
 * circle views by id under a source view, each required to exist. It also sets a debouncing click
 * listener on the cancel button that calls onClickCancel. unbind nulls those fields, removes the
 * listener, drops the button reference and may run only once; the one-argument constructor uses
 * the view itself as the source.
 */
package com.miritec.koko.safety.emergency_caller;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class EmergencyCallerView_ViewBinding implements Unbinder {
  private EmergencyCallerView target;

  private View cancelButtonView;

  public EmergencyCallerView_ViewBinding(EmergencyCallerView target) {
    this(target, target);
  }

  public EmergencyCallerView_ViewBinding(final EmergencyCallerView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks that countdown is a TextView; the circles only need to
    // exist, so findRequiredView returns plain Views.
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", TextView.class);
    target.animatingCircle1 = Utils.findRequiredView(source, R.id.animating_circle_1, "field 'animatingCircle1'");
    target.animatingCircle2 = Utils.findRequiredView(source, R.id.animating_circle_2, "field 'animatingCircle2'");
    target.animatingCircle3 = Utils.findRequiredView(source, R.id.animating_circle_3, "field 'animatingCircle3'");
    target.animatingCircle4 = Utils.findRequiredView(source, R.id.animating_circle_4, "field 'animatingCircle4'");
    target.animatingCircle5 = Utils.findRequiredView(source, R.id.animating_circle_5, "field 'animatingCircle5'");
    target.animatingCircle6 = Utils.findRequiredView(source, R.id.animating_circle_6, "field 'animatingCircle6'");
    target.animatingCircle7 = Utils.findRequiredView(source, R.id.animating_circle_7, "field 'animatingCircle7'");
    target.animatingCircle8 = Utils.findRequiredView(source, R.id.animating_circle_8, "field 'animatingCircle8'");
    target.animatingCircle9 = Utils.findRequiredView(source, R.id.animating_circle_9, "field 'animatingCircle9'");
    target.animatingCircle10 = Utils.findRequiredView(source, R.id.animating_circle_10, "field 'animatingCircle10'");
    // The description names the method, so a missing cancel_button reports which click handler
    // could not be bound.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onClickCancel'");
    // Kept so unbind can remove the listener, since the button is not a field of the target.
    cancelButtonView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // quick double tap reaches onClickCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCancel(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    EmergencyCallerView target = this.target;
    // The target field doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countdown = null;
    target.animatingCircle1 = null;
    target.animatingCircle2 = null;
    target.animatingCircle3 = null;
    target.animatingCircle4 = null;
    target.animatingCircle5 = null;
    target.animatingCircle6 = null;
    target.animatingCircle7 = null;
    target.animatingCircle8 = null;
    target.animatingCircle9 = null;
    target.animatingCircle10 = null;
    // Removing the listener keeps the button from calling into a target whose fields are now null.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
