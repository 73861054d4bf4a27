/*
 * Relays between the name view and the interactor. View attach and detach start and stop the
 * interactor, and user actions are forwarded to it. The interactor calls back here to read names,
 * reach the activity, show the avatar and show the permission dialogs. Each callback into the view
 * first checks that a view is attached, and otherwise does nothing or returns null. setInteractor
 * must be called before any view attaches.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SignUpNamePresenter<V extends SignUpNameMvpView>
        extends LifecyclePresenter<V> {

    private SignUpNameInteractor interactor;

    public void setInteractor(SignUpNameInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    void finishWithResult() {
        interactor.finishWithResult();
    }

    /**
     * The view calls this after every text change to enable or disable its next button.
     */
    boolean validateNameLengths(int firstNameLength, int lastNameLength) {
        return interactor.hasPositiveDimensions(firstNameLength, lastNameLength);
    }

    void onRetryImagePicker() {
        interactor.retryImagePicker();
    }

    /**
     * Resolves the activity from the attached view's context. It returns null when detached, which
     * the interactor checks before use.
     */
    public Activity getActivity() {
        if (getView() != null) {
            return ViewUtils.getActivity(getView().getView().getContext());
        }
        return null;
    }

    public void showProfileImage(Bitmap bitmap) {
        if (getView() != null) {
            getView().setProfileImage(createAvatarDrawable(bitmap));
        }
    }

    /**
     * A null bitmap gives a null drawable. The activity is reachable here because showProfileImage
     * already found an attached view.
     */
    private RoundedBitmapDrawable createAvatarDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
            drawable.setCircular(true);
            return drawable;
        }
        return null;
    }

    public void showPermissionDenied() {
        if (getView() != null) {
            getView().showPermissionDeniedDialog();
        }
    }

    public void showPermissionDeniedLastChance() {
        if (getView() != null) {
            getView().showPermissionDeniedLastChanceDialog();
        }
    }

    public void openAppSettings() {
        interactor.openAppSettings();
    }

    public void openImageChooser() {
        interactor.openImageChooser();
    }

    public String getFirstName() {
        if (getView() != null) {
            return getView().getEditFirstNameText();
        }
        return null;
    }

    public String getLastName() {
        if (getView() != null) {
            return getView().getEditLastNameText();
        }
        return null;
    }
}
