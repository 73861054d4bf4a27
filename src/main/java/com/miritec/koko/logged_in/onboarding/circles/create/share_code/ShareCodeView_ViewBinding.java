/*
 * Binds the share-code view's four widget fields and its two click handlers to views found under a
 * source root, and undoes all of it in unbind. A missing or wrongly typed view fails at binding
 * time through the find-required helpers.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class ShareCodeView_ViewBinding implements Unbinder {
  private ShareCodeView target;

  private View viewSendButton;

  private View viewAlreadyHaveCode;

  public ShareCodeView_ViewBinding(ShareCodeView target) {
    // The single-argument form searches the target view itself for its child views.
    this(target, target);
  }

  public ShareCodeView_ViewBinding(final ShareCodeView target, View source) {
    this.target = target;

    View view;
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
    target.codeMessage = Utils.findRequiredViewAsType(source, R.id.code_msg, "field 'codeMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'sendButton' and method 'onSendClicked'");
    target.sendButton = Utils.castView(view, R.id.btn_send, "field 'sendButton'", Button.class);
    viewSendButton = view;
    // Debouncing listeners drop a tap that follows too soon after another, so a quick double tap
    // triggers onSendClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.already_have_code, "field 'alreadyHaveCode' and method 'onDoneSharingClicked'");
    target.alreadyHaveCode = Utils.castView(view, R.id.already_have_code, "field 'alreadyHaveCode'", TextView.class);
    viewAlreadyHaveCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneSharingClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShareCodeView target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.code = null;
    target.codeMessage = null;
    target.sendButton = null;
    target.alreadyHaveCode = null;

    // The listeners are removed from the views themselves, not just from the nulled fields, so the
    // widgets no longer call back into the old target.
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
    viewAlreadyHaveCode.setOnClickListener(null);
    viewAlreadyHaveCode = null;
  }
}
