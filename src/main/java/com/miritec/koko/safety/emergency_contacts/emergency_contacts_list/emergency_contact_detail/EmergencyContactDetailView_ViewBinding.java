/*
 * Connects EmergencyContactDetailView's annotated fields to views in its layout and clears them
 * again. The constructor looks up each id under the given source view and assigns it to the
 * matching field; unbind sets the same nine fields back to null. The ids and types here must stay
 * in step with the @BindView annotations on the view.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class EmergencyContactDetailView_ViewBinding implements Unbinder {
  private EmergencyContactDetailView target;

  public EmergencyContactDetailView_ViewBinding(EmergencyContactDetailView target) {
    // With no separate source, the view itself is searched for its children.
    this(target, target);
  }

  public EmergencyContactDetailView_ViewBinding(EmergencyContactDetailView target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type throws at bind time, naming the
    // field in the message.
    target.contactOwnerInfo = Utils.findRequiredViewAsType(source, R2.id.admin_info, "field 'contactOwnerInfo'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R2.id.name, "field 'contactName'", TextView.class);
    target.contactImageView = Utils.findRequiredViewAsType(source, R2.id.image, "field 'contactImageView'", ImageView.class);
    target.resendInviteBtn = Utils.findRequiredViewAsType(source, R2.id.btn_resend, "field 'resendInviteBtn'", Button.class);
    target.resendFrameLayout = Utils.findRequiredViewAsType(source, R2.id.resend_fl, "field 'resendFrameLayout'", FrameLayout.class);
    target.phoneNumberTextView = Utils.findRequiredViewAsType(source, R2.id.phone_number, "field 'phoneNumberTextView'", TextView.class);
    target.emailDividerLine = Utils.findRequiredView(source, R2.id.divider2, "field 'emailDividerLine'");
    target.emailTextView = Utils.findRequiredViewAsType(source, R2.id.email, "field 'emailTextView'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R2.id.btn_delete, "field 'deleteBtn'", Button.class);
  }

  @Override
  public void unbind() {
    EmergencyContactDetailView target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so the binding itself no longer holds the view.
    this.target = null;

    target.contactOwnerInfo = null;
    target.contactName = null;
    target.contactImageView = null;
    target.resendInviteBtn = null;
    target.resendFrameLayout = null;
    target.phoneNumberTextView = null;
    target.emailDividerLine = null;
    target.emailTextView = null;
    target.deleteBtn = null;
  }
}
