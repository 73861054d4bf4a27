/*
 * Mediates between EditProfileView2 and the interactor. View attach and detach start and stop the
 * interactor, photo and settings clicks are forwarded to it, and the interactor's results are
 * pushed back to the view. Most view calls are guarded by getView(), so they do nothing once the
 * view is gone, and the reads fall back to null or 0. setInteractor must be called before the view
 * attaches.
 */
package com.miritec.koko.edit_profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MenuItem;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.BasePresenter;

import io.reactivex.subjects.PublishSubject;

public class EditProfilePresenter<V extends EditProfileView> extends BasePresenter<EditProfileView2> {
    private EditProfileInteractor interactor;
    /**
     * This is the same subject the module hands the interactor as its menu stream, when both come
     * from EditProfileModule2.
     */
    public PublishSubject<MenuItem> getMenuItemSubject() {
        return menuItemSubject;
    }

    private PublishSubject<MenuItem> menuItemSubject;
    public EditProfilePresenter(PublishSubject<MenuItem> menuItemSubject) {
        this.menuItemSubject = menuItemSubject;
    }

    public void setInteractor(EditProfileInteractor interactor){
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(EditProfileView2 view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(EditProfileView2 view) {
        interactor.onStop();
    }

    public void onPhotoClick(){
        interactor.launchPhotoPicker();
    }

    /**
     * Wraps the bitmap in a circular drawable; a null bitmap gives a null drawable.
     */
    private RoundedBitmapDrawable toRoundedDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
            roundDrawable.setCircular(true);
            return roundDrawable;
        }
        return null;
    }

    /**
     * Reaches EditProfileView through the MvpView's getView() to set the rounded image.
     */
    public void showProfileImage(Bitmap bitmap){
        ((EditProfileView) getView().getView()).setProfileImage(toRoundedDrawable(bitmap));
    }

    public void showMemberDetails(String avatarUrl, String memberName, int position) {
        if (getView() != null)
            getView().showMemberDetails(avatarUrl, memberName, position);
    }

    public void showFirstName(String name){
        if (getView() != null) {
            getView().setFirstName(name);
        }
    }
    public void showLastName(String name){
        if (getView() != null) {
            getView().setLastName(name);
        }
    }


    public void onProfileSaved() {
        if (getView() != null )
            getView().finishProfileEdit();
    }

    public void showErrorMessage(int resId) {
        if (getView() != null )
            getView().showErrorMessage(resId);
    }

    public String getFirstNameText() {
        if (getView() != null )
            return getView().getEditFirstNameText();

        return null;
    }

    public String getLastNameText() {
        if (getView() != null )
            return getView().getEditLastNameText();

        return null;
    }

    /**
     * Returns 0 without a view, which the interactor's save check treats as an empty first name.
     */
    public int getFirstNameLength(){
        if (getView() != null )
            return getView().getEditFirstNameTextLength();

        return 0;
    }

    /**
     * Returns 0 without a view, which passes the last-name length check.
     */
    public int getLastNameLength(){
        if (getView() != null )
            return getView().getEditLastNameTextLength();

        return 0;
    }

    public void setFirstNameErrorIconVisibility(int stringId){
        if(getView() != null) {
            getView().setErrorIconFirstNameMessageVisibility(stringId);
        }
    }

    public void setLastNameErrorIconVisibility(int stringId){
        if(getView() != null) {
            getView().setErrorIconLastNameMessageVisibility(stringId);
        }
    }

    /**
     * Delegates to hasUnsavedChanges, so it needs the member loaded and the view attached.
     */
    public boolean hasChanges(){
        return interactor.hasUnsavedChanges();
    }
    public void onCameraPermissionPermanentlyDenied() {
        if (getView() != null)
            getView().showSettingsPrompt();
    }

    public void onCameraPermissionRationale() {
        if (getView() != null)
            getView().showCameraRationale();
    }

    public void openAppSettings() {
        interactor.openAppSettings();
    }

    /**
     * Resolves the hosting activity from the view's context. It is null without a view, which
     * launchPhotoPicker and onActivityResult check.
     */
    public Activity getActivity() {
        if (getView() != null)
            return ViewUtils.getActivity(getView().getView().getContext());
        return null;
    }
}
