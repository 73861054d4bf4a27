/*
 * Contract the presenter drives: it pushes names, the member header, errors and permission
 * prompts, and reads back the edited name texts and lengths used for save validation and change
 * checks.
 */
package com.miritec.koko.edit_profile;

import com.miritec.kokocore.mvp.MvpView;

public interface EditProfileView2 extends MvpView {
    void setFirstName(String firstName);
    void setLastName(String lastName);
    void finishProfileEdit();
    void showMemberDetails(String avatarUrl, String memberName, int position);
    String getEditFirstNameText();
    String getEditLastNameText();
    void showErrorMessage(int resId);
    int getEditFirstNameTextLength();
    void setErrorIconFirstNameMessageVisibility(int stringId);
    int getEditLastNameTextLength();
    void setErrorIconLastNameMessageVisibility(int stringId);
    void showSettingsPrompt();
    void showCameraRationale();
}
