/*
 * ButterKnife binding for SendCodeView: the constructor looks up five child views by id and
 * assigns them to the target's fields, and unbind clears them again.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class SendCodeView_ViewBinding implements Unbinder {
  private SendCodeView target;

  public SendCodeView_ViewBinding(SendCodeView target) {
    // Uses the target view itself as the root to search.
    this(target, target);
  }

  public SendCodeView_ViewBinding(SendCodeView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another type.
    target.countryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'countryCode'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'sendBtn'", Button.class);
    target.alreadyHaveCode = Utils.findRequiredViewAsType(source, R.id.already_have_code, "field 'alreadyHaveCode'", TextView.class);
    target.flagImage = Utils.findRequiredViewAsType(source, R.id.flag_image, "field 'flagImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    SendCodeView target = this.target;
    // A second call to unbind fails here, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryCode = null;
    target.number = null;
    target.sendBtn = null;
    target.alreadyHaveCode = null;
    target.flagImage = null;
  }
}
