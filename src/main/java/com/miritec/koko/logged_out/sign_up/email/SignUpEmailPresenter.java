/*
 * Connects the email view and its interactor. View attach and detach start and stop the
 * interactor, and the view's submit and validation calls go to it. The interactor sends the avatar
 * back through setProfileImage2.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.presenter.LifecyclePresenter;

public class SignUpEmailPresenter<V extends SignUpEmailMvpView> extends LifecyclePresenter<V> {
    public void setInteractor(SignUpEmailInteractor interactor) {
        this.interactor = interactor;
    }

    private SignUpEmailInteractor interactor;

    @Override
    protected void onViewAttached(V view) {
        // setInteractor must have run first, as the module's provideRouter does; otherwise this
        // throws NullPointerException.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onStop();
    }

    void onEmailSubmitted() {
        interactor.submit();
    }

    boolean isValidEmail(String email) {
        return interactor.isValidEmail(email);
    }

    public Activity getActivity() {
        // Stays null when no view is attached; otherwise the activity is found from the view's
        // context.
        Activity activity = null;
        if (getView() != null) {
            activity = ViewUtils.getActivity(getView().getView().getContext());
        }
        return activity;
    }

    public void setProfileImage2(Bitmap image) {
        if (getView() != null)
            getView().setProfileImage(createProfileDrawable(image));
    }

    private RoundedBitmapDrawable createProfileDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            // Reached only from setProfileImage2 after its view check, so getActivity runs with a
            // view attached. A null bitmap gives a null drawable.
            RoundedBitmapDrawable profileDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(),
                    bitmap);
            profileDrawable.setCircular(true);
            return profileDrawable;
        }
        return null;
    }

    public String getEmail2() {
        return getView() != null ? getView().getEmail() : null;
    }

}
