/*
 * ButterKnife binding for EditProfileView. It looks up the three fields by id, throwing a
 * descriptive exception if one is missing or has the wrong type, and sends clicks on both the
 * profile image and the camera image to onEditProfileImageClick through debouncing listeners.
 * unbind clears the target's fields once; a second call throws.
 */
package com.miritec.koko.edit_profile;

import com.miritec.koko.R;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;

public class EditProfileView_ViewBinding implements Unbinder {
  private EditProfileView target;

  private View cameraImageClickView;

  private View profileImageClickView;

  @UiThread
  public EditProfileView_ViewBinding(EditProfileView target) {
    // With one argument the view searches inside the target itself for its children.
    this(target, target);
  }

  @UiThread
  public EditProfileView_ViewBinding(final EditProfileView target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the profileImageView field and its click handler.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.profile_image_view, "field 'profileImageView' and method 'onEditProfileImageClick'");
    target.profileImageView = butterknife.internal.Utils.castView(view, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    profileImageClickView = view;
    // The debouncing listener drops repeated clicks in quick succession, so one tap starts one
    // photo action.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditProfileImageClick();
      }
    });
    target.lastNameEditText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.last_name_edit_text, "field 'lastNameEditText'", TextFieldFormView.class);
    target.firstNameEditText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.first_name_edit_text, "field 'firstNameEditText'", TextFieldFormView.class);
    // The camera image is found only to get a click listener; it is not stored in any field of the
    // target.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.camera_image_view, "method 'onEditProfileImageClick'");
    cameraImageClickView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditProfileImageClick();
      }
    });
  }

    @Override
    public void unbind() {
        EditProfileView target = this.target;
        // target is cleared on the first call, so a second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.profileImageView = null;
        target.lastNameEditText = null;
        target.firstNameEditText = null;
    }
}
