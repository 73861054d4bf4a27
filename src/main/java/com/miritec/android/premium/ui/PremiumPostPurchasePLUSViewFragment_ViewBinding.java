/*
 * Connects the page fragment to its inflated view. It assigns five view fields by id and routes
 * taps on the next and close views to onNext and onClose. It also keeps those two views so unbind
 * can detach their click listeners. After unbind both the fragment fields and its own references
 * are null, and a second unbind throws.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumPostPurchasePLUSViewFragment_ViewBinding implements Unbinder {
  private PremiumPostPurchasePLUSViewFragment target;

  /**
   * Kept only so unbind can remove the click listener it set on this view.
   */
  private View nextButtonView;

  private View dismissTopView;

  public PremiumPostPurchasePLUSViewFragment_ViewBinding(
      final PremiumPostPurchasePLUSViewFragment target, View source) {
    this.target = target;

    View view;
    target.topImage = Utils.findRequiredViewAsType(source, R.id.image_background, "field 'topImage'", ImageView.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.body_text, "field 'messageText'", TextView.class);
    // The next button is looked up as a plain View first, so the same view can be cast into the
    // field and also get the click listener.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNext'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous one is handled, so a
    // quick double tap does not call onNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNext();
      }
    });
    // The close view gets the same lookup, cast and debounced click handling as the next button.
    view = Utils.findRequiredView(source, R.id.dismiss_top, "field 'closeBtn' and method 'onClose'");
    target.closeBtn = Utils.castView(view, R.id.dismiss_top, "field 'closeBtn'", ImageView.class);
    dismissTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumPostPurchasePLUSViewFragment target = this.target;
    // Stops a second unbind once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topImage = null;
    target.headerText = null;
    target.messageText = null;
    target.nextButton = null;
    target.closeBtn = null;

    // Removing the listeners ends the link from the views back to the fragment.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    dismissTopView.setOnClickListener(null);
    dismissTopView = null;
  }
}
