package com.miritec.koko.edit_profile;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;

/**
 * Wires the profile image, both name fields and the camera image of EditProfileView. Tapping
 * either image calls onEditProfileImageClick, so both start the same photo flow.
 */
public class EditProfileView_ViewBinding implements Unbinder {
  private EditProfileView target;

  private View cameraImageClickView;

  private View profileImageClickView;

  @UiThread
  public EditProfileView_ViewBinding(EditProfileView target) {
    this(target, target);
  }

  @UiThread
  public EditProfileView_ViewBinding(final EditProfileView target, View source) {
    this.target = target;

    View view;
    view = butterknife.a.b_2.a(source, R2.KokoIds.profile_image_view, "field 'profileImageView' and method 'onEditProfileImageClick'");
    target.profileImageView = butterknife.a.b_2.c(view, R2.KokoIds.profile_image_view, "field 'profileImageView'", ImageView.class);
    profileImageClickView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void doClick(View v) {
        target.onEditProfileImageClick();
      }
    });
    target.lastNameEditText = butterknife.a.b_2.b(source, R2.KokoIds.last_name_edit_text, "field 'lastNameEditText'", TextFieldFormView.class);
    target.firstNameEditText = butterknife.a.b_2.b(source, R2.KokoIds.first_name_edit_text, "field 'firstNameEditText'", TextFieldFormView.class);
    view = butterknife.a.b_2.a(source, R2.KokoIds.camera_image_view, "method 'onEditProfileImageClick'");
    cameraImageClickView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void doClick(View v) {
        target.onEditProfileImageClick();
      }
    });
  }
}
