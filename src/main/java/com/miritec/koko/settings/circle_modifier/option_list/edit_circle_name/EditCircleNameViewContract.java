/*
 * Operations the presenter calls on the edit view: show and read the name, report its length, show
 * errors, and close the screen.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import com.miritec.kokocore.mvp.MvpView;

public interface EditCircleNameViewContract extends MvpView {

    void setEditCircleNameText(String originalName);

    void dismiss();

    void showErrorToast(int circleError_toast);

    int getEditCircleTextLength();

    void setErrorIconMessageVisibility(int errorStringResId);

    String getEditCircleText();
}
