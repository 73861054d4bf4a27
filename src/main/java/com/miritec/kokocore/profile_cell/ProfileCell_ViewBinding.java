/*
 * Binds ProfileCell's fields to views found by id in a source view, and routes taps on the
 * reaction button to reactionButtonClicked through a debouncing listener. unbind() reverses every
 * assignment and detaches the listener. Each lookup throws if a view is missing or has the wrong
 * type, naming the field in the message. A binding can be cleared only once.
 */
package com.miritec.kokocore.profile_cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class ProfileCell_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the binding as cleared.
   */
  private ProfileCell target;

  /**
   * Held only so that unbind can detach the click listener.
   */
  private View reactionImageButtonView;

  public ProfileCell_ViewBinding(ProfileCell target) {
    // Uses the cell itself as the root for view lookups.
    this(target, target);
  }

  public ProfileCell_ViewBinding(final ProfileCell target, View source) {
    this.target = target;

    View view;
    target.reactionParentFrameLayout = Utils.findRequiredViewAsType(source, R.id.reaction_parent_frameLayout, "field 'reactionParentFrameLayout'", FrameLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_imageView, "field 'profileImageView'", ImageView.class);
    target.placeTextView = Utils.findRequiredViewAsType(source, R.id.place_textView, "field 'placeTextView'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_textView, "field 'nameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time_textView, "field 'timeTextView'", TextView.class);
    target.batteryPill = Utils.findRequiredViewAsType(source, R.id.battery_pill, "field 'batteryPill'", ViewGroup.class);
    target.batteryImageView = Utils.findRequiredViewAsType(source, R.id.battery_state_imageView, "field 'batteryImageView'", ImageView.class);
    target.batteryPercentage = Utils.findRequiredViewAsType(source, R.id.battery_percentages_textView, "field 'batteryPercentage'", TextView.class);
    target.wifiOffStateImageView = Utils.findRequiredViewAsType(source, R.id.wifioff_state_imageView, "field 'wifiOffStateImageView'", ImageView.class);
    // Looked up once and then cast, because the same view backs both a field and a click method,
    // and the error text names both.
    view = Utils.findRequiredView(source, R.id.reaction_imageButton, "field 'reactionImageButton' and method 'reactionButtonClicked'");
    target.reactionImageButton = Utils.castView(view, R.id.reaction_imageButton, "field 'reactionImageButton'", ImageView.class);
    reactionImageButtonView = view;
    // The debouncing listener filters rapid repeated taps before they reach reactionButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.reactionButtonClicked();
      }
    });
    target.warningIcon = Utils.findRequiredViewAsType(source, R.id.warning_icon, "field 'warningIcon'", ImageView.class);
    target.addPlaceNameButton = Utils.findRequiredViewAsType(source, R.id.add_place_name_btn, "field 'addPlaceNameButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileCell target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reactionParentFrameLayout = null;
    target.profileImageView = null;
    target.placeTextView = null;
    target.nameTextView = null;
    target.timeTextView = null;
    target.batteryPill = null;
    target.batteryImageView = null;
    target.batteryPercentage = null;
    target.wifiOffStateImageView = null;
    target.reactionImageButton = null;
    target.warningIcon = null;
    target.addPlaceNameButton = null;

    // Clearing the listener drops the button's reference to the cell.
    reactionImageButtonView.setOnClickListener(null);
    reactionImageButtonView = null;
  }
}
